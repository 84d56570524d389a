/*
 * Accepts an error from createRecord's request stream and discards it without logging anything.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

class CreateRecordErrorLogger : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
    }
}
