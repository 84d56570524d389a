package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

/**
 * Any throwable yields a fresh default BaseSocketBean rather than one shared instance.
 */
class BaseSocketRecovery : Function1<Throwable, BaseSocketBean> {
    override fun invoke(t: Throwable): BaseSocketBean = BaseSocketBean()

    companion object {
        @JvmField
        val INSTANCE: BaseSocketRecovery = BaseSocketRecovery()
    }
}
