package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean

/**
 * On any throwable, returns an empty DownFileInForBean from its no-argument constructor.
 */
class DownFileInForFallback : Function1<Throwable, DownFileInForBean> {
    override fun invoke(t: Throwable): DownFileInForBean = DownFileInForBean()

    companion object {
        @JvmField
        val INSTANCE: DownFileInForFallback = DownFileInForFallback()
    }
}
