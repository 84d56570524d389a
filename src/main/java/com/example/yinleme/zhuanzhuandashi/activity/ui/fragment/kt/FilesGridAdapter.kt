/*
 * Binds each file record to a grid cell and decides what a tap on that cell does. convert first
 * works out a display name, then fills in the name, time, size, thumbnail and unread marker. The
 * click listener reuses that name to build every local path it checks. On a tap it marks an unread
 * record read, then opens an extracted folder, extracts a server-made archive (asking for a
 * password when the zip is encrypted), or chooses an image, video or document preview. When
 * nothing local can be shown it shows a toast, and each action goes through the owning
 * FilesFragment.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageYuLanActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TbsWebviewActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.VideoYuLanActivity
import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean
import java.io.File
import java.text.SimpleDateFormat
import unnamed.CommonUtils
import unnamed.DateFormatUtils
import unnamed.FileSizeUtil
import unnamed.FileTypeHelper
import unnamed.ImageLoader2
import unnamed.LogUtil
import unnamed.PasswordDialogs
import unnamed.ToastUtils
import unnamed.ZipFileReader

/**
 * The fragment is kept so that each cell can query download state and pass opening, marking as
 * read and extraction on to it.
 */
class FilesGridAdapter(private val fragment: FilesFragment, data: List<FilesListBean.Data.mData>) : BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(R.layout.item_files_list2, data) {
    override fun convert(helper: BaseViewHolder?, item: FilesListBean.Data.mData?) {
        val textView = helper?.getView<TextView>(R.id.item_files_list2_name)
        val imageView = helper?.getView<ImageView>(R.id.item_files_list2_image)
        textView?.isSelected = true
        // A null item or a null new_file_name throws here, before anything in the cell is bound.
        var filename2 = item?.new_file_name!!

        // Local copies are stored as "<name>_<id>_<createtime>.<type>"
        val baseName = filename2.substringBefore(".")
        // substringBefore stops at the first dot, so with report.v2.pdf, id 7, createtime
        // 1600000000 and a type of pdf, the candidate name is report_7_1600000000.pdf.
        val type = CommonUtils.getFileType(filename2)
        filename2 = "${baseName}_${item?.id}_${item?.createtime}.$type"
        // If no suffixed copy exists the plain server name is used instead, and every later path
        // in this bind and its click handler builds on whichever name was chosen.
        if (!File(App.downDir + filename2).exists()) {
            filename2 = item?.new_file_name!!
        }
        if (item?.handle_type == "unzipfile") {
            textView?.text = filename2
        } else {
            textView?.text = filename2
        }
        val format2 = SimpleDateFormat("yyyy-MM-dd HH:mm")
        // createtime is treated as seconds and scaled to milliseconds, so 1600000000 becomes
        // 1600000000000 before it is formatted.
        val date = DateFormatUtils.millis2String(item?.createtime!! * 1000, format2)

        helper?.setText(R.id.item_files_list2_time, date)

        // For these handle types the size comes from the local file on disk, and the size cell is
        // left blank until the file is downloaded.
        if (item.handle_type == "pdf2zip" || item.handle_type == "imagecompress" || item.handle_type == "videocompress" || item.handle_type == "imagesign") {
            if (fragment.isFileDownloaded(filename2)) {
                if (item.handle_type == "imagesign") {
                    // imagesign results are sized from the camera directory rather than downDir.
                    helper?.setText(R.id.item_files_list2_size, CommonUtils.formatFileSize(FileSizeUtil.getFileSize(CommonUtils.getCameraDirectory() + filename2)))
                } else {
                    helper?.setText(R.id.item_files_list2_size, CommonUtils.formatFileSize(FileSizeUtil.getFileSize(App.downDir + filename2)))
                }
            } else {
                helper?.setText(R.id.item_files_list2_size, "")
            }
        } else {
            // All other types show the size the server reported, and new_file_size must not be
            // null.
            helper?.setText(R.id.item_files_list2_size, CommonUtils.formatFileSize(item.new_file_size!!))
        }
        // Both sides are uppercased and checked by substring containment, so an image extension
        // gets a thumbnail loaded from the local path built on filename2.
        if (FileTypeHelper.imageExtensions.toUpperCase().contains(CommonUtils.getFileType(item?.new_file_name).toUpperCase())) {
            ImageLoader2.load(App.downDir + filename2, imageView,R.drawable.jpg)
        } else if (item.handle_type == "unzipfile") {
            ImageLoader2.load(R.drawable.wenjianjia, imageView,R.drawable.jpg)

        } else {
            // Any other type gets an icon chosen by its extension and by the fragment's current
            // viewMode.
            imageView?.setImageDrawable(FileTypeHelper.getInstance().getFileIcon(fragment.activity, CommonUtils.getFileType(item?.new_file_name), fragment.viewMode))
        }

//判断文件是否已读
        val readView = helper?.getView<View>(R.id.item_files_list2_read_view)
        // The unread marker is visible only while isread is 0.
        if (item!=null && item.isread == 0) {
            readView?.visibility = View.VISIBLE
        } else {
            readView?.visibility = View.GONE
        }

        // The listener captures item, helper and the filename2 resolved above, so a tap acts on
        // the name that was current when the cell was bound.
        helper?.itemView?.setOnClickListener(View.OnClickListener {
            //判断文件是否已读
            if (item!=null && item.isread == 0) {
                // The row's layoutPosition is passed along with file_key so the fragment can find
                // the row it needs to update.
                fragment.markAsRead(item.file_key, helper?.layoutPosition!!)
            }

            if (item?.handle_type == "unzipfile") {
                // This folder is named from the plain server name up to its first dot. If it
                // exists the folder is opened and the click ends, otherwise the tap falls through
                // to the checks below.
                var unZipPath = App.downZipDir + item.new_file_name!!.substringBefore(".")
                LogUtil.log("unZipPathunZipPath:$unZipPath")
                LogUtil.log("unZipPath111：$unZipPath")
                if (File(unZipPath).exists()) {
                    fragment.openUnzipList(unZipPath)
                    return@OnClickListener
                }
            }
            // This branch handles zips made by a server-side tool. Its folder name comes from
            // filename2, so it can differ from the unzipfile folder above when a suffixed copy
            // exists.
            if (FileTypeHelper.zipExtensions.toUpperCase().contains(CommonUtils.getFileType(item?.new_file_name).toUpperCase()) && FileTypeHelper.getInstance().isServerSideTool(item?.handle_type)) {
                var unZipPath: String = App.downZipDir + filename2.substringBefore(".")
                var unZipFile = File(unZipPath)
                val dirPath = App.downDir + filename2
                val dirFile = File(dirPath)
                if (fragment.isFileDownloaded(filename2)) {
                    if (unZipFile.exists()) {
                        // An archive that was already extracted is opened straight away and never
                        // extracted again.
                        fragment.openCadList(unZipPath)
                    } else {
                        val zipFile = ZipFileReader(dirFile)
                        LogUtil.log("ZipFile:$zipFile")
                        if (zipFile.isEncrypted) {
                            // The dialog's result and the target folder, wrapped in a
                            // Ref.ObjectRef, are handed to DelayedReloadTask on a new thread.
                            PasswordDialogs.showPasswordDialog(fragment.mainActivity, dirFile, unZipPath) { result ->
                                Thread(DelayedReloadTask(result, fragment, kotlin.jvm.internal.Ref.ObjectRef<String>().apply { element = unZipPath })).start()
                            }
                        } else if (zipFile.isEncrypted) {
                            PasswordDialogs.showPasswordDialog(fragment.mainActivity, dirFile, unZipPath) { result ->
                                Thread(DelayedReloadTaskAlt(result, fragment, kotlin.jvm.internal.Ref.ObjectRef<String>().apply { element = unZipPath })).start()
                            }
                        } else {
                            // Extracted on a new background thread. A failure shows a failure
                            // toast instead of opening the folder.
                            fragment.unzipAndOpen(dirFile, unZipPath)
                        }
                    }
                } else {
                    // Even without the download, a folder that was extracted earlier can still be
                    // opened.
                    if (unZipFile.exists()) {
                        fragment.openCadList(unZipPath)
                    } else {
                        ToastUtils.show("本地文件不存在!")
                    }
                }
            } else if (fragment.isFileDownloaded(filename2)) {
                // Downloaded files are checked in this order: supported documents go to
                // TbsWebviewActivity, zips from image-export tools go to ImageYuLanActivity, then
                // images, then videos, and anything else gets a not-supported toast.
                if (FileTypeHelper.getInstance().isSupportedInput(CommonUtils.getFileType(item?.new_file_name))) {
                    val intent = Intent(fragment.activity, TbsWebviewActivity::class.java)
                    intent.putExtra("path", App.downDir + filename2)
                    intent.putExtra("password", "")
                    intent.putExtra("title", "文件库")
                    fragment.startActivity(intent)
                } else if ((CommonUtils.getFileType(item?.new_file_name).toUpperCase().contains("zip".toUpperCase()) && (item?.handle_type == "pdf2jpg" || item?.handle_type == "pdf2img" || item?.handle_type == "pdfextractimage" ||
                                item?.handle_type == "extractimage" || item?.handle_type == "word2img" || item?.handle_type == "ppt2img" ||
                                item?.handle_type == "excel2img"))
                ) {
                    val intent = Intent(fragment.activity, ImageYuLanActivity::class.java)
                    intent.putExtra("path", App.downDir + filename2)
                    intent.putExtra("title", "预览图片")
                    intent.putExtra("password", "")
                    fragment.startActivity(intent)
                } else if (FileTypeHelper.imageExtensions.toUpperCase().contains(CommonUtils.getFileType(item?.new_file_name).toUpperCase())) {
                    // Compressed and signed images are shown from their local copies, while other
                    // images are loaded from fileurl.
                    if (item?.handle_type == "imagecompress") {
                        fragment.showBigImage(App.downDir + filename2)
                    } else if (item?.handle_type == "imagesign") {
                        fragment.showBigImage(CommonUtils.getCameraDirectory() + filename2)
                    } else {
                        fragment.showBigImage(item?.fileurl)
                    }

                } else if (FileTypeHelper.videoExtensions.toUpperCase().contains(CommonUtils.getFileType(item?.new_file_name).toUpperCase())) {
                    val intent = Intent(fragment.activity, VideoYuLanActivity::class.java)
                    intent.putExtra("path", App.downDir + filename2)
                    fragment.startActivity(intent)
                } else {
                    ToastUtils.show("该文件不支持预览!")
                }
            } else {
                if (FileTypeHelper.imageExtensions.toUpperCase().contains(CommonUtils.getFileType(item?.new_file_name).toUpperCase())) {
                    // With no local copy, an image can still be shown from fileurl. Records with
                    // status 5 or a server value of local get the missing-file toast instead.
                    if (item?.status == "5" || item?.server == "local")  {
                        ToastUtils.show("本地文件不存在!")
                    }else{
                        fragment.showBigImage(item?.fileurl)
                    }
                } else {
                    ToastUtils.show("本地文件不存在!")
                }
            }
        })
    }
}
