/*
 * Turns a failure into a new MyBean, setting code to 401 only when the throwable's text contains
 * "401"; otherwise the bean keeps its defaults.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.MyBean

object FindVideoErrorBeanMapper : (Throwable) -> MyBean {
    override fun invoke(t: Throwable): MyBean {
        val miss = MyBean()
        if(t.toString().contains("401")){
            miss.code = 401
        }
        return miss;
    }
}
