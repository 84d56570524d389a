/*
 * Supplies a second mapper that swaps any Throwable for a new, empty BaseSocketBean, so failures
 * become an empty result.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

typealias SocketBeanErrorFallbackMapperAlt = (Throwable) -> BaseSocketBean

private fun createEmptySocketBeanAlt(throwable: Throwable): BaseSocketBean {
    return BaseSocketBean()
}

val socketBeanErrorFallbackAlt: SocketBeanErrorFallbackMapperAlt = ::createEmptySocketBeanAlt
