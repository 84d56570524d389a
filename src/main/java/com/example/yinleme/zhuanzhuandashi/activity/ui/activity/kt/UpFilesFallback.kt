package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.UpFilesBean

/**
 * Returns an empty UpFilesBean for any throwable, and the cause is lost.
 */
class UpFilesFallback : Function1<Throwable, UpFilesBean> {
    override fun invoke(t: Throwable): UpFilesBean = UpFilesBean()

    companion object {
        @JvmField
        val INSTANCE: UpFilesFallback = UpFilesFallback()
    }
}
