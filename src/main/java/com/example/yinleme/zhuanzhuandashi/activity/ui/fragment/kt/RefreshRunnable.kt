/*
 * Deferred whole-list refresh that IssueAdapter posts to its RecyclerView.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

class RefreshRunnable(private val adapter: IssueAdapter) : Runnable {
    override fun run() {
        adapter.notifyDataSetChanged()
    }
}
