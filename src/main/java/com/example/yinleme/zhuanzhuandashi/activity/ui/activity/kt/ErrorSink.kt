/*
 * Takes any throwable and does nothing with it, so the error is dropped.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

object ErrorSink : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {}
}
