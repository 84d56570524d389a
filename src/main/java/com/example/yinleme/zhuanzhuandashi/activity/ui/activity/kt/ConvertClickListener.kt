/*
 * Click handler: for the video or image compression titles it starts compression directly;
 * otherwise it shows a loading dialog, then sends the compression request.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View

class ConvertClickListener(private val activity: PdfCompressActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (activity.title == "视频压缩" || activity.title == "图片压缩") {
            activity.startCompress()
        } else {
            activity.showLoadingDialog()
            activity.startCompressRequest()
        }
    }
}
