/*
 * Takes a Throwable and ignores it; calling it changes no state.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

object NoOpErrorListener : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
    }
}
