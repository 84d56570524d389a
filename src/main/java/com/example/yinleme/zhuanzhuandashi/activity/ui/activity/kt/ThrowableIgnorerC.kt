/*
 * Offers a further Throwable consumer that discards every error it gets.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

typealias ThrowableConsumerC = (Throwable) -> Unit

val ignoreThrowableC: ThrowableConsumerC = {}
