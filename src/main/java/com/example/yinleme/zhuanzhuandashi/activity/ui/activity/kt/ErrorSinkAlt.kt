/*
 * Like ErrorSink, takes any throwable and does nothing with it.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

object ErrorSinkAlt : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {}
}
