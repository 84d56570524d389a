package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean

/**
 * Any throwable becomes an empty ServiceAddressBean; the throwable is discarded.
 */
internal object ServiceAddressErrorMapper : Function1<Throwable, ServiceAddressBean> {
    override fun invoke(throwable: Throwable) = ServiceAddressBean()
}
