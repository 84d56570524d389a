/*
 * Provides a receiver for nullable BaseSocketBean results that does nothing with the value it
 * gets.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

private fun ignore(bean: BaseSocketBean?) {
}

typealias SocketBeanResultReceiver = (BaseSocketBean?) -> Unit

val socketBeanResultIgnorer: SocketBeanResultReceiver = ::ignore
