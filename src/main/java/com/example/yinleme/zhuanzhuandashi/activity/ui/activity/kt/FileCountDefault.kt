/*
 * Returns a new default FileCountBean for any throwable and discards the error.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean

object FileCountDefault : (Throwable) -> FileCountBean {
    override fun invoke(throwable: Throwable): FileCountBean = FileCountBean()
}
