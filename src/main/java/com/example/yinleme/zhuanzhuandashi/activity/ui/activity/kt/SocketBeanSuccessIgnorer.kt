/*
 * Provides a no-op handler for nullable BaseSocketBean results; the private ignore stays local to
 * this file.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

private fun ignore(bean: BaseSocketBean?) {
}

typealias SocketBeanResultHandler = (BaseSocketBean?) -> Unit

val socketBeanSuccessIgnorer: SocketBeanResultHandler = ::ignore
