/*
 * Turns a getUserInfo failure into a MyBean. When the error text contains "401", it sets code 401,
 * so fetchUserInfo takes its guest-counter branch.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.MyBean

class UserInfoErrorMapper : (Throwable) -> MyBean {
    override fun invoke(throwable: Throwable): MyBean {
        val myBean = MyBean()
        if (throwable.toString().contains(401.toString())) {
            myBean.code =401
        }
        return myBean
    }
}
