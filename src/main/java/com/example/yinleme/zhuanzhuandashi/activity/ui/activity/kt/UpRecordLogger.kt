/*
 * Logs a fixed message under the "upRecord" tag for each updateRecord reply and ignores the bean's
 * contents.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import unnamed.AppLogger

class UpRecordLogger : (BaseSocketBean) -> Unit {
    override fun invoke(ignored: BaseSocketBean) {
        AppLogger.logTag("upRecord", "更新结果的key1：")
    }
}
