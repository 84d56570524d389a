package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.view.View

class OpenVipClickListener(
    private val activity: MergeFileActivity
) : View.OnClickListener {
    /**
     * Opens OpenVipActivity while MergeFileActivity stays on the back stack beneath it.
     */
    override fun onClick(view: View) {
        val intent = Intent(activity, OpenVipActivity::class.java)
        activity.startActivity(intent)
    }
}
