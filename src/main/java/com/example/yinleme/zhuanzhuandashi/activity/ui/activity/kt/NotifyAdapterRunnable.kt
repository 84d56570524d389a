/*
 * When run, tells the FileListNotifier held in ref to refresh, and any other element makes the
 * cast throw.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import kotlin.jvm.internal.Ref

class NotifyAdapterRunnable(val ref: Ref.ObjectRef<Any?>) : Runnable {

    override fun run() {
        (ref.element as FileListNotifier).notifyDataSetChanged()
    }
}
