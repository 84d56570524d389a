/*
 * Runnable that redraws every row of a GuGeTypeAdapter; onRadioChecked posts it while the
 * RecyclerView is mid-layout.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

class AdapterRefreshOnLayout(private val adapter: GuGeTypeAdapter) : Runnable {
    override fun run() {
        adapter.notifyDataSetChanged()
    }
}
