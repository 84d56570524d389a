package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.view.View

internal class OpenVipClickListener(
    private val activity: ImageSignActivity,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Launches OpenVipActivity from the sign screen; the clicked view is ignored.
        activity.startActivity(Intent(activity, OpenVipActivity::class.java))
    }
}
