package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

/**
 * Swallows any throwable without logging, so failures leave no trace here.
 */
internal object ThrowableIgnorer : Function1<Throwable, Unit> {
    override fun invoke(e: Throwable) {
    }
}
