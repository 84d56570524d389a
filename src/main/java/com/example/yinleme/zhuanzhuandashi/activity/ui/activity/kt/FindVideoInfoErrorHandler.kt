/*
 * Error callback that ignores the throwable, even null, and shows a fixed toast.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import unnamed.ToastUtils

object FindVideoInfoErrorHandler : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        ToastUtils.show("获取我的信息失败!")
    }
}
