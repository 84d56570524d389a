/*
 * Maps a throwable to a new MyBean, and sets its code to 401 only when the throwable's text
 * contains "401".
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.MyBean

object AuthErrorBeanMapper : (Throwable) -> MyBean {
    override fun invoke(throwable: Throwable): MyBean {
        val fallbackBean = MyBean()
        if (throwable.toString().contains("401")) {
            fallbackBean.code = 401
        }
        return fallbackBean
    }
}
