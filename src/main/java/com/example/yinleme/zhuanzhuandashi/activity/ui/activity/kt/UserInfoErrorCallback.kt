/*
 * Error path for the user-info request: dismisses the loading dialog unless mode is 1, then shows
 * a failure toast.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import unnamed.ToastUtils

class UserInfoErrorCallback(
    val mode: Int,
    val activity: FileListActivity
) :Function1<Throwable,Unit>{
    override fun invoke(throwable: Throwable) {
        if (mode != 1) {
            activity.dismissLoadingDialog()
        }
        ToastUtils.show("获取我的信息失败!")
    }
}
