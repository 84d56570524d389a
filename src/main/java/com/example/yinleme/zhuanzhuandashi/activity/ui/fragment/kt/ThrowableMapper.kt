/*
 * Maps any Throwable to a new default BaseSocketBean on each call; the throwable itself is never
 * inspected.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

// 出错时返回一个空的 BaseSocketBean
object ThrowableMapper : Function1<Throwable, BaseSocketBean> {
    override fun invoke(throwable: Throwable): BaseSocketBean {
        val baseSocketBean = BaseSocketBean()
        return baseSocketBean
    }
}
