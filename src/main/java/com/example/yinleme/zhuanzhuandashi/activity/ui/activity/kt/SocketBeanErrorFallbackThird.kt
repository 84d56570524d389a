/*
 * Supplies one more mapper that swaps any Throwable for a new, empty BaseSocketBean, so failures
 * become an empty result.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

typealias SocketBeanErrorFallbackMapperThird = (Throwable) -> BaseSocketBean

private fun createEmptySocketBeanThird(throwable: Throwable): BaseSocketBean {
    return BaseSocketBean()
}

val socketBeanErrorFallbackThird: SocketBeanErrorFallbackMapperThird = ::createEmptySocketBeanThird
