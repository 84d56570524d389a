/*
 * Exposes the error-to-bean mapping both as mapThrowable and as a function value.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.UpFilesBean

// Maps any error to an empty UpFilesBean
object UpFilesErrorMapper : (Throwable) -> UpFilesBean {
    fun mapThrowable(throwable: Throwable): UpFilesBean {
        return UpFilesBean()
    }

    /**
     * Delegates, so both call styles agree.
     */
    override fun invoke(throwable: Throwable): UpFilesBean {
        return mapThrowable(throwable)
    }
}
