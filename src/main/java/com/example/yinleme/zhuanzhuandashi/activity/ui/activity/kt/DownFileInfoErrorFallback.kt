/*
 * Supplies a mapper that swaps any Throwable for a freshly built, empty DownFileInForBean, so
 * errors become an empty download-info result.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean

typealias DownFileInfoErrorFallbackMapper = (Throwable) -> DownFileInForBean

private fun createEmptyDownFileInfo(throwable: Throwable): DownFileInForBean {
    return DownFileInForBean()
}

val downFileInfoErrorFallback: DownFileInfoErrorFallbackMapper = ::createEmptyDownFileInfo
