/*
 * On click, shows the activity's loading dialog, then calls its requestServiceAddress; the clicked
 * view goes unused.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View

class MergeFileRetryClickListener(
    private val activity: MergeFileActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.showLoadingDialog()
        activity.requestServiceAddress()
    }
}
