/*
 * Accepts a BaseSocketBean and does nothing with it, acting as a no-op consumer.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

internal object SocketBeanSink : Function1<BaseSocketBean, Unit> {
    override fun invoke(bean: BaseSocketBean) {
    }
}
