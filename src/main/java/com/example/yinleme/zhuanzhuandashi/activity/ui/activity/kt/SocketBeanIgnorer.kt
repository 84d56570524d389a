/*
 * Takes a BaseSocketBean and performs no action, so each received value is dropped.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

object SocketBeanIgnorer : (BaseSocketBean) -> Unit {
    override fun invoke(socketBean: BaseSocketBean) {}
}
