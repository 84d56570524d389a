package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import kotlin.jvm.internal.Ref

class FileItemClickListener(
    private val activity: FileListActivity,
    private val ref: Ref.ObjectRef<Any>
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Reads the ref at click time; anything but a FileInForBean there throws
        // ClassCastException.
        activity.openFileItem(ref.element as FileInForBean)
    }
}
