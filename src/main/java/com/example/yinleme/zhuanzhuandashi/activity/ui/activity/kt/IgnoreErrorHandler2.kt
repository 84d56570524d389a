/*
 * Error callback that accepts any Throwable and discards it, shared through the companion
 * instance.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

class IgnoreErrorHandler2 :Function1<Throwable,Unit> {
    companion object{
        val instance = IgnoreErrorHandler2()
    }

    override fun invoke(throwable: Throwable) {
        // 忽略错误，不做任何操作
    }
}
