/*
 * Maps a Throwable to a fresh MyBean and can be passed as a Kotlin function through the shared
 * instance.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.MyBean

class ErrorToBeanMapper :Function1<Throwable,MyBean> {
    companion object{
        val instance = ErrorToBeanMapper()
    }

    fun toErrorBean(throwable: Throwable): MyBean {
        val myBean = MyBean()
        // Matching is by substring of toString(), so any text containing 401 sets code 401, and
        // otherwise MyBean's default code stays.
        if (throwable.toString().contains("401")) {
            myBean.code = 401
        }
        return myBean
    }

    override fun invoke(throwable: Throwable): MyBean {
        return toErrorBean(throwable)
    }
}
