/*
 * Maps a Throwable to a new MyBean, flagging 401 errors in its code.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.MyBean

object UnauthorizedErrorMapper : (Throwable) -> MyBean {
    override fun invoke(throwable: Throwable): MyBean {
        val myBean = MyBean()
        // Plain substring check on toString(); otherwise code keeps its constructed value.
        if (throwable.toString().contains("401")) {
            myBean.code = 401
        }
        return myBean
    }
}
