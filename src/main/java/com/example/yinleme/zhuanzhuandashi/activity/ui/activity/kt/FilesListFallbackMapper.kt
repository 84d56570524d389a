/*
 * Turns any Throwable into a new default FilesListBean, so an error can continue as an ordinary
 * result.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean

private object FilesListFallbackMapper : Function1<Throwable, FilesListBean> {
    private fun fallbackFilesList(throwable: Throwable): FilesListBean = FilesListBean()

    override fun invoke(throwable: Throwable): FilesListBean = fallbackFilesList(throwable)
}
