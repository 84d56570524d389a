package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

/**
 * Takes a throwable and returns Unit without touching it.
 */
class ThrowableNoop : Function1<Throwable, Unit> {
    override fun invoke(t: Throwable) {
    }

    companion object {
        @JvmField
        val INSTANCE: ThrowableNoop = ThrowableNoop()
    }
}
