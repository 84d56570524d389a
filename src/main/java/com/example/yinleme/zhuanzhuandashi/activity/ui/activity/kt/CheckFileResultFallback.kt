package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.CheckFileResultBean

/**
 * Turns any throwable into an empty CheckFileResultBean and ignores the throwable itself.
 */
class CheckFileResultFallback : Function1<Throwable, CheckFileResultBean> {
    override fun invoke(t: Throwable): CheckFileResultBean = CheckFileResultBean()

    companion object {
        @JvmField
        val INSTANCE: CheckFileResultFallback = CheckFileResultFallback()
    }
}
