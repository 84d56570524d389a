package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean

/**
 * Maps any throwable to an empty FileCountBean, and the error details are lost.
 */
class FileCountFallback : Function1<Throwable, FileCountBean> {
    override fun invoke(t: Throwable): FileCountBean = FileCountBean()

    companion object {
        @JvmField
        val INSTANCE: FileCountFallback = FileCountFallback()
    }
}
