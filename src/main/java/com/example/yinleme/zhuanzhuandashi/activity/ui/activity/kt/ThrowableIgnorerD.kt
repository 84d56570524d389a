/*
 * Offers one more Throwable consumer that discards every error it gets.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

typealias ThrowableConsumerD = (Throwable) -> Unit

val ignoreThrowableD: ThrowableConsumerD = {}
