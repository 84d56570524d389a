package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.view.View

/**
 * Opens OpenVipActivity on click. The clicked view is not used.
 */
class OpenVipClickListener(private val activity: PdfCompressActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.startActivity(Intent(activity, OpenVipActivity::class.java))
    }
}
