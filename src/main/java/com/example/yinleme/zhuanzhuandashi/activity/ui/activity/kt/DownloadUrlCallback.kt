/*
 * Handles the download-info response for one file in the batch activity PiLiangActivity and starts
 * the matching download. A response with code 1 and non-null data picks a target path in
 * App.downDir. That path comes from the name in fileurl or, when fileurl is empty, from a .zip
 * named after the local source file. The path goes to the shared FileDownloader with one of two
 * nested listeners. Every other response reports its JSON, sets the record for activity.fileKey to
 * "2", disposes pollDisposable and marks the row failed. A listener's onSuccess fills
 * fileInForBean with the result, sets the record to "3" and calls processNextFile, so the
 * activity's state is shared by all three classes.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.google.gson.Gson
import unnamed.AppLogger
import unnamed.CommonUtils
import unnamed.FileDownloader
import unnamed.FileSizeUtil
import java.io.File

/**
 * Acts as a plain Kotlin function value, so it can be passed wherever a (DownFileInForBean?) ->
 * Unit consumer is expected; the file, activity and row view it carries are handed on to the
 * listener it creates.
 */
class DownloadUrlCallback(
    private val fileInForBean: FileInForBean,
    private val activity: PiLiangActivity,
    private val view: View
) : (DownFileInForBean?) -> Unit {

    override fun invoke(downFileInForBean: DownFileInForBean?) {
        if (downFileInForBean != null) {
            if (downFileInForBean.code == 1) {
                if (downFileInForBean.data != null) {
                    val downloadUrl = downFileInForBean.data.fileurl
                    // A non-empty fileurl is downloaded as is; an empty one sends the work to the
                    // zip branch below, which reads downloadurl instead.
                    if (downloadUrl.isNotEmpty()) {
                        val fileName = CommonUtils.getFileName(downFileInForBean.data.fileurl)
                        // truename stops at the first dot, so a name like a.b.pdf gives a.
                        val truename = fileName.substring(0, fileName.indexOf("."))
                        val extend = CommonUtils.getFileExtension(fileName)
                        var saveFilePathOne = App.downDir + fileName

                        // If the name is already taken, the record id and createtime are appended,
                        // e.g. report.pdf with id 12 and createtime 1700 becomes report_12_1700
                        // plus the extension from CommonUtils; the new path is not checked again.
                        if (File(saveFilePathOne).exists()) {
                            val saveFileName =
                                truename + "_" + downFileInForBean.data.id + "_" + downFileInForBean.data.createtime + "." + extend
                            saveFilePathOne = App.downDir + saveFileName
                        }

                        // Both calls use the shared FileDownloader instance; start attaches the
                        // callback and begins the download.
                        FileDownloader.getInstance()
                            .setTask(saveFilePathOne, downFileInForBean.data.fileurl)
                        // The task is set before start on the same shared instance, so path and
                        // URL are in place when the download begins.
                        FileDownloader.getInstance()
                            .start(FileUrlDownloadCallback(activity, fileInForBean, downFileInForBean, view))
                    } else {
                        // Here the result comes from downloadurl and is saved as a zip named after
                        // the local source file; e.g. notes.docx becomes notes.zip, or
                        // notes_12_1700.zip when notes.zip already exists.
                        val fileName = fileInForBean.getName()
                        var truename = fileName.substring(0, fileName.indexOf("."))
                        truename = "$truename.zip"
                        var saveFilePathTwo = App.downDir + truename
                        if (File(saveFilePathTwo).exists()) {
                            val saveFileName =
                                fileName.substring(0, fileName.indexOf("."))
                            val finalName =
                                saveFileName + "_" + downFileInForBean.data.id + "_" + downFileInForBean.data.createtime + ".zip"
                            saveFilePathTwo = App.downDir + finalName
                        }

                        FileDownloader.getInstance()
                            .setTask(saveFilePathTwo, downFileInForBean.data.downloadurl)
                        FileDownloader.getInstance()
                            .start(ZipDownloadCallback(activity, fileInForBean, downFileInForBean, view))
                    }
                } else {
                    // Code 1 but no data: the response JSON is reported, the record is set to "2",
                    // polling is disposed and the row is marked failed.
                    val logs = Gson().toJson(downFileInForBean)
                    activity.reportErrorLog(logs, "获取下载地址错误==数据为空")
                    activity.updateRecordStatus("2", activity.fileKey)
                    AppLogger.e("tag", "7")
                    activity.disposeSafely(activity.pollDisposable)
                    activity.markFileFailed(view, fileInForBean)
                }
            } else {
                // The same failure sequence for any code other than 1.
                val logs = Gson().toJson(downFileInForBean)
                activity.reportErrorLog(logs, "获取下载地址错误==数据为空")
                activity.updateRecordStatus("2", activity.fileKey)
                AppLogger.e("tag", "7")
                activity.disposeSafely(activity.pollDisposable)
                activity.markFileFailed(view, fileInForBean)
            }
        } else {
            // A null response takes the same sequence; Gson serialises the null as the text null,
            // and the log marker is 8 instead of 7.
            val logs = Gson().toJson(downFileInForBean)
            activity.reportErrorLog(logs, "获取下载地址错误==数据为空")
            activity.updateRecordStatus("2", activity.fileKey)
            AppLogger.e("tag", "8")
            activity.disposeSafely(activity.pollDisposable)
            activity.markFileFailed(view, fileInForBean)
        }
    }

    /**
     * Listener for the fileurl branch; onError repeats the failure sequence with marker 6,
     * onSuccess records the finished file and moves the batch on.
     */
    class FileUrlDownloadCallback(
        private val activity: PiLiangActivity,
        private val fileInForBean: FileInForBean,
        private val downFileInForBean: DownFileInForBean,
        private val view: View
    ) : FileDownloader.Listener {

        override fun onError(e: Throwable) {
            val logs = Gson().toJson(downFileInForBean)
            activity.reportErrorLog(logs, "下载文件错误==$e")
            activity.updateRecordStatus("2", activity.fileKey)
            AppLogger.e("tag", "6")
            activity.disposeSafely(activity.pollDisposable)
            activity.markFileFailed(view, fileInForBean)
        }

        /**
         * Polling is disposed first; the output path, file_key, downloadurl and size are then
         * stored on the bean before row mindex is redrawn. processing is cleared and the record
         * set to "3" before processNextFile runs.
         */
        override fun onSuccess(filePath: String?) {
            activity.disposeSafely(activity.pollDisposable)
            activity.progressValue = 360
            fileInForBean.setProgress(activity.progressValue)
            fileInForBean.setStatus(2)
            fileInForBean.setNewFilePath(filePath)
            fileInForBean.setFilekey(downFileInForBean.data.file_key)
            fileInForBean.setDownUrl(downFileInForBean.data.downloadurl)
            // The size is measured from the saved file on disk, not taken from the response.
            val fSize = FileSizeUtil.getFileSize(filePath)
            fileInForBean.setNewSize(fSize)
            activity.adapter?.notifyItemChanged(fileInForBean.mindex)
            activity.processing = false
            activity.updateRecordStatus("3", activity.fileKey)
            activity.processNextFile()
        }
    }

    /**
     * Listener for the zip branch; its steps match FileUrlDownloadCallback, and only the onError
     * log marker differs (11 instead of 6).
     */
    class ZipDownloadCallback(
        private val activity: PiLiangActivity,
        private val fileInForBean: FileInForBean,
        private val downFileInForBean: DownFileInForBean,
        private val view: View
    ) : FileDownloader.Listener {

        override fun onError(e: Throwable) {
            val logs = Gson().toJson(downFileInForBean)
            activity.reportErrorLog(logs, "下载文件错误==$e")
            activity.updateRecordStatus("2", activity.fileKey)
            AppLogger.e("tag", "11")
            activity.disposeSafely(activity.pollDisposable)
            activity.markFileFailed(view, fileInForBean)
        }

        override fun onSuccess(filePath: String?) {
            activity.disposeSafely(activity.pollDisposable)
            activity.progressValue = 360
            fileInForBean.setProgress(activity.progressValue)
            fileInForBean.setStatus(2)
            fileInForBean.setNewFilePath(filePath)
            fileInForBean.setFilekey(downFileInForBean.data.file_key)
            fileInForBean.setDownUrl(downFileInForBean.data.downloadurl)
            val fSize = FileSizeUtil.getFileSize(filePath)
            fileInForBean.setNewSize(fSize)
            activity.adapter?.notifyItemChanged(fileInForBean.mindex)
            activity.processing = false
            activity.updateRecordStatus("3", activity.fileKey)
            activity.processNextFile()
        }
    }
}
