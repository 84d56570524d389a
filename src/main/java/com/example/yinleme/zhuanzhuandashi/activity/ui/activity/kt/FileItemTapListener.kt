/*
 * On any click, hands the bean given at construction to FileListActivity.startConvert; the clicked
 * view itself is ignored.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import kotlin.jvm.internal.Ref

class FileItemTapListener(
    private val activity: FileListActivity,
    private val bean: FileInForBean
) : View.OnClickListener {

    override fun onClick(view: View) {
        activity.startConvert(bean)
    }
}
