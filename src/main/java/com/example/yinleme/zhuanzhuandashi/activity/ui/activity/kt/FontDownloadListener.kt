/*
 * Reports a font download's progress in a progress bar and a text view. On completion it marks the
 * font at selectedIndex as selected and downloaded, refreshes the activity's font list, and
 * applies the typeface from the path in savePathRef. connected sets the bar's maximum, progress
 * advances the bar, and error shows a toast, logs the throwable and dismisses the download dialog.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.widget.ProgressBar
import android.widget.TextView
import kotlin.jvm.internal.Ref
import unnamed.LogUtil
import unnamed.ToastUtils
import unnamed.DownloadListener
import unnamed.DownloadTask

internal class FontDownloadListener(
    private val progressBar: ProgressBar?,
    private val activity: ImageSignActivity,
    private val progressText: TextView?,
    private val savePathRef: Ref.ObjectRef<Any?>,
    private val statusText: TextView?,
    private val selectedIndex: Int,
) : DownloadListener() {
    override fun completed(task: DownloadTask) {
        // Forces the bar to full on completion, whatever maximum connected set.
        progressBar!!.setMax(100)
        progressBar.setProgress(100)
        // Only the downloaded font becomes selected and marked as downloaded
        activity.fontBeans.forEachIndexed { idx, item ->
            if (idx == selectedIndex) {
                item.isSelect = true
                item.isDown = true
            } else {
                item.isSelect = false
            }
        }
        activity.fontListAdapter!!.notifyDataSetChanged()
        // savePathRef must hold a String path by now, or the cast throws.
        activity.applyTypefaceFromFile(savePathRef.element as String)
        statusText!!.text = "下载完成!"
        activity.downloadProgressDialog?.dismiss()
    }

    override fun connected(
        task: DownloadTask,
        begin: Int,
        end: Int,
    ) {
        // end becomes the bar's maximum, so later progress values are measured against it.
        progressBar!!.setMax(end)
    }

    override fun error(task: DownloadTask, e: Throwable) {
        ToastUtils.show("下载出错!")
        LogUtil.log("下载字体错误", "$e")
        activity.downloadProgressDialog?.dismiss()
    }

    override fun progress(task: DownloadTask, progress: Int, total: Int) {
        progressBar!!.setProgress(progress)
        activity.updateProgressText(progressText!!, progress, total)
    }
}
