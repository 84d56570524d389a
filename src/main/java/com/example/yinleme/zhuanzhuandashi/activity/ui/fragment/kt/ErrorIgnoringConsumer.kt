/*
 * Accepts any Throwable as a one-argument function and discards it, returning Unit.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import kotlin.jvm.functions.Function1

internal object ErrorIgnoringConsumer : Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        // Intentionally empty: errors are ignored.
    }
}
