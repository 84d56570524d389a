package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

// Handles the result of the password dialog: "1" opens the unzipped folder, anything else dismisses the loading dialog
class UnzipResultRunnable(
    private val result: String?,
    private val fragment: FilesFragment,
    private val unZipPath: String
) : Runnable {
    override fun run() {
        // A null result never equals "1", so it also only dismisses the loading dialog.
        if (result == "1") {
            fragment.openCadList(unZipPath)
        } else if (result == "2") {
            fragment.dismissLoadingDialog()
        } else {
            fragment.dismissLoadingDialog()
        }
    }
}
