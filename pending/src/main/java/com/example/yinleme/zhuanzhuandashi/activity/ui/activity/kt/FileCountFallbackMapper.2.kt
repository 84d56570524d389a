package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean

/**
 * Any throwable yields an empty FileCountBean instead of an exception.
 */
internal object FileCountFallbackMapper : Function1<Throwable, FileCountBean> {
    override fun invoke(throwable: Throwable) = FileCountBean()
}
