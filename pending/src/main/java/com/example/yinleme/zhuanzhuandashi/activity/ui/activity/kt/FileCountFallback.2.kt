package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean

/**
 * Any error becomes a new empty FileCountBean, and the throwable is discarded.
 */
object FileCountFallback : (Throwable) -> FileCountBean {
    override fun invoke(throwable: Throwable): FileCountBean = FileCountBean()
}
