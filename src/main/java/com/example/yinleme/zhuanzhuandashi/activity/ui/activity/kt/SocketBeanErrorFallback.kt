/*
 * Supplies a mapper that swaps any Throwable for a freshly built, empty BaseSocketBean, so errors
 * become an empty result.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

typealias SocketBeanErrorFallbackMapper = (Throwable) -> BaseSocketBean

private fun createEmptySocketBean(throwable: Throwable): BaseSocketBean {
    return BaseSocketBean()
}

val socketBeanErrorFallback: SocketBeanErrorFallbackMapper = ::createEmptySocketBean
