/*
 * A throwable handler that does nothing; the shared INSTANCE lets Java callers reuse one object.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

class ThrowableIgnorer : Function1<Throwable, Unit> {
    override fun invoke(t: Throwable) {
    }

    companion object {
        @JvmField
        val INSTANCE: ThrowableIgnorer = ThrowableIgnorer()
    }
}
