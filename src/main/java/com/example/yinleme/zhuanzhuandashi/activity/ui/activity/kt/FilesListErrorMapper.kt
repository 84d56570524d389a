/*
 * Shared function object that drops any Throwable and returns a fresh FilesListBean.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean

internal object FilesListErrorMapper : (Throwable) -> FilesListBean {
    override fun invoke(throwable: Throwable): FilesListBean = FilesListBean()
}
