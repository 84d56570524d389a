package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

/**
 * Ignores the throwable and returns a new default BaseSocketBean on each call.
 */
class BaseSocketFallback : Function1<Throwable, BaseSocketBean> {
    override fun invoke(t: Throwable): BaseSocketBean = BaseSocketBean()

    companion object {
        @JvmField
        val INSTANCE: BaseSocketFallback = BaseSocketFallback()
    }
}
