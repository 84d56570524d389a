/*
 * Supplies another mapper that swaps any Throwable for a new, empty BaseSocketBean, so failures
 * become an empty result.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

typealias SocketBeanErrorFallbackMapperSecond = (Throwable) -> BaseSocketBean

private fun createEmptySocketBeanSecond(throwable: Throwable): BaseSocketBean {
    return BaseSocketBean()
}

val socketBeanErrorFallbackSecond: SocketBeanErrorFallbackMapperSecond = ::createEmptySocketBeanSecond
