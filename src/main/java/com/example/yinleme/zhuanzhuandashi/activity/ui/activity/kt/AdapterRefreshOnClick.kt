/*
 * Runnable that redraws every row of a GuGeTypeAdapter; onItemClick posts it while the
 * RecyclerView is still computing layout.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

class AdapterRefreshOnClick(private val adapter: GuGeTypeAdapter) : Runnable {
    override fun run() {
        adapter.notifyDataSetChanged()
    }
}
