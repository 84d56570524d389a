/*
 * On click, shows the split activity's loading dialog, then calls requestServiceAddressAndConvert
 * on it.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View

class RetryClickListener(private val activity: PdfSplitActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.showLoadingDialog()
        activity.requestServiceAddressAndConvert()
    }
}
