package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

class AdapterRefreshRunnable(
    private val activity: MergeFileActivity
) : Runnable {
    override fun run() {
        // Does nothing while the adapter is null; otherwise every row is redrawn.
        activity.adapter?.notifyDataSetChanged()
    }
}
