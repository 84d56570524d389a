/*
 * Discards every Throwable passed in; the function body is empty.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

object NoOpErrorSink : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
    }
}
