/*
 * Runs one FilesFragment action picked by a code string; any value but "1", null included,
 * dismisses the loading dialog.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import kotlin.jvm.internal.Ref

class ListActionRunnable(
    private val action: String?,
    private val fragment: FilesFragment,
    private val pathRef: Ref.ObjectRef<*>
) : Runnable {
    override fun run() {
        when (action) {
            "1" -> fragment.openCadList(pathRef.element as String)
            "2" -> fragment.dismissLoadingDialog()
            else -> fragment.dismissLoadingDialog()
        }
    }
}
