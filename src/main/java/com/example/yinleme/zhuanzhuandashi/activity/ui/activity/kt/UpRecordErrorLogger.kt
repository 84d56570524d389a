/*
 * When updateRecord's stream reports an error, logs a fixed message under the "upRecord" tag and
 * leaves out the throwable.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import unnamed.AppLogger

class UpRecordErrorLogger : (Throwable) -> Unit{
    override fun invoke(throwable: Throwable) {
        AppLogger.logTag("upRecord", "更新结果的key2：")
    }
}
