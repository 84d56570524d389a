/*
 * Replaces any checkRemainingCount request failure with a new FileCountBean, which then goes
 * through the normal code checks.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean

class QuotaErrorMapper : (Throwable) -> FileCountBean {
    override fun invoke(throwable: Throwable): FileCountBean {
        return FileCountBean()
    }
}
