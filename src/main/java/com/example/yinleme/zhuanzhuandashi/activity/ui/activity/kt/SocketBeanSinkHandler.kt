/*
 * Accepts a BaseSocketBean and discards it; its invoke body is empty.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

object SocketBeanSinkHandler : (BaseSocketBean) -> Unit {
    override fun invoke(bean: BaseSocketBean) {
    }
}
