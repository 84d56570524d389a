/*
 * Opens OpenVipActivity from the given activity on each click; the clicked view itself is not
 * used.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.view.View

class OpenVipClickListener(private val activity: android.app.Activity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.startActivity(Intent(activity, OpenVipActivity::class.java))
    }
}
