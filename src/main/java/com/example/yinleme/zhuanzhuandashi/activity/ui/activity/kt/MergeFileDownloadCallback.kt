package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean
import com.google.gson.Gson
import unnamed.FileDownloader
import unnamed.ToastUtils

class MergeFileDownloadCallback(
    private val activity: MergeFileActivity,
    private val bean: DownFileInForBean
) : FileDownloader.Listener {

    /**
     * Reports the bean as JSON along with the error text, sets the file key's state to "2", calls
     * dismisses the loading dialog, then shows the failure toast.
     */
    override fun onError(e: Throwable) {
        activity.reportError(
            Gson().toJson(bean),
            "下载文件错误==$e"
        )
        activity.updateFileState("2", bean.data.file_key)
        activity.dismissLoadingDialog()
        ToastUtils.show("下载失败!")
    }

    override fun onSuccess(path: String) {
        activity.dismissLoadingDialog()
        // 文件信息
        val intent = Intent(activity, ConvertSuccessActivity::class.java)
        intent.putExtra("path", path)
        intent.putExtra("title", activity.pageTitle)
        intent.putExtra("down", bean.data.downloadurl)
        intent.putExtra("filekey", bean.data.file_key)
        intent.putExtra("type", activity.mergeType)
        activity.startActivity(intent)
        // Finishing after the start removes this screen from the back stack.
        activity.finish()
    }
}
