/*
 * Accepts any Throwable and does nothing, so the error is dropped.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

object NoOpErrorAction : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        // no-op
    }
}
