/*
 * Binds each file record to a list row and decides what a tap on that row opens. The row name is
 * resolved first: a local copy named stem_id_createtime.extension in App.downDir is preferred,
 * otherwise the server name is kept, and that resolved name drives the size, the thumbnail and
 * every local path used on click. A tap marks an unread row read, then tries in order an already
 * extracted folder for unzipfile rows, an archive produced by a server-side tool, a local
 * previewer chosen by extension and handle type, and finally the remote URL for images not yet
 * downloaded. Navigation, download checks and view mode all come from the FilesFragment passed in.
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
import kotlin.jvm.internal.Ref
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
 * Rows use the item_files_list2 layout; the fragment is kept so row clicks can call back into it.
 */
class FilesUnzipAdapter(val fragment: FilesFragment, data: MutableList<FilesListBean.Data.mData>):
        BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(R.layout.item_files_list2,data) {
        /**
         * Rows are recycled, so each view state (size text, read marker visibility, click
         * listener) is set on every branch rather than only when it changes.
         */
        override fun convert(helper: BaseViewHolder?, data: FilesListBean.Data.mData?) {
                val filesName = helper?.getView<TextView>(R.id.item_files_list2_name)
                val itemImageView = helper?.getView<ImageView>(R.id.item_files_list2_image)
                filesName?.isSelected=true
                // Holds the resolved file name; the click listener created below captures it and
                // sees the value left after the existence check.
                var filename= Ref.ObjectRef<String>()

                filename.element=data?.new_file_name!!
                // The stem is the text before the first dot, or the whole name when there is none.
                var displayName=data?.new_file_name!!.substringBefore(".")
                // The extension comes from the server name, so the local name keeps the server's
                // extension.
                var streaming=CommonUtils.getFileExtension(filename.element)

                // For example "report.pdf" with id 12 and createtime 345 becomes "report_12_345."
                // followed by that extension.
                filename.element=displayName+"_"+data?.id+"_"+data?.createtime.toString()+"."+streaming
                // When no file with the built name exists in App.downDir, the server name is used
                // instead, and every later size, thumbnail and open path uses this result.
                if(!File(App.downDir+filename.element).exists()){
                        filename.element=data?.new_file_name!!
                }
                if (data?.handle_type=="unzipfile"){
                        filesName?.text= filename.element
                }else{
                        filesName?.text= filename.element

                }
                val sdf= SimpleDateFormat("yyyy-MM-dd HH:mm")
                // createtime is in seconds, hence the multiplication by 1000 before formatting as
                // year-month-day hour:minute.
                val time = DateFormatUtils.millis2String(data?.createtime!!*1000,sdf)
                helper?.setText(R.id.item_files_list2_time, time)



                // For these types the size is read from the local file, so it stays blank until
                // downloaded. The path uses the resolved local name, and signed images are read from the
                // camera directory.
                if (data?.handle_type=="pdf2zip" ||
                        data?.handle_type=="imagecompress" ||
                        data?.handle_type=="videocompress" ||
                        data?.handle_type=="imagesign") {
                        if (fragment.isFileDownloaded(filename.element)) {
                                if (data?.handle_type=="imagesign"){
                                        helper?.setText(R.id.item_files_list2_size, CommonUtils.formatFileSize(FileSizeUtil.getFileSize(CommonUtils.getCameraDirectory()+filename.element)))
                                }else{
                                        helper?.setText(R.id.item_files_list2_size, CommonUtils.formatFileSize(FileSizeUtil.getFileSize(App.downDir+filename.element)))
                                }
                        }else{
                                helper?.setText(R.id.item_files_list2_size, "")
                        }
                }else{
                        // Other handle types show the size reported by the server, whether or not
                        // the file is on the device.
                        helper?.setText(R.id.item_files_list2_size, CommonUtils.formatFileSize(data?.new_file_size!!))
                }



                // The extension is matched case-insensitively as a substring of the
                // imageExtensions string, not as an exact list element; image thumbnails load from
                // the local path of the resolved name.
                if (FileTypeHelper.imageExtensions.toUpperCase().contains(CommonUtils.getFileExtension(data?.new_file_name).toUpperCase())) {
                        ImageLoader2.load(App.downDir+filename.element, itemImageView, R.drawable.jpg);
                } else if (data?.handle_type=="unzipfile") {
                        ImageLoader2.load(R.drawable.wenjianjia, itemImageView, R.drawable.jpg);
                } else {
                        // Remaining types get an icon chosen by extension, styled for the
                        // fragment's current viewMode.
                        itemImageView?.setImageDrawable(FileTypeHelper.getInstance().getFileIcon(fragment.getActivity(), CommonUtils.getFileExtension(data?.new_file_name), fragment.viewMode));
                }
                val listReadView=helper?.getView<View>(R.id.item_files_list2_read_view)
                // isread 0 means unread and shows the marker.
                if (data!=null&&data?.isread==0){
                       listReadView?.visibility=View.VISIBLE
                }else{
                        listReadView?.visibility=View.GONE
                }
                helper?.itemView?.setOnClickListener({ view ->
                        if (data!=null&&data?.isread==0){
                                // Marking happens before any opening, so the row is marked read
                                // even when the tap ends in a toast.
                                fragment.markAsRead(data?.file_key,helper?.layoutPosition!!)
                        }
                        // For unzipfile rows the folder is App.downZipDir plus the server name's
                        // stem; if it already exists it is opened directly, otherwise handling
                        // falls through to the general cases below.
                        if (data?.handle_type=="unzipfile"){
                                var unZipPath= App.downZipDir+data?.new_file_name!!.substringBefore(".")
                                LogUtil.log("unZipPathunZipPath:"+unZipPath)
                                LogUtil.log("unZipPath111："+unZipPath)
                                val file = File(unZipPath)
                                if (file.exists()) {
                                        fragment.openUnzipList(unZipPath)
                                        return@setOnClickListener
                                }
                        }
                        // Archives produced by a server-side tool are extracted into
                        // App.downZipDir under the resolved name's stem, e.g. "report_12_345.zip"
                        // goes to "report_12_345".
                        if (FileTypeHelper.zipExtensions.toUpperCase().contains(CommonUtils.getFileExtension(data?.new_file_name).toUpperCase()) &&
                                FileTypeHelper.getInstance().isServerSideTool(data?.handle_type)){
                                // Wrapped in a Ref so the password callback's FilesOpenTask can
                                // read the same path.
                                var unZipPath= Ref.ObjectRef<String>()
                                unZipPath.element=App.downZipDir+filename.element.substringBefore(".")
                                val file = File(unZipPath.element)
                                val zipFile = File(App.downDir+filename.element)
                                // A downloaded archive opens its folder if already extracted,
                                // otherwise it is extracted first.
                                if (fragment.isFileDownloaded(filename.element)) {
                                        if (file.exists()) {
                                                fragment.openCadList(unZipPath.element)
                                        }else{
                                                val zipReader = ZipFileReader(zipFile)
                                                LogUtil.log("ZipFile:"+zipReader)
                                                // Encrypted archives ask for a password; the
                                                // callback's result string starts a new thread
                                                // running FilesOpenTask, which opens the folder on
                                                // "1" and otherwise reloads the list from page 1.
                                                if (zipReader.isEncrypted()) {
                                                        // 密码解压在后台线程回调结果
                                                        PasswordDialogs.showPasswordDialog(fragment.mainActivity, zipFile, unZipPath.element) { s -> Thread(FilesOpenTask(s, fragment, unZipPath)).start() }
                                                } else {
                                                        // Extracted on a new background thread; from API 24 the
                                                        // GBK-aware unzip is used. A failure shows a toast and
                                                        // leaves the folder unopened.
                                                        fragment.unzipAndOpen(zipFile, unZipPath.element)
                                                }
                                        }
                                } else {
                                        // Without the archive on the device, a previously
                                        // extracted folder can still be opened; otherwise a "local
                                        // file does not exist" toast is shown.
                                        if (file.exists()) {
                                                fragment.openCadList(unZipPath.element)
                                        }else{
                                                ToastUtils.show("本地文件不存在!")
                                        }
                                }
                        } else {
                                // Files that are not server-side tool archives are previewed only
                                // when downloaded.
                                if (fragment.isFileDownloaded(filename.element)) {
                                        // Supported document formats open in TbsWebviewActivity
                                        // with the local path, an empty password and the
                                        // file-library title.
                                        if (FileTypeHelper.getInstance().isSupportedInput(CommonUtils.getFileExtension(data?.new_file_name 	))) {
                                                val filePreview = Intent(fragment.activity, TbsWebviewActivity::class.java)
                                                filePreview.putExtra("path", App.downDir+filename.element)
                                                filePreview.putExtra("password", "")
                                                filePreview.putExtra("title", "文件库")
                                                fragment.startActivity(filePreview)
                                        } else {
                                                // Zip results of the image-producing conversions
                                                // listed here open in ImageYuLanActivity with the
                                                // archive path.
                                                if (CommonUtils.getFileExtension(data?.new_file_name 	).toUpperCase().contains("zip".toUpperCase()) &&
                                                        (data?.handle_type=="pdf2jpg" ||
                                                                data?.handle_type=="pdf2img" ||
                                                                data?.handle_type=="pdfextractimage" ||
                                                                data?.handle_type=="extractimage" ||
                                                                data?.handle_type=="word2img" ||
                                                                data?.handle_type=="ppt2img" ||
                                                                data?.handle_type=="excel2img"
                                                                )){
                                                        val filePreview = Intent(fragment.activity, ImageYuLanActivity::class.java)
                                                        filePreview.putExtra("path", App.downDir+filename.element)
                                                        filePreview.putExtra("title", "预览图片")
                                                        filePreview.putExtra("password", "")
                                                        fragment.startActivity(filePreview)
                                                }
                                                else if (FileTypeHelper.imageExtensions.toUpperCase().contains(CommonUtils.getFileExtension(data?.new_file_name 	).toUpperCase())) {
                                                        // The image source depends on the tool: compressed
                                                        // images come from App.downDir, signed images from
                                                        // the camera directory, and every other image from
                                                        // the remote fileurl even though a local copy
                                                        // exists.
                                                        if (data?.handle_type == "imagecompress") {
                                                                fragment.showBigImage(App.downDir+filename.element)
                                                        } else if (data?.handle_type == "imagesign") {
                                                                fragment.showBigImage(CommonUtils.getCameraDirectory()+filename.element)
                                                        } else {
                                                                fragment.showBigImage(data?.fileurl)
                                                        }
                                                } else if (FileTypeHelper.videoExtensions.toUpperCase().contains(CommonUtils.getFileExtension(data?.new_file_name 	).toUpperCase())) {
                                                        // Videos go to VideoYuLanActivity with the local
                                                        // path.
                                                        val filePreview = Intent(fragment.activity, VideoYuLanActivity::class.java)
                                                        filePreview.putExtra("path", App.downDir+filename.element )
                                                        fragment.startActivity(filePreview)

                                                } else {
                                                        // Any other downloaded file type shows a "preview
                                                        // not supported" toast.
                                                        ToastUtils.show("该文件不支持预览!");
                                                }
                                        }
                                } else {

                                        // Not downloaded: only images can be shown, from the
                                        // remote URL.
                                        if (FileTypeHelper.imageExtensions.toUpperCase().contains(CommonUtils.getFileExtension(data?.new_file_name 	).toUpperCase())) {
                                                // The remote image is shown only when status is not
                                                // "5" and server is not "local"; if either holds,
                                                // the toast is shown instead.
                                                if (data?.status != "5" && data?.server != "local") {
                                                        fragment.showBigImage(data?.fileurl)
                                                } else {
                                                        ToastUtils.show("本地文件不存在!");
                                                }
                                        } else {
                                                ToastUtils.show("本地文件不存在!");
                                        }
                                }
                        }
                })
        }


}
