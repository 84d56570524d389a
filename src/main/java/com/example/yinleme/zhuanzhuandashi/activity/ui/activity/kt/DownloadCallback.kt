package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean
import com.google.gson.Gson
import unnamed.ToastUtils
import unnamed.FileDownloader

class DownloadCallback(
    private val activity: ImageToPdfActivity,
    private val bean: DownFileInForBean
) : FileDownloader.Listener {
    override fun onSuccess(path: String) {
        activity.dismissLoadingDialog()
        val intent = Intent(activity, ConvertSuccessActivity::class.java).apply {
            putExtra("path", path)
            putExtra("title", "图片转PDF")
            putExtra("down", bean.data.downloadurl)
            putExtra("filekey", bean.data.file_key)
            putExtra("type", activity.type)
        }
        activity.startActivity(intent)
        // Finishing after startActivity closes this screen only once the next one has been
        // launched.
        activity.finish()
    }

    override fun onError(t: Throwable) {
        val json = Gson().toJson(bean)
        activity.reportError(json, "下载文件错误==$t")
        activity.updateFileState("2", activity.fileKey)
        activity.dismissLoadingDialog()
        ToastUtils.show("下载失败!")
    }
}
