/*
 * Supplies a mapper that turns any Throwable into a freshly built, empty CheckFileResultBean, so
 * errors become an empty result.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.CheckFileResultBean

typealias CheckFileErrorMapperFn = (Throwable) -> CheckFileResultBean

private fun createEmptyCheckFileResult(throwable: Throwable): CheckFileResultBean {
    return CheckFileResultBean()
}

val checkFileErrorToEmptyData: CheckFileErrorMapperFn = ::createEmptyCheckFileResult
