/*
 * Turns any Throwable into a new default FileCountBean, so an error can continue as an ordinary
 * result.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean

private object FileCountDefaultMapper : Function1<Throwable, FileCountBean> {
    private fun fallbackFileCount(throwable: Throwable): FileCountBean = FileCountBean()

    override fun invoke(throwable: Throwable): FileCountBean = fallbackFileCount(throwable)
}
