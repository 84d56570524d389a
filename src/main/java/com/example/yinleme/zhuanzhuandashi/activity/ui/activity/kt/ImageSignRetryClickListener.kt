/*
 * On click, shows the activity's loading dialog, then asks it to fetch the convert address again.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View

internal class ImageSignRetryClickListener(
    private val activity: ImageSignActivity,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.showLoadingDialog()
        activity.fetchConvertAddress()
    }
}
