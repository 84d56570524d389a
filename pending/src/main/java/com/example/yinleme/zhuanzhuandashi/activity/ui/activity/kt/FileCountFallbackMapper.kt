package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean

/**
 * Maps any error to a default FileCountBean; the throwable is never inspected.
 */
private object FileCountFallbackMapper : Function1<Throwable, FileCountBean> {
    private fun fallbackFileCount(throwable: Throwable): FileCountBean = FileCountBean()

    override fun invoke(throwable: Throwable): FileCountBean = fallbackFileCount(throwable)
}
