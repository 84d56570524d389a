package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

class ThrowableDiscarder : Function1<Throwable, Unit> {
    override fun invoke(t: Throwable) {
    }

    companion object {
        @JvmField
        val INSTANCE: ThrowableDiscarder = ThrowableDiscarder()
    }
}
