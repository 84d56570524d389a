/*
 * Binds file records from the file-list fragment into swipeable rows and routes taps on them.
 * convert builds each row's local file name from the base name, id and creation time, and falls
 * back to the server name when no such file is in the download directory. It then fills the name,
 * time, size, unread marker, share icon and thumbnail. It wires delete, rename, share and row
 * clicks to the companion functions, which call back into the fragment for dialogs, download
 * checks, unzipping and previews. Each listener gets the same filename holder that convert filled,
 * so every action uses the name chosen at bind time.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageYuLanActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TbsWebviewActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.VideoYuLanActivity
import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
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
 * Rows are inflated from item_files_list1, and the fragment is kept so that every row action can
 * call back into it.
 */
internal class FilesLinearAdapter(private val fragment: FilesFragment, list: List<FilesListBean.Data.mData>) : BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(R.layout.item_files_list1, list) {
/**
 * These functions take the fragment, record and holder as parameters instead of reading adapter
 * state, so each listener created in convert passes exactly the row values it captured.
 */
companion object{

    /**
     * 删除
     */
    private fun onDeleteClick(
        cehuaView: Ref.ObjectRef<SwipeMenuLayout?>,
        fragment: FilesFragment,
        data: FilesListBean.Data.mData?,
        holder: BaseViewHolder?,
        filename: Ref.ObjectRef<String>,
        view: View
    ) {
        cehuaView.element?.f()
        // layoutPosition is read when the click happens, not at bind time, so it follows the row
        // after earlier removals; a null holder throws here because of !!.
        fragment.showDeleteDialog(data?.id, holder?.layoutPosition!!, filename.element)
    }

    /**
     * 改名
     */
    private fun onRenameClick(
        cehuaView: Ref.ObjectRef<SwipeMenuLayout?>, fragment: FilesFragment, data: FilesListBean.Data.mData?, holder: BaseViewHolder?,
        view: View
    ) {
        cehuaView.element?.f()
        // Both file_key and layoutPosition are force-unwrapped, so a record without a key throws
        // instead of opening the dialog.
        fragment.showRenameDialog(data?.file_key!!, holder?.layoutPosition!!)
    }

    /**
     * 分享
     */
    private fun onShareClick(
        fragment: FilesFragment, filename: Ref.ObjectRef<String>, data: FilesListBean.Data.mData?,
        view: View
    ) {
        // A downloaded file is shared as a stream, while a file that is not downloaded only shares
        // its download URL as plain text.
        if (fragment.isFileDownloaded(filename.element)) {
            var path: String
            // Both strings are uppercased and the extension is searched as a substring of
            // imageExtensions. Images missing from downDir are then looked up in the camera
            // directory under the same name.
            if (FileTypeHelper.imageExtensions.toUpperCase().contains(CommonUtils.getFileExtension(data?.new_file_name).toUpperCase())) {
                path = App.downDir + filename.element
                val file = File(path)
                if (!file.exists()) {
                    path = CommonUtils.getCameraDirectory() + filename.element
                }
            } else {
                path = App.downDir + filename.element
            }
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            val packageManager = fragment.activity!!.packageManager
            // The authority is the app's own package name plus ".fileprovider", so
            // "com.example.app" gives "com.example.app.fileprovider", which has to match a
            // FileProvider declared for the app.
            val info = packageManager.getPackageInfo(fragment.activity!!.packageName, 0)
            val authority = info.packageName
            var contentUri: Uri? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentUri = FileProvider.getUriForFile(
                    fragment.activity!!,
                    "$authority.fileprovider", File(path)
                )
            } else {
                contentUri = Uri.fromFile(File(path))
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
            // The MIME type comes from the server name new_file_name, not from the local name that
            // may carry the id and time.
            shareIntent.type = FileTypeHelper.getInstance().getMimeType(data?.new_file_name)
            fragment.startActivity(Intent.createChooser(shareIntent, "分享" + filename.element + "到"))
            // shareFile is called as soon as the chooser is started, whether or not a target is
            // picked.
            fragment.shareFile(data?.new_file_name!!)

        } else {
            // If downloadurl is null the text extra is null and the chooser still opens.
            val url = data?.downloadurl
            val sendIntent = Intent(Intent.ACTION_SEND)
            sendIntent.putExtra(Intent.EXTRA_TEXT, url)
            sendIntent.type = "text/plain"
            fragment.startActivity(Intent.createChooser(sendIntent, "分享到"))
            fragment.shareFile(data?.new_file_name!!)

        }
    }

    /**
     * item点击
     */
    fun onItemClick(
        data: FilesListBean.Data.mData?,
        fragment: FilesFragment,
        holder: BaseViewHolder?,
        filename: Ref.ObjectRef<String>,
        view: View
    ) {
        // The record is marked read before any branch can return, so even a click that ends in a
        // toast clears the unread marker.
        if (data?.isread == 0) {
            fragment.markAsRead(data?.file_key, holder?.layoutPosition!!)
        }
        // An extracted folder is named after new_file_name up to its first dot. If that folder is
        // missing, the code goes on to the checks below instead of returning.
        if (data?.handle_type == "unzipfile") {
            val unZipPath = (App.downZipDir + data?.new_file_name!!.substringBefore("."))
            LogUtil.log("unZipPathunZipPath:$unZipPath")
            LogUtil.log("unZipPath111：$unZipPath")
            if (File(unZipPath).exists()) {
                fragment.openUnzipList(unZipPath)
                return
            }
        }
        // Server-side zip results are handled entirely in this branch, which always returns at its
        // end.
        if (FileTypeHelper.zipExtensions.toUpperCase().contains(CommonUtils.getFileExtension(data?.new_file_name).toUpperCase()) && FileTypeHelper.getInstance().isServerSideTool(data?.handle_type)) {
            val unzipPath = Ref.ObjectRef<String>()
            // The local name is used here, so "out.zip" stored as "out_7_100.zip" gives the folder
            // downZipDir + "out_7_100".
            unzipPath.element = (App.downZipDir + filename.element.substringBefore("."))
            val unZipFile = File(unzipPath.element)
            val zipFilePath = App.downDir + filename.element

            if (fragment.isFileDownloaded(filename.element)) {
                // An already extracted folder is opened again instead of extracting a second time.
                if (unZipFile.exists()) {
                    fragment.openCadList(unzipPath.element)
                } else {
                    val zipFile = File(zipFilePath)
                    // The encryption check reads the downloaded archive in downDir, which the
                    // isFileDownloaded check above requires to be present.
                    val fileReader = ZipFileReader(zipFile)
                    LogUtil.log("ZipFile:$fileReader")
                    // Encrypted archives are extracted on a background thread once a password is
                    // entered. Unencrypted ones below are extracted on a new background thread.
                    if (fileReader.isEncrypted()) {
                        // 输入密码后在后台线程解压
                        PasswordDialogs.showPasswordDialog(fragment.mainActivity, zipFile, unzipPath.element) { password ->
                            startUnzipTask(fragment, unzipPath, password)
                        }

                    } else {
                        // From API 24, archive names are decoded with unzipGbk. A failure only
                        // shows a toast. Below 24, unzipFile is used.
                        fragment.unzipAndOpen(zipFile, unzipPath.element)


                    }
                }
            } else {
                // Even without the archive, a folder left by an earlier extraction can still be
                // opened.
                if (unZipFile.exists()) {
                    fragment.openCadList(unzipPath.element)
                } else {
                    ToastUtils.show("本地文件不存在!")
                }
            }
            return
        }

        if (fragment.isFileDownloaded(filename.element)) {
            // Extensions accepted by isSupportedInput open in TbsWebviewActivity with an empty
            // password.
            if (FileTypeHelper.getInstance().isSupportedInput(CommonUtils.getFileExtension(data?.new_file_name))) {
                val intent = Intent(fragment.activity, TbsWebviewActivity::class.java)
                intent.putExtra("path", App.downDir + filename.element)
                intent.putExtra("password", "")
                intent.putExtra("title", "文件库")
                fragment.startActivity(intent)
                return
            } else if ("zip".toUpperCase().contains(CommonUtils.getFileExtension(data?.new_file_name).toUpperCase()) && (data?.handle_type == "pdf2jpg" || data?.handle_type == "pdf2img" || data?.handle_type == "pdfextractimage" || data?.handle_type == "extractimage" || data?.handle_type == "word2img" || data?.handle_type == "ppt2img" || data?.handle_type == "excel2img")) {

                // Tools that turn pages or documents into images deliver a zip, which is opened in
                // the image preview instead of being unzipped.
                val intent = Intent(fragment.activity, ImageYuLanActivity::class.java)
                intent.putExtra("path", App.downDir + filename.element)
                intent.putExtra("title", "预览图片")
                intent.putExtra("password", "")
                fragment.startActivity(intent)
                return
            } else if (FileTypeHelper.imageExtensions.toUpperCase().contains(CommonUtils.getFileExtension(data?.new_file_name).toUpperCase())) {
                // The image source depends on handle_type. Compressed images are read from downDir
                // and signed ones from the camera directory, while any other image is loaded from
                // its remote fileurl.
                if (data?.handle_type == "imagecompress") {
                    fragment.showBigImage(App.downDir + filename.element)
                } else if (data?.handle_type == "imagesign") {
                    fragment.showBigImage(CommonUtils.getCameraDirectory() + filename.element)
                } else {
                    fragment.showBigImage(data?.fileurl)
                }
            } else if (FileTypeHelper.videoExtensions.toUpperCase().contains(CommonUtils.getFileExtension(data?.new_file_name).toUpperCase())) {
                // Videos are passed by their downDir path; this branch and the image branch above
                // do not return early, but nothing follows them.
                val intent = Intent(fragment.activity, VideoYuLanActivity::class.java)
                intent.putExtra("path", App.downDir + filename.element)
                fragment.startActivity(intent)
            } else {
                ToastUtils.show("该文件不支持预览!")
                return
            }
        } else {
            if (FileTypeHelper.imageExtensions.toUpperCase().contains(CommonUtils.getFileExtension(data?.new_file_name).toUpperCase())) {
                // Images that are not downloaded and have status "5" or server "local" only get a
                // toast, while other images are still shown from fileurl.
                if (data?.status == "5" || data?.server == "local") {
                    ToastUtils.show("本地文件不存在!")
                    return
                } else {
                    fragment.showBigImage(data?.fileurl)
                }
            } else {
                ToastUtils.show("本地文件不存在!")
                return
            }
        }
    }

    /**
     * The path is read from the holder once, and the thread is started without being kept, so
     * nothing waits for it or cancels it.
     */
    private fun startUnzipTask(fragment: FilesFragment, unZipPath: Ref.ObjectRef<String>, password: String) {
        val task = UnzipResultRunnable(password, fragment, unZipPath.element)
        val thread = Thread(task)
        thread.start()
    }




}

    /**
     * Runs on every bind and creates new listeners each time, so recycled views always act on the
     * record they currently show.
     */
    override fun convert(holder: BaseViewHolder?, data: FilesListBean.Data.mData?) {
        val cehuaView = Ref.ObjectRef<SwipeMenuLayout?>()
        cehuaView.element = holder?.getView<SwipeMenuLayout>(R.id.item_files_list1_swipemenu)
        val delete = holder?.getView<Button>(R.id.item_files_list1_delete)
        val gaiming = holder?.getView<Button>(R.id.item_files_list1_gaiming)
        val name = holder?.getView<TextView>(R.id.item_files_list1_name)
        val image = holder?.getView<ImageView>(R.id.item_files_list1_image)
        name?.isSelected = true

        val filename = Ref.ObjectRef<String>()
        // new_file_name is force-unwrapped, so a record without a name throws during binding.
        filename.element = data?.new_file_name!!

        // Only the text before the first "." is kept, so "a.b.pdf" gives "a". A name with no "."
        // is kept whole.
        val n = filename.element.substringBefore(".")
        val type = CommonUtils.getFileExtension(filename.element)
        // For "report.v2.pdf" with id 12 and createtime 100, n is "report". If getFileExtension
        // gives "pdf", the candidate is "report_12_100.pdf".
        filename.element = n + "_" + data?.id + "_" + data?.createtime + "." + type
        val gongxiangFile = File(App.downDir + filename.element)
        // Only downDir is checked, so the composed name is kept only when that exact file exists
        // there.
        if (!gongxiangFile.exists()) {
            //云端后缀
            filename.element = data?.new_file_name!!
        }

        // Extracted-archive rows show only the base name, without extension, id or time.
        if (data?.handle_type == "unzipfile"){
            name?.text = n
        } else{
            name?.text = filename.element
        }

        // createtime is in seconds and is multiplied by 1000 for milliseconds, so 90 becomes
        // 90000. A null createtime throws.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val time = DateFormatUtils.millis2String(
            data?.createtime!! * 1000,
            simpleDateFormat
        )
        holder?.setText(R.id.item_files_list1_time, time)
        // For these types, the size is read from the local file, under the name chosen above.
        // It stays blank until the file is downloaded.
        if (data?.handle_type == "pdf2zip" || data?.handle_type == "imagecompress" || data?.handle_type == "videocompress" || data?.handle_type == "imagesign") {
            // For these four types the server size is not shown. Signed images are measured in the
            // camera directory and the other types in downDir.
            if (fragment.isFileDownloaded(filename.element)) {
                if (data?.handle_type == "imagesign") {
                    holder?.setText(R.id.item_files_list1_size, CommonUtils.formatFileSize(
                        FileSizeUtil.getFileSize(
                            CommonUtils.getCameraDirectory() +
                                    filename.element
                        )
                    ))
                } else {
                    holder?.setText(R.id.item_files_list1_size, CommonUtils.formatFileSize(
                        FileSizeUtil.getFileSize(
                            App.downDir +
                                    filename.element
                        )
                    ))
                }

            } else {
                holder?.setText(R.id.item_files_list1_size, "")
            }
        } else {
            // Other types show the size reported by the server, which is force-unwrapped.
            holder?.setText(
                R.id.item_files_list1_size,
                CommonUtils.formatFileSize(data?.new_file_size!!)
            )
        }

        //是否已读
        val view = holder?.getView<View>(R.id.item_files_list1_read_view)
        // Only isread equal to 0 shows the marker; any other value, null included, hides it.
        if (data?.isread == 0) {
            view?.setVisibility(View.VISIBLE)
        } else {
            view?.setVisibility(View.GONE);
        }

        //删除
        delete?.setOnClickListener(View.OnClickListener { view -> onDeleteClick(cehuaView, fragment, data, holder, filename, view) })
        //改名
        gaiming?.setOnClickListener(View.OnClickListener { view -> onRenameClick(cehuaView, fragment, data, holder, view) })
        //分享
        val fenxiang = holder?.getView<ImageView>(R.id.item_files_list1_fenxiang)
        // The share icon is hidden in three cases: when the file is not downloaded and status is
        // "5", when one of the four locally measured types is not downloaded, and for every
        // "unzipfile" row.
        if (!fragment.isFileDownloaded(filename.element) && data?.status == "5") {
            fenxiang?.visibility = View.GONE
        } else if ((!fragment.isFileDownloaded(filename.element) && (data?.handle_type == "pdf2zip" || data?.handle_type == "imagecompress" || data?.handle_type == "videocompress" || data?.handle_type == "imagesign")) || data?.handle_type == "unzipfile"
        ) {
            //没下载下来的和解压出的不能分享
            fenxiang?.visibility = View.GONE
        } else {
            fenxiang?.visibility = View.VISIBLE
        }
        // The listener is attached even when the icon is hidden; a GONE view gets no clicks.
        fenxiang?.setOnClickListener(View.OnClickListener { view -> onShareClick(fragment, filename, data, view) })
        //整个view的点击
        val itemView = holder?.getView<LinearLayout>(R.id.item_files_list1_layout)
        itemView?.setOnClickListener(View.OnClickListener { view ->
            onItemClick(
                data,
                fragment,
                holder,
                filename,
                view
            )
        })

        // Image rows load their thumbnail from the local downDir name, with the jpg drawable as
        // the placeholder.
        if (FileTypeHelper.imageExtensions.toUpperCase()
                .contains(CommonUtils.getFileExtension(data?.new_file_name).toUpperCase())
        ) {
            ImageLoader2.load(
                App.downDir + filename.element,
                image, R.drawable.jpg
            )

            //判定是否为文件夹
        } else if (data?.handle_type == "") {
            ImageLoader2.load(
                R.drawable.wenjianjia, image,
                R.drawable.jpg
            )
        } else {
            // All other files get an icon chosen from their extension and the fragment's current
            // viewMode.
            image?.setImageDrawable(
                FileTypeHelper.getInstance().getFileIcon(
                    fragment.activity,
                    CommonUtils.getFileExtension(data?.new_file_name),
                    fragment.viewMode
                )
            )
        }
    }
}
