/*
 * Binds each file record from the server file list into a swipeable row and sends the row's taps
 * back to the owning FilesFragment. convert works out the name the file would have on local
 * storage and checks whether that copy exists. From that result it picks the size text, the share
 * icon's visibility, the thumbnail and the name handed to every click handler. The companion
 * handlers do no binding of their own: deleting, renaming, marking read, unzipping and previewing
 * are all passed to fragment methods. onItemClick picks an unzipped folder, a zip archive, an
 * in-app viewer or a toast from the record's handle_type, its extension and whether the local copy
 * exists.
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
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageFolderYulanActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageYuLanActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TbsWebviewActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.VideoYuLanActivity
import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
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
 * Rows use the item_files_list1 layout. The fragment is kept so each handler can call back into it
 * and read its activity and viewMode.
 */
class FilesListAdapter(val fragment: FilesFragment,
                            data: MutableList<FilesListBean.Data.mData>?)
    : BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(R.layout.item_files_list1, data){

    /**
     * Runs for every bound row. Because rows are recycled, each view's text, visibility, image and
     * listener is set on every call. new_file_name and createtime are read with !!, so a null
     * record or a null in either field throws here.
     */
    override fun convert(helper: BaseViewHolder?, data: FilesListBean.Data.mData?) {

        val swipeMenu= helper?.getView<SwipeMenuLayout>(R.id.item_files_list1_swipemenu)
        val delete = helper?.getView<Button>(R.id.item_files_list1_delete)
        val rename = helper?.getView<Button>(R.id.item_files_list1_gaiming)
        val name = helper?.getView<TextView>(R.id.item_files_list1_name)
        val image = helper?.getView<ImageView>(R.id.item_files_list1_image)
        val imageSize = helper?.getView<TextView>(R.id.item_files_list1_size)

        // Marks the name view selected, which a TextView needs before a marquee ellipsize will
        // scroll.
        name?.isSelected = true

        var file_name = data?.new_file_name!!
        val extension_temp=CommonUtils.getFileType(file_name)

        // For image-type names the cut is made at the first dot, so "photo.v2.jpg" becomes
        // "photo". The base-name step below then finds no dot and keeps all of it.
        if(extension_temp.contains("image")){
            file_name = file_name.substring(0,file_name.indexOf("."))
        }

        LogUtil.d("filename:$file_name")

        // The base name stops at the first dot, so "a.b.pdf" gives "a", not "a.b".
        val base_name = if(file_name.contains(".")){
            file_name.substring(0,file_name.indexOf("."))
        } else file_name

        // 本地保存的文件名：原名_id_创建时间.扩展名，本地不存在时使用原文件名
        file_name=base_name+"_"+data?.id+"_"+data?.createtime.toString()+"."+extension_temp
        // Only existence is tested. When the suffixed file is absent, every later path falls back
        // to the server's new_file_name, so the same row can show either name depending on local
        // storage.
        val fi = File(App.downDir+file_name)
        if(!fi.exists()){
            file_name=data?.new_file_name!!
        }

        // Records produced by unzipping show only their base name, without id, time or extension.
        if(data?.handle_type=="unzipfile"){
            name?.text = base_name
        }
        else{
            name?.text = file_name
        }

        // These four handle types never show the server size. A size appears only once the local
        // copy exists, read from the camera directory for imagesign and from App.downDir for the
        // rest. Otherwise the text is cleared so a recycled row does not keep an old value.
        if(data?.handle_type=="pdf2zip" || data?.handle_type=="imagecompress" || data?.handle_type=="videocompress" || data?.handle_type=="imagesign"){
            if(fragment.isFileDownloaded(file_name)){
                if(data?.handle_type=="imagesign"){
                    helper?.setText(R.id.item_files_list1_size,CommonUtils.formatFileSize(FileSizeUtil.getFileSize(CommonUtils.getCameraDirectory()+file_name)))
                }
                else{
                    helper?.setText(R.id.item_files_list1_size,CommonUtils.formatFileSize(FileSizeUtil.getFileSize(App.downDir+file_name)))
                }
            }
            else{
                helper?.setText(R.id.item_files_list1_size,"")
            }
        }
        else{
            // Every other type shows new_file_size from the record, which must not be null.
            helper?.setText(R.id.item_files_list1_size,CommonUtils.formatFileSize(data?.new_file_size!!))
        }

        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        // createtime is treated as seconds and multiplied by 1000 before formatting with the
        // minute-level pattern above, e.g. 1700000000 becomes 1700000000000.
        val d = DateFormatUtils.millis2String(data?.createtime!! * 1000,format)
        helper?.setText(R.id.item_files_list1_time,d)

        val readView=helper?.getView<View>(R.id.item_files_list1_read_view)

        // An isread of 0 shows the unread marker; any other value, including null, hides it.
        if(data?.isread==0){
            readView?.visibility= View.VISIBLE
        }
        else{
            readView?.visibility=View.GONE
        }

        // The captured file_name is the resolved local-or-server name, so deletion targets the
        // name this row actually found.
        delete?.setOnClickListener { view -> onDeleteClick(swipeMenu,fragment,data, helper, file_name, view) }

        rename?.setOnClickListener { view -> onRenameClick(swipeMenu, fragment, data, helper, view) }


        val fenxiang = helper?.getView<ImageView>(R.id.item_files_list1_fenxiang)

        // The share icon is hidden in three cases, checked in order: no local copy with status
        // "5"; no local copy for the four types whose size depends on the local file; and any
        // unzipfile record. In every other case it is shown.
        if(!fragment.isFileDownloaded(file_name) && data?.status=="5"){
            fenxiang?.visibility=View.GONE
        }
        else if(!fragment.isFileDownloaded(file_name) &&
            (data?.handle_type=="pdf2zip" ||
                    data?.handle_type=="imagecompress" ||
                    data?.handle_type=="videocompress" ||
                    data?.handle_type=="imagesign")){
            fenxiang?.visibility=View.GONE
        }
        else if(data?.handle_type=="unzipfile"){
            fenxiang?.visibility=View.GONE
        }
        else{
            fenxiang?.visibility=View.VISIBLE
        }
        fenxiang?.setOnClickListener { view-> onShareClick(fragment,file_name,data,view) }


        val layout = helper?.getView<LinearLayout>(R.id.item_files_list1_layout)
        layout?.setOnClickListener{view->  onItemClick(data,fragment,helper,file_name,extension_temp,view)}

        // The thumbnail is chosen in order. An image extension loads the local path. An image-type
        // entry that is a non-empty folder loads its first file. unzipfile uses the folder
        // drawable, and anything else gets the type icon for the fragment's viewMode. Extension
        // matching is a substring test on the uppercased list string, so case is ignored.
        val image_extension = FileTypeHelper.imageExtensions.uppercase()
        val ext=CommonUtils.getFileType(data?.new_file_name).uppercase()

        if(image_extension.contains(ext)){
            ImageLoader2.load(App.downDir+file_name,image, R.drawable.jpg)
        }
        else if(extension_temp=="image"){
            val f= File(App.downDir+file_name)
            //判断文件
            if(f.exists() && f.isDirectory){
                // File.listFiles guarantees no order, so the thumbnail is whichever entry the file
                // system returns first.
                val file_image_list= f.listFiles().toList()
                if(file_image_list.isNotEmpty()){
                    ImageLoader2.load(file_image_list.get(0),image, R.drawable.jpg)
                }
                else{
                    image?.setImageDrawable(FileTypeHelper.getInstance().getFileIcon(fragment.activity, CommonUtils.getFileType(data?.new_file_name), fragment.viewMode))
                }

            }
            else{
                image?.setImageDrawable(FileTypeHelper.getInstance().getFileIcon(fragment.activity, CommonUtils.getFileType(data?.new_file_name), fragment.viewMode))
            }
        }
        else if(data?.handle_type=="unzipfile"){
            ImageLoader2.load(R.drawable.wenjianjia,image, R.drawable.jpg)
        }
        else{
            image?.setImageDrawable(FileTypeHelper.getInstance().getFileIcon(fragment.activity, CommonUtils.getFileType(data?.new_file_name), fragment.viewMode))
        }

    }

    companion object {

        /**
         * Called back by the password dialog. It hands the entered text s1, the fragment and the
         * target folder to a ListActionRunnable and runs it on a fresh thread that is not kept,
         * which keeps the work off the calling thread. The path is passed wrapped in a
         * Ref.ObjectRef holder.
         */
        fun unzipFinished(fragment: FilesFragment, unZipPath: String, s1:String) {
            val runnable=ListActionRunnable(s1,fragment,kotlin.jvm.internal.Ref.ObjectRef<String>().apply { element = unZipPath })
            val thread=Thread(runnable)
            thread.start()
        }

        /**
         * Passes all of its arguments straight to onDeleteConfirmed; view is accepted but neither
         * method reads it.
         */
        fun onDeleteClick(swipeMenu:SwipeMenuLayout?,
                          fragment: FilesFragment,
                          data:FilesListBean.Data.mData?,
                          helper: BaseViewHolder?,
                          file_name:String,
                          view: View
        ) { //删除的方法

            onDeleteConfirmed(swipeMenu, fragment,data, helper, file_name, view)
        }

        /**
         * Sends the record id, the row's layout position and the resolved file name to the
         * fragment's delete dialog. The position is read at click time rather than bind time, so
         * it reflects shifts since binding. A null holder throws through !!.
         */
        fun onDeleteConfirmed(swipeMenu:SwipeMenuLayout?,
                                      fragment: FilesFragment,
                                      data:FilesListBean.Data.mData?,
                                      helper: BaseViewHolder?,
                                      file_name:String,
                                      view: View
        ) {
            swipeMenu?.f()
            val id  = data?.id
            val pos = helper?.layoutPosition!!
            fragment.showDeleteDialog(id, pos,file_name)
        }

        fun onRenameClick(swipeMenu:SwipeMenuLayout?,
                          fragment: FilesFragment,
                          data:FilesListBean.Data.mData?,
                          helper: BaseViewHolder?,
                          view: View
        ) { //重命名的方法
            swipeMenu?.f()
            // Rename is keyed by file_key while delete uses id. Both the key and the position must
            // be non-null because of !!.
            val key = data?.file_key!!
            val pos = helper?.layoutPosition!!
            fragment.showRenameDialog(key, pos)
        }

        /**
         * Shares the local file as a stream when it is downloaded, and otherwise the record's
         * download URL as plain text. In both cases the fragment's shareFile is then told the
         * server file name.
         */
        fun onShareClick(fragment: FilesFragment,
                         file_name:String,
                         data: FilesListBean.Data.mData?,
                         view: View
        ) {

            val isDown = fragment.isFileDownloaded(file_name)
            if (isDown) {

                val upper = FileTypeHelper.imageExtensions.uppercase()
                val uppercase3 =CommonUtils.getFileType(data?.new_file_name).uppercase()
                var picPath: String
                // Image files may sit in App.downDir or in the camera directory, where convert
                // also looks for imagesign output. The camera path is used when the download path
                // is missing.
                if (upper.contains(uppercase3)) {
                    picPath=App.downDir + file_name
                    if(!File(picPath).exists()){
                        picPath=CommonUtils.getCameraDirectory() + file_name
                    }

                } else {
                    picPath=App.downDir + file_name
                }

                val intent = Intent("android.intent.action.SEND")
                val p=fragment.activity!!.packageManager
                val packagename=p.getPackageInfo(fragment.activity!!.packageName,0).packageName
                val uri: Uri = if (Build.VERSION.SDK_INT >= 24) {
                    FileProvider.getUriForFile(fragment.activity!!, "$packagename.fileprovider", File(picPath))
                } else {
                    Uri.fromFile(File(picPath))
                }
                intent.putExtra("android.intent.extra.STREAM", uri)
                // The MIME type is looked up from new_file_name, not from the resolved local name.
                intent.type=FileTypeHelper.getInstance().getMimeType(data?.new_file_name)
                fragment.startActivity(Intent.createChooser(intent, "分享" + file_name + "到"))
                fragment.shareFile(data?.new_file_name!!)
            } else {
                // downloadurl may be null; it goes into the text extra as it is.
                val downloadUrl:String?=data?.downloadurl

                val intent = Intent("android.intent.action.SEND")
                intent.putExtra("android.intent.extra.TEXT", downloadUrl)
                intent.type="text/plain"
                fragment.startActivity(Intent.createChooser(intent, "分享到"))
                fragment.shareFile(data?.new_file_name!!)
            }
        }

        fun onItemClick(data: FilesListBean.Data.mData?,
                        fragment: FilesFragment,
                        helper: BaseViewHolder?,
                        file_name:String,
                        extension_temp:String,
                        view: View
        ){
            // Marking as read is requested first, whatever happens when the file is opened.
            if(data?.isread==0){
                fragment.markAsRead(data?.file_key,helper?.layoutPosition!!)
            }
            // An unzipfile record opens its extracted folder under App.downZipDir, named by
            // new_file_name up to the first dot. If that folder is gone, control falls through to
            // the checks below.
            if(data?.handle_type=="unzipfile"){
                val unZipPath=App.downZipDir+data?.new_file_name!!.substringBefore(".")
                LogUtil.d("unZipPathunZipPath:$unZipPath")
                LogUtil.d("unZipPath111："+unZipPath)
                if(File(unZipPath).exists()){
                    fragment.openUnzipList(unZipPath)
                    return
                }
            }

            val fuppercase = FileTypeHelper.zipExtensions.uppercase()
            val uppercase2 = CommonUtils.getFileType(data?.new_file_name).uppercase()
            if(fuppercase.contains(uppercase2) && FileTypeHelper.getInstance().isServerSideTool(data?.handle_type)){ //如果是压缩文件
                // Archives from server-side tools extract to App.downZipDir plus the resolved name
                // up to its first dot, e.g. "out_7_1700000000.zip" gives downZipDir +
                // "out_7_1700000000".
                val unZipPath = App.downZipDir + file_name.substringBefore(".")
                LogUtil.d("unZipPath2222："+unZipPath)
                val zipFile = File(unZipPath)

                val download_zip = App.downDir+file_name
                val downZip=File(download_zip)

                // An existing extraction folder is opened in both branches. Only a downloaded
                // archive with no folder yet is extracted; an encrypted one first asks for a
                // password, and the dialog then calls unzipFinished.
                val isDownload=fragment.isFileDownloaded(file_name)
                if(isDownload){
                    //如果解压文件夹已建立
                    if(zipFile.exists()){
                        fragment.openCadList(unZipPath)
                    }
                    else{
                        val zipFile1 = ZipFileReader(downZip)
                        LogUtil.d("ZipFile:$zipFile1")
                        //如果有密码
                        if(zipFile1.isEncrypted()){
                            PasswordDialogs.showPasswordDialog(fragment.getMainActivity(),downZip, unZipPath
                            ) { s1 -> unzipFinished(fragment, unZipPath, s1) }
                        }
                        else{
                            //如果没有密码
                            // Extracted on a new background thread; failures end in a toast.
                            fragment.unzipAndOpen(downZip, unZipPath)
                        }
                    }
                }
                else{
                    if(zipFile.exists()){
                        fragment.openCadList(unZipPath)
                    }
                    else{
                        ToastUtils.show("本地文件不存在!")
                    }
                }

                // Zip handling always returns here, so archives from server-side tools never reach
                // the viewers below.
                return
            }

            if(fragment.isFileDownloaded(file_name)){ //如果文件已经下载到本地则直接打开
                // Downloaded files go to the first viewer that matches, in this order:
                // WebView-supported types, zip archives from image-producing handle types as a
                // gallery, single images, videos, and image-type folders. Anything else gets a
                // "not supported" toast.
                if(FileTypeHelper.getInstance().isSupportedInput(CommonUtils.getFileType(data?.new_file_name))) {
                    //如果文件格式支持浏览器WebView显示则显示
                    val intent = Intent(fragment.activity, TbsWebviewActivity::class.java)
                    intent.putExtra("path", App.downDir + file_name)
                    intent.putExtra("password","")
                    intent.putExtra("title", "文件库")
                    fragment.startActivity(intent)
                }
                else{
                    val upper = CommonUtils.getFileType(data?.new_file_name).uppercase()
                    val uppercase2="zip".uppercase()
                    // The test is a substring match against "ZIP", so any type string containing
                    // ZIP passes.
                    if(upper.contains(uppercase2) &&
                        (data?.handle_type=="pdf2jpg" ||
                                data?.handle_type=="pdf2img" ||
                                data?.handle_type=="pdfextractimage" ||
                                data?.handle_type=="extractimage" ||
                                data?.handle_type=="word2img"||
                                data?.handle_type=="ppt2img"||
                                data?.handle_type=="excel2img")
                    ){

                        val intent = Intent(fragment.activity, ImageYuLanActivity::class.java)
                        intent.putExtra("path",App.downDir + file_name)
                        intent.putExtra("title", "预览图片")
                        intent.putExtra("password", "")
                        fragment.startActivity(intent)
                    }
                    else{

                        val uppercase1 = FileTypeHelper.imageExtensions.uppercase()
                        val uppercase3=CommonUtils.getFileType(data?.new_file_name).uppercase()

                        if(uppercase1.contains(uppercase3)){

                            // imagecompress and imagesign show their local result, from downDir
                            // and the camera directory respectively, matching the size lookup in
                            // convert. Other images show the server fileurl even when a local copy
                            // exists.
                            if(data?.handle_type == "imagecompress"){
                                fragment.showBigImage(App.downDir+file_name)
                            }
                            else if(data?.handle_type == "imagesign"){
                                fragment.showBigImage(CommonUtils.getCameraDirectory()+file_name)
                            }
                            else{
                                fragment.showBigImage(data?.fileurl)
                            }
                        }
                        else{
                            val uppercase_video = FileTypeHelper.videoExtensions.uppercase()
                            val uppercase_new_file_name=CommonUtils.getFileType(data?.new_file_name).uppercase()

                            if(uppercase_video.contains(uppercase_new_file_name)){
                                val intent = Intent(fragment.activity, VideoYuLanActivity::class.java)
                                intent.putExtra("path", App.downDir + file_name)
                                fragment.startActivity(intent)
                            }
                            else{
                                if(extension_temp=="image"){

                                    val intent = Intent(fragment.activity, ImageFolderYulanActivity::class.java)
                                    intent.putExtra("path",App.downDir + file_name)
                                    intent.putExtra("title", "预览图片")
                                    intent.putExtra("password", "")
                                    fragment.startActivity(intent)
                                }
                                else{
                                    ToastUtils.show("该文件不支持预览!")
                                }
                            }

                        }

                    }
                }

            }
            else{
                // Without a local copy, only images can be previewed, from fileurl. Records with
                // status "5" or server "local" get the missing-file toast instead, as do all
                // non-image files.
                val upper1 = FileTypeHelper.imageExtensions.uppercase()
                val uppercase4 =CommonUtils.getFileType(data?.new_file_name).uppercase()
                if(upper1.contains(uppercase4)){
                    if(data?.status=="5"||data?.server=="local"){
                        ToastUtils.show("本地文件不存在!")
                    }
                    else{
                        fragment.showBigImage(data?.fileurl)
                    }
                }
                else{
                    ToastUtils.show("本地文件不存在!")
                }

            }

        }

    }

}
