/*
 * Handles a failed request for FileListActivity by closing its loading dialog unless mode is 1,
 * then showing a fixed error toast.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import unnamed.ToastUtils

private class ErrorToastHandler(
    private val mode: Int,
    private val activity: FileListActivity
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        if (mode != 1) activity.dismissLoadingDialog()
        ToastUtils.show("服务异常!")
    }
}
