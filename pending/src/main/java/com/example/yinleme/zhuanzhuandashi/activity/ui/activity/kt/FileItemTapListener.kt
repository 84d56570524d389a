package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import kotlin.jvm.internal.Ref

class FileItemTapListener(
    private val activity: FileListActivity,
    private val ref: Ref.ObjectRef<Any>
) : View.OnClickListener {

    override fun onClick(view: View) {
        // The element is cast when tapped, not when built; a non-FileInForBean element throws.
        activity.openFileItem(ref.element as FileInForBean)
    }
}
