/*
 * Swallows any Throwable: invoking it has no effect and returns Unit.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

object NoOpErrorHandler : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
    }
}
