package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

/**
 * Returns a default BaseSocketBean for any throwable; nothing is logged.
 */
internal object SocketBeanFallbackMapper : Function1<Throwable, BaseSocketBean> {
    override fun invoke(throwable: Throwable) = BaseSocketBean()
}
