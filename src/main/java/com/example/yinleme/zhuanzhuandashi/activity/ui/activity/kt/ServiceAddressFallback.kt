package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean

/**
 * Every failure maps to a blank ServiceAddressBean with default values.
 */
class ServiceAddressFallback : Function1<Throwable, ServiceAddressBean> {
    override fun invoke(t: Throwable): ServiceAddressBean = ServiceAddressBean()

    companion object {
        @JvmField
        val INSTANCE: ServiceAddressFallback = ServiceAddressFallback()
    }
}
