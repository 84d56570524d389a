package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref

/**
 * Runnable that notifies the adapter to update the UI.
 */
class NotifyRunnable(private val adapterRef: Ref.ObjectRef<Any?>) : Runnable {
    /**
     * The element must hold a RecyclerView.Adapter when this runs, or the cast throws.
     */
    override fun run() {
        (adapterRef.element as RecyclerView.Adapter<*>).notifyDataSetChanged()
    }
}
