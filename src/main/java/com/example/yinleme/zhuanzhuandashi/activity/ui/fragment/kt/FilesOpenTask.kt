/*
 * Runs the result of the zip password dialog: "1" opens the extracted folder through openCadList,
 * and any other result resets paging to page 1 and reloads the file list.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import kotlin.jvm.internal.Ref

class FilesOpenTask(
    private val result: String?,
    private val fragment: FilesFragment,
    private val unZipPath: Ref.ObjectRef<String>
) : Runnable {
    override fun run() {
        when {
            result == "1" -> {
                // The path is read from the shared Ref when run executes.
                fragment.openCadList(unZipPath.element)
            }
            result == "2" -> {
                fragment.page = 1; fragment.loadingMore = false; fragment.loadFiles()
            }
            else -> {
                fragment.page = 1; fragment.loadingMore = false; fragment.loadFiles()
            }
        }
    }
}
