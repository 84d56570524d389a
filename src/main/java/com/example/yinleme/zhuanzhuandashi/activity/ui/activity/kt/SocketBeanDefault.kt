/*
 * Replaces any throwable with a new default-constructed BaseSocketBean and discards the error
 * itself.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

object SocketBeanDefault : (Throwable) -> BaseSocketBean {
    override fun invoke(throwable: Throwable): BaseSocketBean = BaseSocketBean()
}
