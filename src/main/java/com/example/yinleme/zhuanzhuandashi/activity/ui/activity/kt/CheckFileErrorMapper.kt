/*
 * Turns any Throwable into a new CheckFileResultBean from its no-argument constructor, discarding
 * the error.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.CheckFileResultBean

object CheckFileErrorMapper : (Throwable) -> CheckFileResultBean {
    override fun invoke(throwable: Throwable): CheckFileResultBean {
        return CheckFileResultBean()
    }
}
