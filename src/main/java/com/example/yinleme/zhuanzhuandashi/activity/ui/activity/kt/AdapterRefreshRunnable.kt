package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import kotlin.jvm.internal.Ref

internal class AdapterRefreshRunnable(
    private val adapterRef: Ref.ObjectRef<Any?>,
) : Runnable {
    /**
     * The ref must hold the font list adapter when run, or the cast throws.
     */
    override fun run() {
        (adapterRef.element as androidx.recyclerview.widget.RecyclerView.Adapter<*>).notifyDataSetChanged()
    }
}
