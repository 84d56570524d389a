package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean

/**
 * Any error becomes a new empty ServiceAddressBean, and the throwable is discarded.
 */
object ServiceAddressFallback : (Throwable) -> ServiceAddressBean {
    override fun invoke(throwable: Throwable): ServiceAddressBean = ServiceAddressBean()
}
