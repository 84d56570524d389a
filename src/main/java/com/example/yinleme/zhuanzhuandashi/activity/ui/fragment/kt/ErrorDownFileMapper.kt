/*
 * Maps any error to a default DownFileInForBean, ignoring the throwable, so callers still get a
 * bean.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean

object ErrorDownFileMapper : (Throwable) -> DownFileInForBean {
    override fun invoke(throwable: Throwable): DownFileInForBean {
        return DownFileInForBean()
    }
}
