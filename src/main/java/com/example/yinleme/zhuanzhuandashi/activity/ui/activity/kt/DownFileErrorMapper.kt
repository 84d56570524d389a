/*
 * Turns any Throwable into a new no-argument DownFileInForBean, discarding the error itself.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean

object DownFileErrorMapper : (Throwable) -> DownFileInForBean {
    override fun invoke(throwable: Throwable): DownFileInForBean {
        return DownFileInForBean()
    }
}
