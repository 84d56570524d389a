package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

/**
 * Swallows every throwable, so nothing is rethrown from here.
 */
private object IgnoreErrorHandler : Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        // Errors are deliberately ignored.
    }
}
