/*
 * Supplies a mapper that swaps any Throwable for a freshly built, empty ServiceAddressBean, so
 * errors become an empty address result.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean

typealias ServiceAddressErrorFallbackMapper = (Throwable) -> ServiceAddressBean

private fun createEmptyServiceAddress(throwable: Throwable): ServiceAddressBean {
    return ServiceAddressBean()
}

val serviceAddressErrorFallback: ServiceAddressErrorFallbackMapper = ::createEmptyServiceAddress
