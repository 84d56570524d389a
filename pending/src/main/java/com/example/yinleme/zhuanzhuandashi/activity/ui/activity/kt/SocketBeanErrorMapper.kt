package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

/**
 * Maps any throwable to a fresh default BaseSocketBean, discarding the error.
 */
internal object SocketBeanErrorMapper : Function1<Throwable, BaseSocketBean> {
    override fun invoke(throwable: Throwable) = BaseSocketBean()
}
