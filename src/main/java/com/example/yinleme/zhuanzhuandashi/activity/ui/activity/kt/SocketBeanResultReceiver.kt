/*
 * Provides a no-op receiver for nullable BaseSocketBean results; ignore is file-private, so its
 * name does not clash.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

private fun ignore(bean: BaseSocketBean?) {
}

typealias SocketBeanResultIgnorer = (BaseSocketBean?) -> Unit

val socketBeanResultReceiver: SocketBeanResultIgnorer = ::ignore
