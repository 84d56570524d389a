/*
 * Offers another Throwable consumer that discards every error it gets.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

typealias ThrowableConsumerB = (Throwable) -> Unit

val ignoreThrowableB: ThrowableConsumerB = {}
