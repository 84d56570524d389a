package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.UpFilesBean

/**
 * Converts any throwable into an empty UpFilesBean and discards the error details.
 */
object UpFilesErrorMapper : (Throwable) -> UpFilesBean {
    override fun invoke(throwable: Throwable): UpFilesBean {
        return UpFilesBean()
    }
}
