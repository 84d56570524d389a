package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

class ImageToPdfRefreshRunnable(private val activity: ImageToPdfActivity) : Runnable {
    override fun run() {
        // The adapter is read when this runs, not when it is built, and a null adapter means
        // nothing refreshes.
        val adapter = activity.adapter
        adapter?.notifyDataSetChanged()
    }
}
