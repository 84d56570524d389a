/*
 * Error handler that ignores the Throwable's details and always shows one fixed service-error
 * toast.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import unnamed.ToastUtils

internal object ServiceErrorToast : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        ToastUtils.show("服务异常!")
    }
}
