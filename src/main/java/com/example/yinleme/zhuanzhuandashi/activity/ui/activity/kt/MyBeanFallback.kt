package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.MyBean

/**
 * Discards the throwable and returns a fresh default MyBean.
 */
class MyBeanFallback : Function1<Throwable, MyBean> {
    override fun invoke(t: Throwable): MyBean = MyBean()

    companion object {
        @JvmField
        val INSTANCE: MyBeanFallback = MyBeanFallback()
    }
}
