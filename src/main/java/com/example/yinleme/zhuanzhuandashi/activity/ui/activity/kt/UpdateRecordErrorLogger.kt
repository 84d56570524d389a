/*
 * Supplies an error handler for record updates that writes one fixed line under the upRecord tag,
 * without the throwable.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import unnamed.AppLogger

typealias UpdateRecordErrorHandler = (Throwable) -> Unit

private fun logError(error: Throwable) {
    AppLogger.e("upRecord", "更新结果的key2：")
}

val updateRecordErrorLogger: UpdateRecordErrorHandler = ::logError
