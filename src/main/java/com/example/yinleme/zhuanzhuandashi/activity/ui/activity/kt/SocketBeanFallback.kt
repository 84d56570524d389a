/*
 * Maps any throwable to a newly constructed BaseSocketBean and keeps none of the throwable's
 * details.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

object SocketBeanFallback : (Throwable) -> BaseSocketBean {
    override fun invoke(throwable: Throwable): BaseSocketBean = BaseSocketBean()
}
