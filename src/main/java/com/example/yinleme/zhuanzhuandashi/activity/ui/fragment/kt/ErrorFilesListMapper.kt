/*
 * Maps an error to a default FilesListBean, flagging unauthorized failures.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean

object ErrorFilesListMapper : (Throwable) -> FilesListBean {
    override fun invoke(e: Throwable): FilesListBean {
        val bean = FilesListBean()
        // Substring check on toString(), so any error text containing 401 sets the code.
        if (e.toString().contains("401")) {
            bean.code = 401
        }
        return bean
    }
}
