package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean

/**
 * Replaces any failure with a default FileCountBean; error details are lost.
 */
internal object FileCountErrorMapper : Function1<Throwable, FileCountBean> {
    override fun invoke(throwable: Throwable) = FileCountBean()
}
