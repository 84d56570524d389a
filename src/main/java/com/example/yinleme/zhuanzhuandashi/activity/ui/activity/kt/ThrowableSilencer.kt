package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

/**
 * Swallows the throwable without logging, rethrowing or changing any state.
 */
class ThrowableSilencer : Function1<Throwable, Unit> {
    override fun invoke(t: Throwable) {
    }

    companion object {
        @JvmField
        val INSTANCE: ThrowableSilencer = ThrowableSilencer()
    }
}
