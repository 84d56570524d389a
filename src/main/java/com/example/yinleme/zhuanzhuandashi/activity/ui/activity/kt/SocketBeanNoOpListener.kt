/*
 * Receives a BaseSocketBean and ignores it; invoking it has no effect.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

object SocketBeanNoOpListener : (BaseSocketBean) -> Unit {
    override fun invoke(bean: BaseSocketBean) {
    }
}
