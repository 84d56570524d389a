/*
 * Runs a deferred step on a FilesFragment when posted as a Runnable. Action "1" opens the CAD list
 * for the path in pathRef, and every other action dismisses the loading dialog.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import kotlin.jvm.internal.Ref

class DelayedReloadTaskAlt(
    private val action: String,
    private val fragment: FilesFragment,
    private val pathRef: Ref.ObjectRef<*>,
) : Runnable {
    override fun run() {
        if (action == "1") {
            // The cast needs pathRef to hold a non-null String when run is called.
            fragment.openCadList(pathRef.element as String)
        } else if (action == "2") {
            fragment.dismissLoadingDialog()
        } else {
            fragment.dismissLoadingDialog()
        }
    }
}
