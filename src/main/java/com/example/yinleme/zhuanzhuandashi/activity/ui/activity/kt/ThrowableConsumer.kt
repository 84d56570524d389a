/*
 * Offers a Throwable consumer that discards every error it receives.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

typealias ThrowableConsumer = (Throwable) -> Unit

val ignoreThrowable: ThrowableConsumer = {}
