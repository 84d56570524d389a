/*
 * Lets the user pick files for a conversion, merge, pack or unzip tool, then sends the choice to
 * the activity that does the work. scanFiles runs disk scans on a pool thread that fill shared
 * bean lists and post messages to resultHandler. On the main thread the handler sorts the beans
 * into per-source lists and merges them into allFiles. On message 3 it also fills the tab labels
 * and the visible list. Tabs, type chips and the search box re-filter through filterByKeyword and
 * showFileList. Single files go through startConvert, while server calls refresh counters and the
 * member quota that gates multi-file work.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.FilePwdBean
import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.example.yinleme.zhuanzhuandashi.bean.TitleSelectBean
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.google.gson.Gson
import com.tencent.smtt.sdk.a
import java.io.File
import java.util.Collections
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.ActivityPresenter
import unnamed.Analytics
import unnamed.ApiClient
import unnamed.CommonUtils
import unnamed.DensityUtils
import unnamed.DrawableRes
import unnamed.FilesChangedEvent
import unnamed.FileSizeUtil
import unnamed.FileTypeHelper
import unnamed.LogUtil
import unnamed.PermissionManager
import unnamed.ThreadPoolManager
import unnamed.ToastUtils
import unnamed.VideoFileUtils
import unnamed.MainScheduler
import unnamed.IoScheduler
import unnamed.X5DownloadListener

class FileListActivity : BaseActivity<ActivityPresenter>() {

    override fun createPresenter(): ActivityPresenter {
        return ActivityPresenter()
    }

    // 读取PDF以校验密码并记录页数
    private fun loadPdfPageCount(finPath: String, password: String?, bean: FileInForBean) {
        // password?.toByteArray() passes null through when no password is given. If the
        // constructor throws, the exception leaves this method before close() is reached. Callers
        // catch it and look for "password" in its message to decide whether to open
        // showPasswordDialog.
        val reader = com.itextpdf.text.pdf.PdfReader(finPath, password?.toByteArray())
        // -1 marks a page count that is not known yet, so only the first successful open stores
        // one; a bean already holding 12 keeps 12 when read again. pdfsplit in startConvert and in
        // the password dialog relies on this number to refuse files with fewer than two pages.
        if (bean.number == -1) {
            bean.number = reader.numberOfPages
        }
        reader.close()
    }

    // The names the list adapters (GridFileListAdapter(B), FileListAdapter(B)) call the members
    // above and below by, each kept where a file uses it many times; the rarer names are mended
    // at their calls.
    fun getToolTitle() = pageTitle
    fun getTitleName() = pageTitle
    fun getOperation() = convertType
    fun getToolType() = convertType
    fun getType() = convertType
    fun getMaxSelectCount() = selectLimit
    fun getMaxCount() = selectLimit
    fun getMaxSelectable() = selectLimit
    fun getVipLimit() = memberQuota
    fun getRemainingCount() = memberQuota
    fun getMemberLimit() = memberQuota
    fun isBatchMode() = batchMode
    fun isBatchConvert() = batchMode
    val isMultiSelect get() = batchMode
    val isEditMode get() = isFileMerge
    fun getSelectedCount() = countSelected()
    fun hasSameName(name: String) = isFileSelected(name)
    /**
     * The !! operators throw NullPointerException for a null path or bean before any file is
     * opened. prepareFile behaves the same, and parsePdf and saveRecord do so for a null path.
     */
    fun validateFile(path: String?, pwd: String?, bean: FileInForBean?) = loadPdfPageCount(path!!, pwd, bean!!)
    fun parsePdf(path: String?, pwd: String?, bean: FileInForBean) = loadPdfPageCount(path!!, pwd, bean)
    fun prepareFile(path: String?, pwd: String?, bean: FileInForBean?) = loadPdfPageCount(path!!, pwd, bean!!)
    companion object {
        // Takes the activity explicitly because the companion has no instance of its own; it runs
        // the same PDF probe as the aliases above.
        fun saveRecord(activity: FileListActivity, path: String?, pwd: String?, bean: FileInForBean) =
            activity.loadPdfPageCount(path!!, pwd, bean)
    }

    /**
     * Each dialog is created on first use and kept. Every later show call reuses the same
     * AlertDialog and installs its layout and listeners again.
     */
    private var pwdDialog: AlertDialog? = null
    private var noPwdDialog: AlertDialog? = null
    private var nofileHintDialog: AlertDialog? = null
    private var compressDialog: AlertDialog? = null
    /**
     * Eye-toggle state for the password dialog. It starts false, so the first tap on the eye shows
     * the password as plain text and sets it to true; the next tap masks it again. Being a field,
     * the state carries over to the next time the dialog opens.
     */
    private var passwordHidden = false
    /**
     * The eye icon's bitmap, decoded again on every toggle and recycled by the password dialog's
     * dismiss listener.
     */
    private var eyeBitmap: Bitmap? = null
    private var eyeDrawable: BitmapDrawable? = null
    /**
     * From the "isMerge" extra. It matters only after a password is accepted: the file then goes
     * to PdfMergeActivity or back to the caller instead of to a conversion screen.
     */
    var isMerge = false
    /**
     * From the "isFrish" extra. When true, a finished selection starts MergeFileActivity or
     * PdfMergeActivity. When false, the selection returns to the caller through setResult.
     */
    var createNewFile = false
    /**
     * Merge mode from the "isFileMerge" extra. The bottom button submits the ticked paths as a
     * JSON array of strings, the bar reads 去合并 and the ad block is hidden.
     */
    var isFileMerge =false
    /**
     * Set in onCreate from FileTypeHelper.isConvertTool(pageTitle). It shows the bottom bar, hides
     * the ad and lets the bottom button send several files to PiLiangActivity.
     */
    var batchMode = false

    /**
     * Raw scan output. The synchronized lists are filled on the pool thread in scanFiles, then
     * read and cleared on the main thread by resultHandler. pwdBeans feeds messages 1 and 3,
     * fileBeans feeds message 2 and externalBeans feeds message 4.
     */
    var pwdBeans: MutableList<FilePwdBean> = Collections.synchronizedList(mutableListOf())
    var fileBeans: MutableList<FilePwdBean> = Collections.synchronizedList(mutableListOf())
    private var scanResults = mutableListOf<FilePwdBean>()
    var externalBeans: MutableList<FilePwdBean> = Collections.synchronizedList(mutableListOf())
    /**
     * Read by messages 5 and 6 of resultHandler and emptied after each.
     */
    var qqScanBeans = mutableListOf<FilePwdBean>()
    var weixin3Beans = mutableListOf<FilePwdBean>()

    /**
     * Per-source buckets the handler rebuilds: wechatFiles on message 1, otherFiles on 2,
     * externalOtherFiles on 4, qqScanFiles on 5 and weixinScanFiles on 6. Each message clears its
     * own bucket first, so a rescan replaces that bucket instead of adding to it.
     */
    private var cacheFiles = mutableListOf<FileInForBean>()
    var wechatFiles = mutableListOf<FileInForBean>()
    var otherFiles = mutableListOf<FileInForBean>()
    private var pendingFiles= mutableListOf<FileInForBean>()
    var externalOtherFiles = mutableListOf<FileInForBean>()
    var qqScanFiles= mutableListOf<FileInForBean>()
    var weixinScanFiles = mutableListOf<FileInForBean>()

    /**
     * The list on screen. showFileList and message 3 replace it, and tab and chip taps reset it.
     * Select-all, isFileSelected, countSelected outside filepack and the bottom button all read
     * it.
     */
    var currentFiles = mutableListOf<FileInForBean>()
    /**
     * Tab sources: weixinFiles backs the 微信 tab, qqFiles the QQ tab and dingtalkFiles typeIndex 4.
     * allFiles backs 全部 and the image, video and file tabs. Messages 2 and 4 append to
     * weixinFiles, qqFiles, appFiles and dingtalkFiles without clearing them. Message 3 compares
     * lowercased paths before adding and rebuilds allFiles from all buckets.
     */
    var weixinFiles = mutableListOf<FileInForBean>()
    var qqFiles = mutableListOf<FileInForBean>()
    var appFiles = mutableListOf<FileInForBean>()
    var dingtalkFiles = mutableListOf<FileInForBean>()
    var allFiles = mutableListOf<FileInForBean>()

    private var pendingList = mutableListOf<Any>()

    /**
     * mainAdapter drives the one-column list activity_file_list_rv. gridAdapter drives the
     * three-column grid activity_file_list_rv1, used when suffixRule is the image or video rule.
     * Each is created the first time message 3 or showFileList needs it, and later lists are
     * handed to its J call.
     */
    var mainAdapter: BaseQuickAdapter<FileInForBean, BaseViewHolder>? = null
    var gridAdapter: BaseQuickAdapter<FileInForBean, BaseViewHolder>? = null

    /**
     * Which source the current tab filters: 1 allFiles, 2 weixinFiles, 3 qqFiles, 4 dingtalkFiles,
     * and 5, 6 or 7 allFiles under the image, video or document rule. Message 3, the chip click
     * and the search watcher all branch on it to pick what to show again.
     */
    var typeIndex = 1
    /**
     * Tool code from the "type" extra. It selects the extension set for the scans and count
     * helpers and the destination in startConvert. The value "filepack" also turns on the image,
     * video and file tabs and packing from allFiles.
     */
    var convertType = ""
    /**
     * -1 until checkMemberQuota receives the server's count.
     */
    var memberQuota = -1
    /**
     * Set in onDestroy. A scan still running can post after onDestroy has removed the queued
     * messages; this flag makes handleMessage drop such late results instead of touching views.
     */
    private var destroyed = false

    /**
     * Built with the no-argument Handler constructor while the activity is created on the main
     * thread, so messages run on the main looper where the view calls below are allowed. msg.what
     * names the bean list that a scan filled.
     */
    val resultHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (destroyed) return
            when(msg.what){
                // Message 1 turns pwdBeans into wechatFiles, keeps each bean's password flag,
                // stores the result as JSON under "weixinList" and empties pwdBeans. Message 3
                // reads the same pwdBeans, so whichever of the two runs first consumes the beans.
                1->{
                    wechatFiles.clear()
                    for ((i, bean) in pwdBeans.withIndex()) {
                        // Files that report a size of 0 or less are left out; every case opens
                        // with the same test.
                        if (FileSizeUtil.getFileSize(bean.file.absolutePath) > 0) {
                            val fileInForBean = FileInForBean()
                            fileInForBean.name = bean.file.name
                            fileInForBean.path = bean.file.absolutePath
                            fileInForBean.time = bean.file.lastModified()
                            fileInForBean.size = FileSizeUtil.getFileSize(bean.file.absolutePath)
                            fileInForBean.setIspwd(bean.isPwd)

                            fileInForBean.origin = "微信"
                            wechatFiles.add(fileInForBean)
                        }

                    }
                    // The bucket is saved with Gson under a prefs key before pwdBeans is cleared.
                    // Messages 5 and 6 do the same under their own keys.
                    val weixinJson = Gson().toJson(wechatFiles)
                    prefs.putString("weixinList", weixinJson)
                    pwdBeans.clear()
                }
                // Message 2 sorts the downScanTask results by path, lowercasing both the path and
                // each marker, so case does not matter. A path with the first marker goes to
                // appFiles tagged 本App. A path with neither micromsg/download nor download/weixin
                // goes to qqFiles for the qqfile_recv marker, to dingtalkFiles for dingtalk, and
                // otherwise to otherFiles unless its name contains .txt. Every remaining path goes
                // to weixinFiles tagged 微信.
                2->{
                    otherFiles.clear()
                    for ((i, bean) in fileBeans.withIndex()) {
                        if (FileSizeUtil.getFileSize(bean.file.absolutePath) > 0) {
                            val fileInForBean = FileInForBean()
                            fileInForBean.name = bean.file.name
                            fileInForBean.path = bean.file.absolutePath
                            fileInForBean.time = bean.file.lastModified()
                            fileInForBean.size = FileSizeUtil.getFileSize(bean.file.absolutePath)
                            // Example: /sdcard/Documents/notes.txt matches none of the markers,
                            // reaches the last inner branch and is dropped because of its .txt
                            // name.
                            if (bean.file.absolutePath
                                    .lowercase()
                                    .contains("zhuanzhuandashi/down".lowercase())
                            ) {
                                fileInForBean.origin = "本App"
                                appFiles.add(fileInForBean)
                            } else if (!bean.file.absolutePath
                                    .lowercase()
                                    .contains("micromsg/download".lowercase()) && !bean.file.absolutePath.lowercase()
                                    .contains("download/weixin".lowercase())
                            ) {
                                if (bean.file.absolutePath
                                        .lowercase()
                                        .contains("tencent/qqfile_recv".lowercase())
                                ) {
                                    fileInForBean.origin = "QQ"
                                    qqFiles.add(fileInForBean)
                                } else if (bean.file.absolutePath
                                        .lowercase()
                                        .contains("DingTalk".lowercase())
                                ) {
                                    fileInForBean.origin = "钉钉"
                                    dingtalkFiles.add(fileInForBean)
                                } else {
                                    // .txt is a substring test on the whole name, so a name that
                                    // merely contains .txt, not only one ending in it, is left
                                    // out.
                                    if (!bean.file.name.lowercase().contains(".txt")) {
                                        otherFiles.add(fileInForBean)
                                    }
                                }
                            } else {
                                fileInForBean.origin = "微信"
                                weixinFiles.add(fileInForBean)
                            }
                        }

                    }
                    // Clearing fileBeans lets the next scan fill it again without repeating this
                    // batch.
                    fileBeans.clear()
                }
                // Message 4 classifies the ddScanTask results from App.qqRecvDir with the same
                // rules as message 2. Unmatched files go to externalOtherFiles instead of
                // otherFiles.
                4-> {
                    externalOtherFiles.clear()
                    for ((i, bean) in externalBeans.withIndex()) {
                        if (FileSizeUtil.getFileSize(bean.file.absolutePath) > 0) {
                            val fileInForBean = FileInForBean()
                            fileInForBean.name = bean.file.name
                            fileInForBean.path = bean.file.absolutePath
                            fileInForBean.time = bean.file.lastModified()
                            fileInForBean.size = FileSizeUtil.getFileSize(bean.file.absolutePath)

                            if (bean.file.absolutePath
                                    .lowercase()
                                    .contains("zhuanzhuandashi/down".lowercase())
                            ) {
                                fileInForBean.origin = "本App"
                                appFiles.add(fileInForBean)
                            } else if (!bean.file.absolutePath
                                    .lowercase()
                                    .contains("micromsg/download".lowercase()) && !bean.file.absolutePath.lowercase()
                                    .contains("download/weixin".lowercase())
                            ) {
                                if (bean.file.absolutePath
                                        .lowercase()
                                        .contains("tencent/qqfile_recv".lowercase())
                                ) {
                                    fileInForBean.origin = "QQ"
                                    qqFiles.add(fileInForBean)
                                } else if (bean.file.absolutePath
                                        .lowercase()
                                        .contains("DingTalk".lowercase())
                                ) {
                                    fileInForBean.origin = "钉钉"
                                    dingtalkFiles.add(fileInForBean)
                                } else {
                                    if (!bean.file.name.lowercase().contains(".txt")) {
                                        externalOtherFiles.add(fileInForBean)
                                    }
                                }
                            } else {
                                fileInForBean.origin = "微信"
                                weixinFiles.add(fileInForBean)
                            }
                        }

                    }
                    externalBeans.clear()
                }
                // Message 5 rebuilds qqScanFiles from qqScanBeans tagged QQ and stores it under
                // "qq2List". It then sets the QQ tab label to the filtered count of otherFiles
                // plus qqScanFiles. The + builds a new list, so counting changes neither bucket.
                5-> {
                    qqScanFiles.clear()
                    for ((i, bean) in qqScanBeans.withIndex()) {
                        if (FileSizeUtil.getFileSize(bean.file.absolutePath) > 0) {
                            val fileInForBean = FileInForBean()
                            fileInForBean.name = bean.file.name
                            fileInForBean.path = bean.file.absolutePath
                            fileInForBean.time = bean.file.lastModified()
                            fileInForBean.size = FileSizeUtil.getFileSize(bean.file.absolutePath)
                            fileInForBean.setIspwd(bean.isPwd)

                            fileInForBean.origin = "QQ"
                            qqScanFiles.add(fileInForBean)
                        }

                    }
                    val qqjson = Gson().toJson(qqScanFiles)
                    prefs.putString("qq2List", qqjson)

                    val list = otherFiles + qqScanFiles
                    findViewById<RadioButton>(R.id.activity_file_list_qq).text = "QQ(${countFilteredFiles(list.toMutableList())})"
                    qqScanBeans.clear()
                }
                // Message 6 does the same for weixinScanFiles under "weixin3List". Its 微信 label
                // counts wechatFiles, externalOtherFiles and weixinScanFiles together.
                6-> {
                    weixinScanFiles.clear()
                    for ((i, bean) in weixin3Beans.withIndex()) {
                        if (FileSizeUtil.getFileSize(bean.file.absolutePath) > 0) {
                            val fileInForBean = FileInForBean()
                            fileInForBean.name = bean.file.name
                            fileInForBean.path = bean.file.absolutePath
                            fileInForBean.time = bean.file.lastModified()
                            fileInForBean.size = FileSizeUtil.getFileSize(bean.file.absolutePath)
                            fileInForBean.setIspwd(bean.isPwd)

                            fileInForBean.origin = "微信"
                            weixinScanFiles.add(fileInForBean)
                        }

                    }

                    val weixinJson = Gson().toJson(weixinScanFiles)
                    prefs.putString("weixin3List", weixinJson)

                    val list = wechatFiles + externalOtherFiles + weixinScanFiles
                    findViewById<RadioButton>(R.id.activity_file_list_weixin).text = "微信(${countFilteredFiles(list.toMutableList())})"
                    weixin3Beans.clear()
                }
                // Message 3 comes from pwdScanTask. It is the only case that rebuilds the tab
                // labels and the visible list and dismisses the loading indicator. Buckets filled
                // by messages 2 and 4 reach the screen only through the allFiles merge below. The
                // three scan tasks run one after another, so messages 2 and 4 arrive before 3.
                3->{
                    // allFiles is rebuilt from scratch. It starts with the unclassified pwdBeans
                    // files not already in otherFiles or externalOtherFiles, and then every bucket
                    // is appended after the loop, so each path shows up once as long as the
                    // buckets hold no repeats themselves.
                    allFiles.clear()
                    for ((i, bean) in pwdBeans.withIndex()) {
                        if (FileSizeUtil.getFileSize(bean.file.absolutePath) > 0) {
                            // Names starting with a dot and paths under Pictures/.gs are skipped.
                            // These filters apply only to this message, not to the results of
                            // messages 2 and 4.
                            if(bean.file.name.startsWith(".")){

                            }
                            else{
                                if(bean.file.absolutePath.contains("Pictures/.gs") ||bean.file.absolutePath.contains("Pictures/.gs_fs6")){
                                }

                                else{
                                    val fileInForBean = FileInForBean()
                                    fileInForBean.name = bean.file.name
                                    fileInForBean.path = bean.file.absolutePath
                                    fileInForBean.time = bean.file.lastModified()
                                    fileInForBean.size = FileSizeUtil.getFileSize(bean.file.absolutePath)
                                    // Same path rules as message 2 but without the dingtalk
                                    // branch. A DingTalk path here falls through to the
                                    // unclassified branch and goes straight into allFiles.
                                    if (bean.file.absolutePath
                                            .lowercase()
                                            .contains("zhuanzhuandashi/down".lowercase())
                                    ) {
                                        fileInForBean.origin = "本App"
                                        // Each branch compares lowercased paths against the bucket
                                        // the file would join, so a file already placed by message
                                        // 2 or 4 is not added twice. For example /sdcard/A/b.pdf
                                        // and /sdcard/a/B.PDF count as the same file.
                                        var isContain = false;
                                        for (it in appFiles){
                                            if(it.path.lowercase() == fileInForBean.path.lowercase()){
                                                isContain =true
                                            }
                                        }
                                        if(!isContain)
                                            appFiles.add(fileInForBean)
                                    } else if (!bean.file.absolutePath
                                            .lowercase()
                                            .contains("micromsg/download".lowercase()) && !bean.file.absolutePath.lowercase()
                                            .contains("download/weixin".lowercase())
                                    ) {
                                        if (bean.file.absolutePath
                                                .lowercase()
                                                .contains("tencent/qqfile_recv".lowercase())
                                        ) {
                                            fileInForBean.origin = "QQ"
                                            var isContain = false;
                                            for (it in qqFiles){
                                                if(it.path.lowercase() == fileInForBean.path.lowercase()){
                                                    isContain =true
                                                }
                                            }
                                            if(!isContain)
                                                qqFiles.add(fileInForBean)
                                        } else {
                                            if (!bean.file.name.lowercase().contains(".txt")) {
                                                var isContain = false;
                                                // Unclassified files are checked against otherFiles
                                                // + externalOtherFiles because both lists are
                                                // appended to allFiles right after this loop.
                                                for (it in otherFiles + externalOtherFiles){
                                                    if(it.path.lowercase() == fileInForBean.path.lowercase()){
                                                        isContain =true
                                                    }
                                                }
                                                if(!isContain)
                                                    allFiles.add(fileInForBean)
                                            }
                                        }
                                    } else {
                                        fileInForBean.origin = "微信"
                                        var isContain = false;
                                        for (it in weixinFiles){
                                            if(it.path.lowercase() == fileInForBean.path.lowercase()){
                                                isContain =true
                                            }
                                        }
                                        if(!isContain)
                                            weixinFiles.add(fileInForBean)
                                    }
                                }
                            }
                        }

                    }
                    // The append order fixes the order of allFiles itself, which is the order
                    // filepack selections are sent in. On-screen order comes from the time sort in
                    // filterByKeyword.
                    allFiles.addAll(otherFiles)
                    allFiles.addAll(externalOtherFiles)

                    allFiles.addAll(appFiles)
                    allFiles.addAll(weixinFiles)
                    allFiles.addAll(qqFiles)
                    allFiles.addAll(dingtalkFiles)
                    // pwdBeans is emptied only after classification, so the next scan starts from
                    // an empty list.
                    pwdBeans.clear()

                    // Each label counts files whose name contains one of the tool's extensions and
                    // the search text, and whose extension is in suffixRule. In filepack mode the
                    // image, video and file labels count allFiles against their own rule instead
                    // of suffixRule.
                    findViewById<RadioButton>(R.id.activity_file_list_all).text =
                        "全部(${countFilteredFiles(allFiles)})"
                    findViewById<RadioButton>(R.id.activity_file_list_weixin).text =
                        "微信(${countFilteredFiles(weixinFiles)})"
                    findViewById<RadioButton>(R.id.activity_file_list_qq)
                        .text = "QQ(${countFilteredFiles(qqFiles)})"
                    if (convertType == "filepack") {
                        findViewById<RadioButton>(R.id.activity_file_list_image).text =
                            "图片(${countByTypeSuffix(FileTypeHelper.imageExtensions, allFiles)})"
                        findViewById<RadioButton>(R.id.activity_file_list_video).text =
                            "视频(${countByTypeSuffix(FileTypeHelper.videoExtensions,allFiles)})"
                        findViewById<RadioButton>(R.id.activity_file_list_file).text =
                            "文件(${countByTypeSuffix(FileTypeHelper.documentExtensions,allFiles)})"
                    }
                    // Picks the list for tabs 1 to 4. For typeIndex 5, 6 or 7 the list stays
                    // empty, and the views below switch to the empty state.
                    var list = mutableListOf<FileInForBean>()
                    if (typeIndex == 1){
                        list = filterByKeyword(allFiles)
                    }else if (typeIndex == 2){
                        list = filterByKeyword(weixinFiles)
                    }else if (typeIndex == 3){
                        list = filterByKeyword(qqFiles)
                    }else if (typeIndex == 4){
                        list = filterByKeyword(dingtalkFiles)
                    }
                    // The outer layout is switched only when its state differs, while the no-file
                    // hint is shown every time the list is empty.
                    if(list.count() > 0){
                        if(findViewById<LinearLayout>(R.id.activity_file_list_rv_layout).visibility == View.GONE){
                            findViewById<LinearLayout>(R.id.activity_file_list_rv_layout).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.activity_file_list_nofile).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.activity_file_list_nofile_hint).visibility = View.GONE
                        }

                    }else{
                        if(findViewById<LinearLayout>(R.id.activity_file_list_rv_layout).visibility == View.VISIBLE){
                            findViewById<LinearLayout>(R.id.activity_file_list_rv_layout).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.activity_file_list_nofile).visibility = View.VISIBLE
                        }
                        findViewById<LinearLayout>(R.id.activity_file_list_nofile_hint).visibility = View.VISIBLE
                    }
                    // Unlike showFileList, this replaces currentFiles without unticking, so the
                    // beans keep whatever isCheck values they already hold.
                    currentFiles = list
                    // suffixRule is compared by string equality, so the grid appears only when the
                    // rule is exactly the image or video rule set by those tabs.
                    if(suffixRule == FileTypeHelper.imageExtensions|| suffixRule == FileTypeHelper.videoExtensions){
                        if(currentFiles.size > 0 ){
                            findViewById<RecyclerView>(R.id.activity_file_list_rv1).visibility = View.VISIBLE
                            findViewById<RecyclerView>(R.id.activity_file_list_rv).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.activity_file_list_nofile).visibility = View.GONE
                        }else{
                            findViewById<RecyclerView>(R.id.activity_file_list_rv1).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.activity_file_list_rv).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.activity_file_list_nofile).visibility = View.VISIBLE
                        }
                        if(gridAdapter == null){
                            gridAdapter  = GridFileListAdapter(list, this@FileListActivity)
                            findViewById<RecyclerView>(R.id.activity_file_list_rv1).adapter  =gridAdapter
                        }else{
                            gridAdapter?.J(list)
                        }
                    }else{
                        if(currentFiles.size > 0 ){
                            findViewById<RecyclerView>(R.id.activity_file_list_rv1).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.activity_file_list_rv).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.activity_file_list_nofile).visibility = View.GONE
                        }else{
                            findViewById<RecyclerView>(R.id.activity_file_list_rv1).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.activity_file_list_rv).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.activity_file_list_nofile).visibility = View.VISIBLE
                        }

                        if(mainAdapter == null){
                            mainAdapter  = FileListAdapter(list, this@FileListActivity)
                            findViewById<RecyclerView>(R.id.activity_file_list_rv).adapter  =mainAdapter
                        }else{
                            mainAdapter?.J(list)
                        }
                    }
                    // Closes the loading indicator opened before scanFiles. Messages 1, 2 and 4 to
                    // 6 leave it open.
                    dismissLoading()
                }
            }
        }
    }

    /**
     * Selection cap the adapters read through getMaxSelectCount and its aliases. It is 5 by
     * default and raised to 20 by updateMergeLayout in filepack mode.
     */
    var selectLimit = 5
    /**
     * Requested at runtime only below API level R (30). From R on, all-files access is requested
     * through the settings screen instead.
     */
    private var storagePermissions3 = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Chip labels kept in the same order as suffixCodeList. Tapping the chip at position i sets
     * suffixRule to suffixCodeList[i], so both lists must keep the same length and order. Position
     * 0, 全部, maps to the whole document rule.
     */
    private val suffixList = listOf(
        "全部",
        "PDF",
        "Word",
        "PPT",
        "Excel",
        "电子书",
        "CAD",
    )
    var typeTitleList = mutableListOf<TitleSelectBean>()

    val suffixCodeList = listOf(
        FileTypeHelper.documentExtensions,
        FileTypeHelper.pdfExtensions,
        FileTypeHelper.wordExtensions,
        FileTypeHelper.pptExtensions,
        FileTypeHelper.excelExtensions,
        FileTypeHelper.bookExtensions,
        FileTypeHelper.cadExtensions
    )

    /**
     * Rule string that the filters search for ".ext". It starts as App.allRule and is replaced by
     * chip and tab taps. Because the test is a substring search, a rule containing ".docx" also
     * accepts a file whose extension is doc.
     */
    var suffixRule  = App.allRule.toString()

    /**
     * From the "title" extra. Besides the header, exact values such as 解压文件, PDF压缩, Word压缩 and
     * PPT压缩 switch behaviour, and it decides batchMode.
     */
    var pageTitle = ""

    /**
     * Reads the launch extras, then either starts the scan or shows the permission panel, and
     * wires every list, tab, chip, search and button listener. Scan results come back through
     * resultHandler on the main queue, which cannot run until onCreate returns. So the layout
     * managers and listeners set further down are in place before message 3 arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_list)


        val height = CommonUtils.getStatusBarHeightFrom(this)
        // 根据状态栏高度设置布局的高度
        findViewById<View>(R.id.layout_status_height).layoutParams.height = height
        // A missing extra gives null, and toString() on null yields the text "null", so
        // convertType and pageTitle are never null.
        convertType = intent.getStringExtra("type").toString()
        pageTitle = intent.getStringExtra("title").toString()
        isMerge = intent.getBooleanExtra("isMerge",false)
        isFileMerge = intent.getBooleanExtra("isFileMerge",false)
        createNewFile = intent.getBooleanExtra("isFrish",false)
        // Reads pageTitle, so it must stay after the line that sets it.
        batchMode = FileTypeHelper.getInstance().isConvertTool(pageTitle)


        // From API level R the scan needs all-files access. If the user cancelled
        // showPermissionDialog4 earlier, recorded in "isRefusePermission", the no-permission panel
        // replaces the prompt. Its settings link can reopen the dialog.
        if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.R){
            if (Environment.isExternalStorageManager()) {
                // showLoading pairs with the dismissLoading in message 3. updateMergeLayout runs
                // before the scan so selectLimit and the filepack tabs are set before any list
                // shows.
                showLoading()
                updateMergeLayout()
                //开启异步扫描
                scanFiles()
            } else {
                if(prefs.getBoolean("isRefusePermission", false)){
                    findViewById<LinearLayout>(R.id.activity_file_list_nofile).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.activity_file_list_merge_layout).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.activity_file_list_seek_layout).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.activity_file_list_nopermission).visibility = View.VISIBLE

                }else{
                    showPermissionDialog4()
                }
            }
        }
        else{
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
            ) {
                showLoading()
                updateMergeLayout()
                //开启异步扫描
                scanFiles()

            } else {
                // Below R the runtime request is made only once: "isCheckPermissions" is set right
                // after asking, so later visits show the no-permission panel. The answer arrives
                // in onRequestPermissionsResult.
                if(prefs.getBoolean("isCheckPermissions", false)){
                    findViewById<LinearLayout>(R.id.activity_file_list_nopermission).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.activity_file_list_nofile).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.activity_file_list_seek_layout).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.activity_file_list_merge_layout).visibility = View.GONE

                }else{
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        CommonUtils.requestPermissions(
                            this,
                            storagePermissions3)
                        prefs.putBoolean("isCheckPermissions", true)
                    }
                }

            }
        }

        findViewById<TextView>(R.id.activity_file_list_packName).text = "请允许${getString(R.string.title_name)}访问设备上的文件"
        // The panel's settings link opens showPermissionDialog4 on API 30 and above and
        // showPermissionDialog below it.
        findViewById<TextView>(R.id.activity_file_list_setting).setOnClickListener{
            if(Build.VERSION.SDK_INT >= 30){
                showPermissionDialog4()
            }
            else{
                showPermissionDialog()
            }
        }

        Analytics.getInstance().logFileSelect(this,convertType)

        // The unzip tool shows ZIP解压 as its header; every other title is shown as given.
        findViewById<TextView>(R.id.activity_file_list_title).text = if(pageTitle == "解压文件") "ZIP解压" else pageTitle

        findViewById<ImageView>(R.id.activity_file_list_back).setOnClickListener {
            finish()
        }
        // Builds one chip per suffixList entry, with only the first, 全部, marked checked.
        for ((i, bean) in suffixList.withIndex())
        {
            val bean2 = TitleSelectBean()
            bean2.title = bean
            if(i == 0){
                bean2.isCheck =true
            }
            typeTitleList.add(bean2 )
        }

        // rv is the one-column list and rv1 the three-column grid for images and video;
        // showFileList and message 3 keep only one of them visible.
        findViewById<RecyclerView>(R.id.activity_file_list_rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.activity_file_list_rv).addItemDecoration(
            MyRecyclerViewDivider(
                this,
                LinearLayoutManager.HORIZONTAL,
                DensityUtils.dp2px(1f),
                ContextCompat.getColor(this, R.color.theme_bg)
            )
        )

        findViewById<RecyclerView>(R.id.activity_file_list_rv1).layoutManager = GridLayoutManager(this,3)
        findViewById<RecyclerView>(R.id.activity_file_list_rv1).addItemDecoration(
            RecycleGridDivider(
                DensityUtils.dp2px(3f))
        )

        findViewById<RecyclerView>(R.id.activity_file_list_type_rv).layoutManager   = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        findViewById<RecyclerView>(R.id.activity_file_list_type_rv).addItemDecoration(
            MyRecyclerViewDivider(
                this,
                LinearLayoutManager.VERTICAL,
                DensityUtils.dp2px(8f),
                ContextCompat.getColor(this, R.color.white)
            )
        )
        // Chip adapter. The checked chip gets the highlighted background. Tapping an unchecked
        // chip clears the selection, marks only the tapped position, sets suffixRule from
        // suffixCodeList at that position and shows the current tab's list again.
        findViewById<RecyclerView>(R.id.activity_file_list_type_rv).adapter = object :
            BaseQuickAdapter<TitleSelectBean, BaseViewHolder>(
                R.layout.item_file_type_list
                , typeTitleList
            ) {
            override fun convert(helper: BaseViewHolder?, bean: TitleSelectBean?) {
                val text2 = helper?.d<TextView>(R.id.item_file_type_text)!!
                text2.text = bean?.title
                if (bean?.isCheck!!) {
                    text2.background = ContextCompat.getDrawable(this@FileListActivity, R.drawable.btn_ff305c_bk_5)
                } else {
                    text2.background = ContextCompat.getDrawable(this@FileListActivity, R.drawable.btn_eee_bk_5)

                }
                helper.itemView?.setOnClickListener {
                    // Tapping the chip that is already checked does nothing, so repeated taps do
                    // not reset the selection.
                    if (bean?.isCheck!!)
                        return@setOnClickListener
                    currentFiles = mutableListOf()
                    findViewById<CheckBox>(R.id.activity_file_list_all_select).isChecked = false
                    findViewById<TextView>(R.id.activity_file_list_all_text).text = "全选"
                    for ((i, titlebean) in typeTitleList.withIndex()) {
                        titlebean.isCheck = i == helper?.layoutPosition
                    }
                    suffixRule = suffixCodeList[helper?.layoutPosition!!]
                    // Only typeIndex 1, 2, 3 and 7 are shown again. The chip row is made visible
                    // only by the file tab, which sets 7.
                    if(typeIndex == 1
                    )
                    {
                        showFileList(filterByKeyword(allFiles))
                    }
                    else if(typeIndex== 2)
                    {
                        showFileList(filterByKeyword(weixinFiles))
                    }
                    else if(typeIndex== 3)
                    {
                        showFileList(filterByKeyword(qqFiles))
                    }
                    else if(typeIndex== 7)
                    {
                        showFileList(filterByKeyword(allFiles))
                    }
                    // Notifying an adapter while its RecyclerView computes layout throws
                    // IllegalStateException, so in that case the refresh is posted to run after
                    // the layout pass.
                    if (findViewById<RecyclerView?>(R.id.activity_file_list_type_rv)?.isComputingLayout!!) {
                        findViewById<RecyclerView?>(R.id.activity_file_list_type_rv)?.post {
                            notifyDataSetChanged()
                        }
                    } else {
                        notifyDataSetChanged()
                    }
                }

            }
        }

        // Unzip tool: the counter shows how many entries App.downZipDir holds, read only when
        // storage permission is granted; without it the counter shows 0.
        if(pageTitle == "解压文件"){
            findViewById<LinearLayout>(R.id.activity_file_list_unzip_hint).visibility = View.VISIBLE

            findViewById<ImageView>(R.id.activity_file_list_yizhuanimage).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.unzipfile))
            val mFilePash: String = App.downZipDir
            val mFile = File(mFilePash)
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED){
                if(mFile.exists()){
                    val fileList = mFile.listFiles()
                    findViewById<TextView>(R.id.activity_file_list_yizhuannumber).text = fileList.size.toString()
                }
            }
            else{
                findViewById<TextView>(R.id.activity_file_list_yizhuannumber).text = "0"
            }

        }
        else{
            // Guests get the counter from loadConvertCount("1"). Signed-in users get member info,
            // the transfer total and, when App.vipLevel is already non-zero, the member quota.
            // loadMemberInfo answers asynchronously, so this vipLevel test sees the value App held
            // when the screen opened.
            if(mApp.token.length == 0){
                loadConvertCount("1")
            }
            else{
                loadMemberInfo(1)
                loadTransferCount()
                if(App.vipLevel !=0){
                    checkMemberQuota(1)
                }
            }
        }

        // The counter area opens UnZipListActivity for the unzip tool, or app settings if storage
        // permission is missing. For other tools it opens MainActivity with "isFlies" set. Both
        // launches close this screen.
        findViewById<RelativeLayout>(R.id.activity_file_list_yizhuan).setOnClickListener {
            if(pageTitle == "解压文件"){
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    val intent = Intent(this,UnZipListActivity::class.java)
                    intent.putExtra("path",App.downZipDir)
                    startActivity(intent)
                    finish()
                }else{
                    ToastUtils.show("请先打开存储权限!")
                    CommonUtils.openAppSettings(this)
                }
            }
            else{
                val intent = Intent(this,MainActivity::class.java)
                intent.putExtra("isFlies",true)
                startActivity(intent)
                finish()
            }
        }

        // allFiles is still empty here, so the label reads 全部(0) until message 3 sets the real
        // count.
        findViewById<RadioButton>(R.id.activity_file_list_all).text = "全部(${countFilteredFiles(allFiles)})"
        findViewById<CheckBox>(R.id.activity_file_list_all_select).setOnCheckedChangeListener({ v, check ->
            // 只响应用户的手动点击
            if (v.isPressed) {
                // Select-all changes only files under the size cap: App.uploadLimitFree MB when
                // vipStatus is not "1", App.quota MB when it is. With uploadLimitFree at 10 the
                // cap is 10 * 1024 * 1024 = 10485760 bytes, so a 12 MB file keeps its old state
                // and is not counted in num.
                if (currentFiles.size > 0) {
                    // Both branches are the same except for the adapter that refreshes: the grid
                    // for the image or video rule, the list otherwise. Nothing happens if that
                    // adapter was never created.
                    if (suffixRule == FileTypeHelper.imageExtensions || suffixRule == FileTypeHelper.videoExtensions) {
                        if (gridAdapter != null) {
                            var num = 0
                            for ((i, bean) in currentFiles.withIndex()) {
                                if (App.vipStatus != "1" && (FileSizeUtil.getFileSize(bean?.path) <= App.uploadLimitFree * 1024 * 1024)) {
                                    bean.isCheck = check
                                    num++
                                } else if (App.vipStatus == "1" && FileSizeUtil.getFileSize(bean?.path) <= App.quota * 1024 * 1024) {
                                    bean.isCheck = check
                                    num++
                                }
                            }
                            // The label shows num, the files actually changed, not the size of
                            // currentFiles.
                            if (check) {
                                findViewById<TextView>(R.id.activity_file_list_all_text).text = "全不选"
                                findViewById<TextView>(R.id.activity_file_list_all_number).text = "（已选：${num}份）"

                            }
                            else{
                                findViewById<TextView>(R.id.activity_file_list_all_text).text = "全选"
                                findViewById<TextView>(R.id.activity_file_list_all_number).text = "（已选：0份）"
                            }
                            gridAdapter?.J(currentFiles)
                        }
                    } else {

                        if (mainAdapter != null) {
                            var num = 0
                            for ((i, bean) in currentFiles.withIndex()) {
                                if (App.vipStatus != "1" && (FileSizeUtil.getFileSize(bean?.path) <= App.uploadLimitFree * 1024 * 1024)) {
                                    bean.isCheck = check
                                    num++
                                } else if (App.vipStatus == "1" && FileSizeUtil.getFileSize(bean?.path) <= App.quota * 1024 * 1024) {
                                    bean.isCheck = check
                                    num++
                                }
                            }
                            if (check) {
                                findViewById<TextView>(R.id.activity_file_list_all_text).text = "全不选"
                                findViewById<TextView>(R.id.activity_file_list_all_number).text = "（已选：${num}份）"

                            }
                            else{
                                findViewById<TextView>(R.id.activity_file_list_all_text).text = "全选"
                                findViewById<TextView>(R.id.activity_file_list_all_number).text = "（已选：0份）"
                            }
                            mainAdapter?.J(currentFiles)
                        }
                    }
                } else {
                    // With nothing listed, the box is forced back off and a toast explains why.
                    findViewById<CheckBox>(R.id.activity_file_list_all_select).isChecked =
                        false
                    ToastUtils.show("没有可选文件!")
                }
            }
        })
        // Opens AllFileActivity with the same extras this screen received. Its answer returns with
        // request code 10023 to onActivityResult, which forwards it onward.
        findViewById<TextView>(R.id.activity_file_list_allfile).setOnClickListener {
            if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.R){
                if (Environment.isExternalStorageManager()) {

                val intent = Intent(this, AllFileActivity::class.java)
                intent.putExtra("type", convertType)
                intent.putExtra("title", pageTitle)
                    intent.putExtra("isMerge",isMerge)
                    intent.putExtra("isFrish",createNewFile)
                    intent.putExtra("isFileMerge",isFileMerge)
                    startActivityForResult (intent,10023)
                } else {
                    showPermissionDialog4()
                }
            }
            else{
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                ) {

                    val intent = Intent(this, AllFileActivity::class.java)
                    intent.putExtra("type", convertType)
                    intent.putExtra("title", pageTitle)
                    intent.putExtra("isMerge",isMerge)
                    intent.putExtra("isFrish",createNewFile)
                    intent.putExtra("isFileMerge",isFileMerge)
                    startActivityForResult (intent,10023)

                } else {
                    showPermissionDialog()
                }
            }
        }
        // Each tab clears the selection and currentFiles, records typeIndex and shows its source
        // list again. 全部 resets suffixRule to the full rule only in filepack mode. Image and video
        // set their own rule, which also makes showFileList use the grid, and the file tab shows
        // the chip row.
        findViewById<RadioGroup>(R.id.activity_file_list_radiogroup).setOnCheckedChangeListener{
                radioGroup, i ->
            when (i) {
                R.id.activity_file_list_all -> {
                    if(convertType == "filepack"){
                        suffixRule = App.allRule.toString()
                    }
                    findViewById<RecyclerView>(R.id.activity_file_list_type_rv).visibility = View.GONE

                    typeIndex = 1
                    currentFiles = mutableListOf()
                    findViewById<CheckBox>(R.id.activity_file_list_all_select).isChecked = false
                    findViewById<TextView>(R.id.activity_file_list_all_text).text = "全选"
                    showFileList(filterByKeyword(allFiles))
                }
                R.id.activity_file_list_weixin -> {
                    findViewById<RecyclerView>(R.id.activity_file_list_type_rv).visibility = View.GONE
                    typeIndex = 2
                    currentFiles = mutableListOf()
                    findViewById<CheckBox>(R.id.activity_file_list_all_select).isChecked = false
                    findViewById<TextView>(R.id.activity_file_list_all_text).text = "全选"
                    showFileList(filterByKeyword(weixinFiles))
                }
                R.id.activity_file_list_qq -> {
                    findViewById<RecyclerView>(R.id.activity_file_list_type_rv).visibility = View.GONE

                    typeIndex = 3
                    currentFiles = mutableListOf()
                    findViewById<CheckBox>(R.id.activity_file_list_all_select).isChecked = false
                    findViewById<TextView>(R.id.activity_file_list_all_text).text = "全选"
                    showFileList(filterByKeyword(qqFiles))
                }
                R.id.activity_file_list_image -> {
                    findViewById<RecyclerView>(R.id.activity_file_list_type_rv).visibility = View.GONE
                    suffixRule = FileTypeHelper.imageExtensions
                    typeIndex = 5
                    currentFiles = mutableListOf()
                    findViewById<CheckBox>(R.id.activity_file_list_all_select).isChecked = false
                    showFileList(filterByKeyword(allFiles))
                }
                R.id.activity_file_list_video -> {
                    findViewById<RecyclerView>(R.id.activity_file_list_type_rv).visibility = View.GONE
                    suffixRule = FileTypeHelper.videoExtensions

                    typeIndex = 6
                    currentFiles = mutableListOf()
                    findViewById<CheckBox>(R.id.activity_file_list_all_select).isChecked = false
                    showFileList(filterByKeyword(allFiles))
                }
                R.id.activity_file_list_file -> {
                    findViewById<RecyclerView>(R.id.activity_file_list_type_rv).visibility = View.VISIBLE
                    suffixRule = FileTypeHelper.documentExtensions

                    typeIndex = 7
                    currentFiles = mutableListOf()
                    findViewById<CheckBox>(R.id.activity_file_list_all_select).isChecked = false
                    showFileList(filterByKeyword(allFiles))
                }
            }
        }

       findViewById<EditText>( R.id.activity_file_list_edit).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Every edit filters the current tab's source list by name again and refreshes the 微信
            // and QQ counts. The 全部 count is refreshed only outside filepack.
            override fun afterTextChanged(p0: Editable?) {
                if (typeIndex == 1)
                {
                    showFileList(filterByKeyword(allFiles))
                }
                else if(typeIndex== 2)
                {
                    showFileList(filterByKeyword(weixinFiles))
                }
                else if(typeIndex== 3)
                {
                    showFileList(filterByKeyword(qqFiles))
                }
                else if(typeIndex== 4)
                {
                    showFileList(filterByKeyword(dingtalkFiles))
                }
                else if(typeIndex== 5 || typeIndex== 6 || typeIndex== 7)
                {
                    showFileList(filterByKeyword(allFiles))
                }
                findViewById<RadioButton>(R.id.activity_file_list_weixin).text = "微信(${countFilteredFiles(weixinFiles)})"
                findViewById<RadioButton>(R.id.activity_file_list_qq).text = "QQ(${countFilteredFiles(qqFiles)})"
                if(convertType != "filepack"){
                    findViewById<RadioButton>(R.id.activity_file_list_all).text = "全部(${countFilteredFiles(allFiles)})"

                }
            }
        })

        // The ad block is hidden when the stored "isVip" value is "1" and in batch and merge
        // modes.
        if ("1" == prefs.getString("isVip") || batchMode || isFileMerge)
            findViewById<LinearLayout>(R.id.activity_file_list_ad).visibility =
                View.GONE

        // Both this link and the no-file dialog open InToFileActivity.
        findViewById<TextView>(R.id.activity_file_list_daoru).setOnClickListener {
            startActivity(Intent(this, InToFileActivity::class.java))
        }

        // Same launch as the all-files link, with the same permission checks and request code
        // 10023.
        findViewById<TextView>(R.id.activity_file_list_daoru_text).setOnClickListener {

            if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.R){
                if (Environment.isExternalStorageManager()) {

                    val intent = Intent(this, AllFileActivity::class.java)
                    intent.putExtra("type", convertType)
                    intent.putExtra("title", pageTitle)
                    intent.putExtra("isMerge",isMerge)
                    intent.putExtra("isFrish",createNewFile)
                    intent.putExtra("isFileMerge",isFileMerge)
                    startActivityForResult (intent,10023)
                } else {
                    showPermissionDialog4()
                }
            }
            else{
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                ) {

                    val intent = Intent(this, AllFileActivity::class.java)
                    intent.putExtra("type", convertType)
                    intent.putExtra("title", pageTitle)
                    intent.putExtra("isMerge",isMerge)
                    intent.putExtra("isFrish",createNewFile)
                    intent.putExtra("isFileMerge",isFileMerge)
                    startActivityForResult (intent,10023)
                } else {
                    showPermissionDialog()
                }
            }
        }

        // The bottom button acts by mode, tested in this order. filepack packs ticked files from
        // allFiles, isFileMerge returns or merges ticked paths, and batchMode converts one file
        // directly or several as a batch. With none of the three set, a tap does nothing.
        findViewById<LinearLayout>(R.id.activity_file_list_all_merge).setOnClickListener {
            if(convertType == "filepack"){
                // filepack reads allFiles instead of currentFiles because showFileList keeps ticks
                // in this mode, so files ticked under different tabs are packed together.
                if(allFiles.size >0){
                    val selectFiles1 = mutableListOf<FileInForBean>()
                    for ((i, bean) in allFiles.withIndex()) {
                        if (bean.isCheck) {
                            selectFiles1.add(bean)
                        }
                    }
                    if (selectFiles1.size > 0) {
                        // 登录用户需为会员或当日次数未用完，游客需当日次数未用完
                        if ((mApp.token.length == 0 || App.vipStatus == "1" || prefs.getInt("usercishu", 0) < App.startCount) &&
                            (mApp.token.length != 0 || prefs.getInt("youkecishu", 0) < App.pageIndex)) {
                            // Members with a non-zero vipLevel also need the quota. -1 means it
                            // has not arrived, so it is requested again and the user must tap
                            // again; 0 opens the limit dialog.
                            if (App.vipStatus == "1" && App.vipLevel != 0) {
                                if (memberQuota == -1) {
                                    checkMemberQuota(0)
                                    ToastUtils.show("获取会员信息失败,请重试!")
                                    return@setOnClickListener
                                } else if (memberQuota == 0) {
                                    showFileLimitDialog(memberQuota)
                                    return@setOnClickListener
                                }
                            }
                            // The ticked beans go to ZipFileActivity as JSON, and this screen
                            // closes.
                            val selectJson = Gson().toJson(selectFiles1)
                            val zipIntent = Intent(this, ZipFileActivity::class.java)
                            zipIntent.putExtra("data", selectJson)
                            zipIntent.putExtra("title", pageTitle)
                            zipIntent.putExtra("type", convertType)
                            startActivity(zipIntent)
                            finish()
                        } else {
                            openVipPage(convertType)
                        }
                    } else {
                        ToastUtils.show("没有选择文件!")
                    }
                }
                else{
                    ToastUtils.show("没有选择文件!")
                }
            }
            else if (isFileMerge) {

                // Merge mode sends only paths, as a JSON string array with a blank pwd. The files
                // are not opened here, so no password is checked.
                if(currentFiles.size >0){
                    val selectFiles1 = mutableListOf<String>()
                    for ((i, bean) in currentFiles.withIndex()) {
                        if (bean.isCheck) {
                            selectFiles1.add(bean.path)
                        }
                    }
                    if (selectFiles1.size > 0) {



                        val json: String = Gson().toJson(selectFiles1)
                        // createNewFile starts MergeFileActivity; otherwise the paths return to
                        // the caller through setResult. The screen closes in both cases.
                        if (createNewFile) {
                            val fileIntent = Intent(this, MergeFileActivity::class.java)
                            fileIntent.putExtra("type", convertType)
                            fileIntent.putExtra("title", pageTitle)
                            fileIntent.putExtra("path", json)
                            fileIntent.putExtra("pwd", "")
                            startActivity(fileIntent)
                        } else {
                            val fileIntent = Intent()
                            fileIntent.putExtra("path", json)
                            fileIntent.putExtra("pwd", "")
                            setResult(Activity.RESULT_OK, fileIntent)
                        }
                        finish()
                    } else {
                        ToastUtils.show("没有选择文件!")
                    }
                }
                else{
                    ToastUtils.show("没有选择文件!")
                }
            }
            else if (batchMode) {
                // Batch mode. A single ticked file skips the usage gate and goes straight to
                // startConvert; two or more must pass the gate and the member checks below.
                if(currentFiles.size >0){
                    val selectFiles1 = mutableListOf<FileInForBean>()
                    for ((i, bean) in currentFiles.withIndex()) {
                        if (bean.isCheck) {
                            selectFiles1.add(bean)
                        }
                    }
                    if (selectFiles1.size > 0) {
                        if (selectFiles1.size > 1) {
                            // 登录用户需为会员或当日次数未用完，游客需当日次数未用完
                            if ((mApp.token.length == 0 || App.vipStatus == "1" || prefs.getInt("usercishu", 0) < App.startCount) &&
                                (mApp.token.length != 0 || prefs.getInt("youkecishu", 0) < App.pageIndex)
                            ) {
                                // A member whose App.downloadCount is 0 cannot batch. Every tick
                                // in currentFiles is cleared, the visible adapter redrawn and a
                                // toast shown.
                                if (App.vipStatus == "1" && App.downloadCount == 0) {
                                    for ((i, bean) in currentFiles.withIndex()) {
                                        if (bean.isCheck) {
                                            bean.isCheck = false
                                        }
                                    }
                                    if (suffixRule != FileTypeHelper.imageExtensions && suffixRule != FileTypeHelper.videoExtensions) {
                                        mainAdapter?.notifyDataSetChanged()
                                    } else {
                                        gridAdapter?.notifyDataSetChanged()
                                    }
                                    ToastUtils.show("您好，您开通的会员暂不支持批量转换功能，请重新选择文件。")
                                    return@setOnClickListener
                                }
                                // Quota check for several files: with memberQuota 3, ticking 5
                                // files opens showFileLimitDialog(3), while ticking 3 passes.
                                if (App.vipStatus == "1" && App.vipLevel != 0) {
                                    if (memberQuota == -1) {
                                        checkMemberQuota(0)
                                        ToastUtils.show("获取会员信息失败,请重试!")
                                        return@setOnClickListener
                                    } else if (selectFiles1.size > memberQuota) {
                                        showFileLimitDialog(memberQuota)
                                        return@setOnClickListener
                                    }
                                }
                                val selectJson = Gson().toJson(selectFiles1)
                                if (convertType != "filepack") {
                                    // The three compress titles first ask for a level in
                                    // showCompressDialog, which then starts PiLiangActivity
                                    // itself. Other titles start it here with the JSON of the
                                    // ticked beans.
                                    if ("PDF压缩" == pageTitle
                                        || "Word压缩" == pageTitle
                                        || "PPT压缩" == pageTitle
                                    ) {
                                        showCompressDialog(selectFiles1)
                                        return@setOnClickListener
                                    }
                                    val piLiangIntent = Intent(this, PiLiangActivity::class.java)
                                    piLiangIntent.putExtra("title", pageTitle)
                                    piLiangIntent.putExtra("data", selectJson)
                                    piLiangIntent.putExtra("type", convertType)
                                    startActivity(piLiangIntent)
                                    finish()
                                }
                            } else {
                                openVipPage(convertType)
                            }
                        } else {
                            // startConvert dismisses loading and closes the screen on success; on
                            // a password error the user stays here with the password dialog.
                            startConvert(selectFiles1[0])
                        }
                    } else {
                        ToastUtils.show("没有选择文件!")
                    }
                }
                else{
                    ToastUtils.show("没有选择文件!")
                }
            }
        }
        findViewById<LinearLayout>(R.id.activity_file_list_nofile_hint).setOnClickListener {
            showNofileHintDialog()
        }
    }

    /**
     * Any FilesChangedEvent closes this screen; the annotation delivers it on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(fileListEvent: FilesChangedEvent) {
        finish()
    }

    /**
     * Sends one file to the screen for convertType, testing the type codes in order before a final
     * default. Routes that need a readable PDF first call loadPdfPageCount without a password.
     * Success fills bean.number and starts the screen, while a "password" exception opens
     * showPasswordDialog. Other exceptions end quietly unless a toast is shown. Each launch
     * dismisses loading and closes this screen, except the unzip title in the default branch.
     */
    fun startConvert(bean: FileInForBean) {
        // fileread probes only files whose type reads as PDF; other types open in
        // TbsWebviewActivity without a check.
        if (convertType == "fileread") {
            if (CommonUtils.getFileType(bean.path).uppercase().contains("PDF")) {
                try {
                    loadPdfPageCount(bean.path, "", bean)
                    val intent = Intent(this, TbsWebviewActivity::class.java)
                    intent.putExtra("path", bean.path)
                    intent.putExtra("password", "")
                    intent.putExtra("title", pageTitle)
                    startActivity(intent)
                    dismissLoading()
                    finish()
                } catch (e: Exception) {
                    dismissLoading()
                    if (e.message.toString().contains("password")) {
                        showPasswordDialog(bean)
                    }
                }
            } else {
                val intent = Intent(this, TbsWebviewActivity::class.java)
                intent.putExtra("path", bean.path)
                intent.putExtra("password", "")
                intent.putExtra("title", pageTitle)
                startActivity(intent)
                dismissLoading()
                finish()
            }
        } else if (convertType == "pdftoimage" || convertType == "pdfgetimage" || convertType == "pdfrotate") {
            // These three PDF tools receive the whole bean as JSON, including the page count the
            // probe just filled.
            try {
                loadPdfPageCount(bean.path, "", bean)
                val intent = Intent(this, PdfToImageActivity::class.java)
                intent.putExtra("data", Gson().toJson(bean))
                intent.putExtra("password", "")
                intent.putExtra("title", pageTitle)
                intent.putExtra("type", convertType)
                startActivity(intent)
                dismissLoading()
                finish()
            } catch (e: Exception) {
                dismissLoading()
                if (e.message.toString().contains("password")) {
                    showPasswordDialog(bean)
                }
            }
        } else if (convertType == "wordtoimage" || convertType == "ppttoimage" || convertType == "exceltoimage") {
            // The office-to-image tools, like the non-PDF compressors, CAD and filepack below,
            // open their screens without any probe.
            val intent = Intent(this, PdfToImageActivity::class.java)
            intent.putExtra("data", Gson().toJson(bean))
            intent.putExtra("password", "")
            intent.putExtra("type", convertType)
            intent.putExtra("title", pageTitle)
            startActivity(intent)
            dismissLoading()
            finish()
        } else if (convertType == "pdfsign") {
            try {
                loadPdfPageCount(bean.path, "", bean)
                val intent = Intent(this, PdfSignActivity::class.java)
                intent.putExtra("data", Gson().toJson(bean))
                intent.putExtra("password", "")
                intent.putExtra("title", pageTitle)
                intent.putExtra("type", convertType)
                startActivity(intent)
                dismissLoading()
                finish()
            } catch (e: Exception) {
                dismissLoading()
                if (e.message.toString().contains("password")) {
                    showPasswordDialog(bean)
                }
            }
        } else if (convertType == "pdfcompress") {
            // pdfcompress is the only route that reports a non-password failure, with a
            // parse-failed toast.
            try {
                loadPdfPageCount(bean.path, "", bean)
                val intent = Intent(this, PdfCompressActivity::class.java)
                intent.putExtra("data", Gson().toJson(bean))
                intent.putExtra("password", "")
                intent.putExtra("title", pageTitle)
                intent.putExtra("type", convertType)
                startActivity(intent)
                dismissLoading()
                finish()
            } catch (e: Exception) {
                dismissLoading()
                if (e.message.toString().contains("password")) {
                    showPasswordDialog(bean)
                } else {
                    ToastUtils.show("解析pdf文件失败!")
                }
            }
        } else if (convertType == "videocompress" || convertType == "wordcompress" || convertType == "pptcompress") {
            val intent = Intent(this, PdfCompressActivity::class.java)
            intent.putExtra("data", Gson().toJson(bean))
            intent.putExtra("password", "")
            intent.putExtra("type", convertType)
            intent.putExtra("title", pageTitle)
            startActivity(intent)
            dismissLoading()
            finish()
        } else if (convertType == "pdfsplit") {
            try {
                // Split needs at least two pages. The first test uses a count stored earlier and
                // lets -1 through as unknown; after the probe the count is known. A one-page file
                // stops with a toast at whichever test first sees 1.
                if (bean.number < 2 && bean.number > -1) {
                    ToastUtils.show("文档页数少于2页,不能进行拆分！")
                    return
                }
                loadPdfPageCount(bean.path, "", bean)
                if (bean.number < 2 && bean.number > -1) {
                    ToastUtils.show("文档页数少于2页,不能进行拆分！")
                    return
                }
                val intent = Intent(this, PdfSplitActivity::class.java)
                intent.putExtra("data", Gson().toJson(bean))
                intent.putExtra("password", "")
                intent.putExtra("title", pageTitle)
                intent.putExtra("type", convertType)
                startActivity(intent)
                dismissLoading()
                finish()
            } catch (e: Exception) {
                dismissLoading()
                if (e.message.toString().contains("password")) {
                    showPasswordDialog(bean)
                }
            }
        } else if (convertType == "pdfdecode") {
            // pdfdecode starts no screen. A file that opens without a password shows
            // showNoPwdDialog, and one that needs a password goes to showPasswordDialog.
            try {
                loadPdfPageCount(bean.path, "", bean)
                dismissLoading()
                showNoPwdDialog()
            } catch (e: Exception) {
                dismissLoading()
                if (e.message.toString().contains("password")) {
                    showPasswordDialog(bean)
                }
            }
        } else if (convertType == "cadtoimage" || convertType == "cadversion") {
            val intent = Intent(this, CadToImageActivity::class.java)
            intent.putExtra("data", Gson().toJson(bean))
            intent.putExtra("password", "")
            intent.putExtra("title", pageTitle)
            intent.putExtra("type", convertType)
            startActivity(intent)
            dismissLoading()
            finish()
        } else if (convertType == "filepack") {
            val intent = Intent(this, ZipFileActivity::class.java)
            intent.putExtra("data", Gson().toJson(bean))
            intent.putExtra("title", pageTitle)
            intent.putExtra("type", convertType)
            startActivity(intent)
            dismissLoading()
            finish()
        } else {
            // Default route for every other type code: PDFs are probed, and other types go to
            // PdfToWordActivity without a check. An exception message containing "signature" gives
            // a file-not-recognised toast.
            if (CommonUtils.getFileType(bean.path).uppercase().contains("PDF")) {
                try {
                    loadPdfPageCount(bean.path, "", bean)
                    val intent = Intent(this, PdfToWordActivity::class.java)
                    intent.putExtra("data", Gson().toJson(bean))
                    intent.putExtra("password", "")
                    intent.putExtra("title", pageTitle)
                    intent.putExtra("type", convertType)
                    startActivity(intent)
                    dismissLoading()
                    finish()
                } catch (e: Exception) {
                    dismissLoading()
                    if (e.message.toString().contains("password")) {
                        showPasswordDialog(bean)
                    } else if (e.message.toString().contains("signature")) {
                        ToastUtils.show("文件无法识别!")
                    }
                }
            } else {
                // For the unzip title, a type for which isArchiveExtension returns true is stopped
                // with a toast. For other files the screen stays open after the launch.
                if (pageTitle == "解压文件" && FileTypeHelper.getInstance().isArchiveExtension(CommonUtils.getFileType(bean.path))) {
                    ToastUtils.show("该文件不支持解压!")
                    return
                }
                val intent = Intent(this, PdfToWordActivity::class.java)
                intent.putExtra("data", Gson().toJson(bean))
                intent.putExtra("password", "")
                intent.putExtra("title", pageTitle)
                intent.putExtra("type", convertType)
                startActivity(intent)
                dismissLoading()
                if (pageTitle != "解压文件") {
                    finish()
                }
            }
        }
    }

    /**
     * Matches by name only among ticked files in currentFiles, so two ticked files with the same
     * name in different folders give the same answer. The adapters reach it as hasSameName.
     */
    fun isFileSelected(filename: String): Boolean {
        for ((i, bean) in currentFiles.withIndex()) {
            if (bean.isCheck && filename == bean.name) {
                return true
            }
        }
        return false
    }

    fun showSelectedCount(count: Int) {
        // Writes a count into the same label that select-all updates.
        findViewById<TextView>(R.id.activity_file_list_all_number).text = "（已选：${count}份）"
    }

    /**
     * Counts ticks where the bottom button reads them: allFiles in filepack mode, currentFiles
     * otherwise. The adapters reach it as getSelectedCount.
     */
    fun countSelected(): Int {
        var count = 0
        if (convertType == "filepack") {
            for ((i, bean) in allFiles.withIndex()) {
                if (bean.isCheck) {
                    count++
                }
            }
        } else {
            for ((i, bean) in currentFiles.withIndex()) {
                if (bean.isCheck) {
                    count++
                }
            }
        }
        return count
    }

    /**
     * An OK result with 10023 comes from AllFileActivity and is forwarded. Merge mode starts
     * MergeFileActivity or returns the path. Otherwise PdfMergeActivity gets path and pwd, or both
     * return to the caller. Non-OK results with 30003 or 40001 come back from permission screens;
     * access is read again directly, and on success the panels return and the scan starts.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == 10023){
                if (isFileMerge){
                    if (createNewFile) {
                        val fileIntent = Intent(this, MergeFileActivity::class.java)
                        fileIntent.putExtra("type", convertType)
                        fileIntent.putExtra("title", pageTitle)
                        // path is the string AllFileActivity returned, passed on unchanged; this
                        // screen does not parse it.
                        fileIntent.putExtra("path", intent?.getStringExtra("path"))
                        fileIntent.putExtra("pwd", "")
                        startActivity(fileIntent)
                    } else {
                        val fileIntent = Intent()
                        fileIntent.putExtra("path", intent?.getStringExtra("path"))
                        fileIntent.putExtra("pwd", "")
                        setResult(Activity.RESULT_OK, fileIntent)
                    }
                    finish()
                }
                else{
                    if (createNewFile) {
                        val fileIntent = Intent(this, PdfMergeActivity::class.java)
                        fileIntent.putExtra("type", convertType)
                        fileIntent.putExtra("title", pageTitle)
                        fileIntent.putExtra("path", intent?.getStringExtra("path"))
                        fileIntent.putExtra("pwd", intent?.getStringExtra("pwd"))
                        startActivity(fileIntent)
                    } else {
                        val fileIntent = Intent()
                        fileIntent.putExtra("type", convertType)
                        fileIntent.putExtra("title", pageTitle)
                        fileIntent.putExtra("path", intent?.getStringExtra("path"))
                        fileIntent.putExtra("pwd", intent?.getStringExtra("pwd"))
                        setResult(Activity.RESULT_OK, fileIntent)
                    }
                    finish()
                }
            }

        }
        else{
            // The return from the settings screen opened by showPermissionDialog4 is handled in
            // this non-OK branch, where access is read again from isExternalStorageManager.
            if(requestCode == 30003){
                if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.R){
                    if (Environment.isExternalStorageManager()) {
                        // App.downDir is created if it does not exist yet; mkdirs also creates any
                        // missing parent folders.
                        val myFile =  File(App.downDir)
                        if(! myFile.exists()){
                            myFile.mkdirs()
                        }
                        findViewById<LinearLayout>(R.id.activity_file_list_seek_layout).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.activity_file_list_nopermission).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.activity_file_list_merge_layout).visibility = View.VISIBLE
                        updateMergeLayout()

                        showLoading()
                        scanFiles()
                    }
                }
            }
            else if (requestCode == 40001) {
                if (getPackageManager().checkPermission(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        getPackageName()
                    ) == PackageManager.PERMISSION_GRANTED
                ) {

                    val myFile =  File(App.downDir)
                    if(! myFile.exists()){
                        myFile.mkdirs()
                    }
                    // The overridden a stores its flag under "isX5InItSuccess". onInstallFinish
                    // sets "isX5InstallSuccess", and onDownloadFinish sets "isX5DownSuccess" only
                    // for status 100.
                    val cb: a.f = object : a.f {
                        override fun a(arg0: Boolean) {
                            LogUtil.log("isX5InItSuccess onViewInitFinished" + arg0)
                            prefs.putBoolean("isX5InItSuccess",arg0)
                        }

                        override fun b() {
                            LogUtil.log("isX5InItSuccess onCoreInitFinished")
                        }
                    }
                    a.Y(object : X5DownloadListener {
                        override fun onDownloadProgress(status:Int) {
                            LogUtil.log("isX5InItSuccess onDownloadProgress"+status)
                        }

                        override fun onInstallFinish(status:Int) {
                            prefs.putBoolean("isX5InstallSuccess",true)
                            LogUtil.log("isX5InItSuccess onInstallFinish"+true)
                        }

                        override fun onDownloadFinish(status:Int) {
                           LogUtil.log("isX5InItSuccess onDownloadFinish"+status)
                            if(status  == 100){
                                prefs.putBoolean("isX5DownSuccess",true)
                            }
                        }
                    })
                    a.J(
                        getApplicationContext(),
                        cb
                    )
                    findViewById<LinearLayout>(R.id.activity_file_list_seek_layout).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.activity_file_list_nofile).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.activity_file_list_nopermission).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.activity_file_list_merge_layout).visibility = View.VISIBLE
                    updateMergeLayout()
                    showLoading()
                    scanFiles()

                }
            }
        }
    }


    /**
     * destroyed is set and queued messages removed, so a scan still running cannot update the
     * views of a closed screen. The bean and bucket lists are emptied, while the tab lists such as
     * allFiles are left as they are.
     */
    override fun onDestroy() {
        super.onDestroy()
        destroyed = true
        cacheFiles.clear()
        wechatFiles.clear()
        otherFiles.clear()
        pendingFiles.clear()
        externalOtherFiles.clear()
        qqScanFiles.clear()
        weixinScanFiles.clear()
        pwdBeans.clear()
        fileBeans.clear()
        scanResults.clear()
        externalBeans.clear()
        qqScanBeans.clear()
        weixin3Beans.clear()
        resultHandler.removeCallbacksAndMessages(null)
    }

    /**
     * pwdScanTask searches the device for the tool's extensions and posts 3. downScanTask walks
     * App.scanDir and posts 2, and ddScanTask walks App.qqRecvDir and posts 4. Each task finishes
     * adding FilePwdBeans to its list before posting, so the handler reads a complete list.
     */
    fun scanFiles(){
        val pwdScanTask = Runnable {
            // getExtension(convertType) is split on "/" into the suffix array. The two count
            // helpers split the same string and test it against upper-cased names.
            val scanFiles = CommonUtils.findFilesBySuffix(
                App.getInstance(),
                FileTypeHelper.getInstance().getExtension(convertType).split("/").toTypedArray()
            )

            for ((i, path) in scanFiles.withIndex()) {
                val filePwdBean = FilePwdBean()
                filePwdBean.file = File(path)
                pwdBeans.add(filePwdBean)
            }
            val message = Message()
            message.what = 3
            resultHandler.sendMessage(message)
        }

        val downScanTask = Runnable {
            val scanFiles = VideoFileUtils.findVideoFiles(
                File(App.scanDir),
                FileTypeHelper.getInstance().getExtension(convertType)
            )

            for ((i, file) in scanFiles.withIndex()) {
                val filePwdBean = FilePwdBean()
                filePwdBean.file = file
                fileBeans.add(filePwdBean)
            }
            val message = Message()
            message.what = 2
            resultHandler.sendMessage(message)
        }

        val ddScanTask = Runnable {
                val scanFiles = VideoFileUtils.findVideoFiles(
                    File(App.qqRecvDir),
                    FileTypeHelper.getInstance().getExtension(convertType)
                )

                for ((i, file) in scanFiles.withIndex()) {
                    val filePwdBean = FilePwdBean()
                    filePwdBean.file = file
                    externalBeans.add(filePwdBean)
                }
                val message = Message()
                message.what = 4
                resultHandler.sendMessage(message)
        }
        // Moving pwdScanTask first would leave the results of messages 2 and 4 out of allFiles,
        // since only message 3 merges the buckets.
        ThreadPoolManager.getInstance().execute(Runnable {
            downScanTask.run()
            ddScanTask.run()
            pwdScanTask.run()
        })
    }

    /**
     * Shows a filtered list. Outside filepack it first unticks every listed bean and resets the
     * count label, so a tab, chip or search change starts a fresh selection; in filepack ticks
     * survive. An empty list switches to the empty-state views and leaves the adapters untouched,
     * so the hidden RecyclerView keeps its old rows.
     */
    fun showFileList(list: MutableList<FileInForBean>) {
        if (convertType != "filepack") {
            findViewById<TextView>(R.id.activity_file_list_all_number).text = "（已选：0份）"

            for (bean in list) {
                if (convertType != "filepack") {
                    bean.isCheck = false
                }
            }
        }


        if (list.size > 0) {
            if(findViewById<LinearLayout>(R.id.activity_file_list_rv_layout).visibility == View.GONE){
                findViewById<LinearLayout>(R.id.activity_file_list_rv_layout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.activity_file_list_nofile).visibility = View.GONE
                findViewById<LinearLayout>(R.id.activity_file_list_nofile_hint).visibility = View.GONE
            }

            // currentFiles always takes the list, so select-all and the bottom button act on
            // exactly what is shown.
            currentFiles = list
            if(suffixRule == FileTypeHelper.imageExtensions|| suffixRule == FileTypeHelper.videoExtensions){
                if(currentFiles.size > 0 ){
                    findViewById<RecyclerView>(R.id.activity_file_list_rv1).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.activity_file_list_rv).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.activity_file_list_nofile).visibility = View.GONE
                }else{
                    findViewById<RecyclerView>(R.id.activity_file_list_rv1).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.activity_file_list_rv).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.activity_file_list_nofile).visibility = View.VISIBLE
                }

                if(gridAdapter == null){
                    gridAdapter  = GridFileListAdapter(list,this)
                    findViewById<RecyclerView>(R.id.activity_file_list_rv1).adapter  =gridAdapter
                }else{
                    gridAdapter?.J(list)
                }
            }else{
                if(currentFiles.size > 0 ){
                    findViewById<RecyclerView>(R.id.activity_file_list_rv1).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.activity_file_list_rv).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.activity_file_list_nofile).visibility = View.GONE
                }else{
                    findViewById<RecyclerView>(R.id.activity_file_list_rv1).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.activity_file_list_rv).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.activity_file_list_nofile).visibility = View.VISIBLE
                }

                if(mainAdapter == null){
                    mainAdapter  = FileListAdapter(list, this)
                    findViewById<RecyclerView>(R.id.activity_file_list_rv).adapter  =mainAdapter
                }else{
                    mainAdapter?.J(list)
                }
            }
        } else {
            currentFiles = list
            if(findViewById<LinearLayout>(R.id.activity_file_list_nofile).visibility == View.GONE){
                findViewById<LinearLayout>(R.id.activity_file_list_rv_layout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.activity_file_list_nofile).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.activity_file_list_nofile_hint).visibility = View.VISIBLE
            }

        }
    }

    /**
     * Counts files in list that contain one of the tool's extensions in the upper-cased name,
     * contain the search text, and whose dotted extension appears in bb. For A.PDF, with PDF among
     * the tool's suffixes and bb holding .pdf, the count rises by one. The break after the first
     * passing suffix counts each file at most once.
     */
    fun countByTypeSuffix(bb: String, list: MutableList<FileInForBean> ): Int {
        var fileList = mutableListOf<FileInForBean>()
        for ((i, bean) in list.withIndex()) {
            // The suffix array is rebuilt for every file and compared against the upper-cased
            // name, so only upper-case suffix parts can ever match.
            val suffixStrings = FileTypeHelper.getInstance().getExtension(convertType).split("/").toTypedArray()
            for ((i ,suffixString) in suffixStrings.withIndex()) {
                if(bean.name.uppercase().contains(suffixString)){
                    if(bean.name.uppercase().contains(findViewById<EditText>(R.id.activity_file_list_edit).text.toString().uppercase())){

                        // The extension is lowercased, as filterByKeyword does.
                        if(bb.lowercase().contains(".${CommonUtils.getFileType(bean.name).lowercase()}"))
                            fileList.add(bean)
                        break
                    }
                }
            }
        }
        return fileList.size
    }

    /**
     * Same test as countByTypeSuffix with suffixRule as the rule. It can be lower than the size of
     * filterByKeyword's result, because that filter skips the tool-extension check.
     */
    fun countFilteredFiles(list: MutableList<FileInForBean> ): Int {
        var fileList = mutableListOf<FileInForBean>()
        for ((i, bean) in list.withIndex()) {
            val suffixStrings = FileTypeHelper.getInstance().getExtension(convertType).split("/").toTypedArray()
            for ((i ,suffixString) in suffixStrings.withIndex()) {
                if(bean.name.uppercase().contains(suffixString)){
                    if(bean.name.uppercase().contains(findViewById<EditText>(R.id.activity_file_list_edit).text.toString().uppercase())){

                        if(suffixRule.lowercase().contains(".${CommonUtils.getFileType(bean.name).lowercase()}"))
                            fileList.add(bean)
                        break
                    }
                }
            }
        }

        return fileList.size
    }

    /**
     * Keeps beans whose name contains the search text, ignoring case, and whose lowercased
     * extension with a leading dot is found in suffixRule, then sorts them newest first. The
     * result is a new list holding the same bean objects, so ticking a shown file also ticks it in
     * its source list.
     */
    fun filterByKeyword(list: MutableList<FileInForBean> ): MutableList<FileInForBean> {
        var fileList = mutableListOf<FileInForBean>()
        for ((i, bean) in list.withIndex()) {
            if(bean.name.uppercase().contains(findViewById<EditText>(R.id.activity_file_list_edit).text.toString().uppercase())){
                if(suffixRule.lowercase().contains(".${CommonUtils.getFileType(bean.name).lowercase()}"))
                    fileList.add(bean)
            }
        }
        // o2 before o1 gives descending time: a bean with time 2000 comes before one with time
        // 1000.
        Collections.sort(fileList, Comparator { o1, o2 -> o2.time.compareTo(o1.time) })
        return fileList;
    }

    /**
     * Decodes the eye icon again on every call and sets how the password field is displayed. The
     * caller then puts eyeDrawable on the icon.
     */
    fun changeEyeState(resId: Int, method: TransformationMethod, edit: EditText) {
        eyeBitmap = BitmapFactory.decodeResource(resources, resId)
        eyeDrawable = BitmapDrawable(resources, eyeBitmap)
        edit.transformationMethod = method
    }

    /**
     * Asks for the password of bean and checks it by opening the PDF with loadPdfPageCount. A
     * correct password sends the file on like startConvert does, with the password attached, and
     * closes this screen. A wrong one reveals the hint text and keeps the dialog open.
     */
    fun showPasswordDialog(bean: FileInForBean) {
        if (pwdDialog == null) {
            pwdDialog = AlertDialog.Builder(this).create()
        }
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown, and content set on the window afterwards replaces it. Clearing the two
        // focus flags lets the EditText raise the soft keyboard.
        pwdDialog?.show()
        pwdDialog?.setCanceledOnTouchOutside(true)
        pwdDialog?.setCancelable(true)
        val window = pwdDialog?.window
        window!!.setContentView(R.layout.dialog_pwd_edit)
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val edit = window.findViewById<EditText>(R.id.dialog_pwd_edit_edit)
        val image = window.findViewById<ImageView>(R.id.dialog_pwd_edit_image)
        val ok = window.findViewById<TextView>(R.id.dialog_pwd_edit_ok)
        val hint = window.findViewById<TextView>(R.id.dialog_pwd_edit_hint)
        val cancel = window.findViewById<TextView>(R.id.dialog_pwd_edit_cancel)
        image.setOnClickListener {
            if (passwordHidden) {
                changeEyeState(R.drawable.close_eye, PasswordTransformationMethod.getInstance(), edit)
            } else {
                changeEyeState(R.drawable.open_eye, HideReturnsTransformationMethod.getInstance(), edit)
            }
            edit.setSelection(edit.text.length)
            image.setImageDrawable(eyeDrawable)
            passwordHidden = !passwordHidden
        }
        cancel.setOnClickListener {
            pwdDialog?.dismiss()

        }
        // On dismiss the eye bitmap is recycled and the icon cleared, so the next open decodes a
        // fresh one.
        pwdDialog?.setOnDismissListener {
            if (eyeBitmap != null && !eyeBitmap?.isRecycled!!) {
                eyeDrawable?.callback = null
                eyeBitmap?.recycle()
                eyeBitmap = null
                image.setImageDrawable(null)
            }
        }
        ok.setOnClickListener {
            if (edit.text.toString().isEmpty()) {
                ToastUtils.show("请输入密码!")

            } else {
                try {
                    loadPdfPageCount(bean.path,edit.text.toString(),bean)
                    // Merge flows skip the type routing: the path and password go to
                    // PdfMergeActivity or back to the caller.
                    if (isMerge) {
                        if (createNewFile) {
                            val intent = Intent(this, PdfMergeActivity::class.java)
                            intent.putExtra("type", convertType)
                            intent.putExtra("title", pageTitle )
                            intent.putExtra("path", bean.path)
                            intent.putExtra("pwd", edit.text.toString())
                            startActivity(intent)
                        } else {
                            var intent = Intent()
                            intent.putExtra("path", bean.path)
                            intent.putExtra("pwd", edit.text.toString())
                            setResult(Activity.RESULT_OK, intent)
                        }

                    } else {
                        if (convertType == "fileread") {
                            val intent = Intent(this, TbsWebviewActivity::class.java)
                            intent.putExtra("path", bean.path)
                            intent.putExtra("password", edit.text.toString())
                            intent.putExtra("type", convertType)
                            intent.putExtra("title", pageTitle)
                            startActivity(intent)

                        } else if (convertType == "pdftoimage" || convertType == "pdfgetimage" || convertType == "pdfrotate") {
                            val intent = Intent(this, PdfToImageActivity::class.java)
                            intent.putExtra("data", Gson().toJson(bean))
                            intent.putExtra("password", edit.text.toString())
                            intent.putExtra("title",pageTitle)
                            intent.putExtra("type", convertType)
                            startActivity(intent)
                        } else if (convertType == "pdfcompress") {
                            val intent = Intent(this, PdfCompressActivity::class.java)
                            intent.putExtra("data", Gson().toJson(bean))
                            intent.putExtra("password", edit.text.toString())
                            intent.putExtra("title",pageTitle)
                            intent.putExtra("type", convertType)
                            startActivity(intent)
                        } else if (convertType == "pdfsplit") {
                            // This check runs after the password open has filled bean.number. A
                            // one-page file returns here with the dialog still open and the screen
                            // not finished.
                            if(bean.number<2 && bean.number >-1){
                                ToastUtils.show("文档页数少于2页,不能进行拆分！")
                                return@setOnClickListener
                            }
                            val intent = Intent(this, PdfSplitActivity::class.java)
                            intent.putExtra("data", Gson().toJson(bean))
                            intent.putExtra("password", edit.text.toString())
                            intent.putExtra("title",pageTitle)
                            intent.putExtra("type", convertType)
                            startActivity(intent)
                        }
                        else if(convertType == "pdfsign"){
                            val intent = Intent(this, PdfSignActivity::class.java)
                            intent.putExtra("data", Gson().toJson(bean))
                            intent.putExtra("password", edit.text.toString())
                            intent.putExtra("title",pageTitle)
                            intent.putExtra("type", convertType)
                            startActivity(intent)
                        }
                        else {
                            val intent = Intent(this, PdfToWordActivity::class.java)
                            intent.putExtra("data", Gson().toJson(bean))
                            intent.putExtra("password", edit.text.toString())
                            intent.putExtra("title",pageTitle)
                            intent.putExtra("type", convertType)
                            startActivity(intent)
                        }
                    }

                    // finish and dismiss run only after a successful open and launch; an exception
                    // skips both.
                    finish()
                    pwdDialog?.dismiss()
                } catch (e: Exception) {
                    // Only a password error reveals the hint; any other exception is ignored and
                    // the dialog stays as it is.
                    if (e.message.toString().contains("password")) {
                        hint.visibility = View.VISIBLE
                    }

                }
            }
        }
    }

    /**
     * Bottom sheet for picking the compression level of a batch. The level goes to PiLiangActivity
     * as the string extra "sizeCompress" together with the ticked beans as JSON.
     */
    fun showCompressDialog(newList: MutableList<FileInForBean>) {
        // size starts as "70" and changes only when the slider reports progress, so an untouched
        // slider sends 70.
        var size = "70"
        if (compressDialog == null) {
            compressDialog = AlertDialog.Builder(this).create()
        }
        compressDialog?.show()
        compressDialog?.setCanceledOnTouchOutside(true)
        val window = compressDialog?.window
        window!!.setContentView(R.layout.dialog_selct_com_style)
        window.setGravity(Gravity.BOTTOM) // 显示在底部
        window.decorView.setPadding(0, 0, 0, 0) // 消除边距
        val lp = window.attributes // 获取dialog当前的布局参数
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT // 宽度占满父布局
        lp.horizontalMargin = 0f // 水平margin为0，填满屏幕宽度
        window.attributes = lp
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val colse = window.findViewById<ImageView>(R.id.dialog_selct_style_x)
        val allHapus = window.findViewById<TextView>(R.id.dialog_selct_style_zhuanhuan)
        val seekbar = window.findViewById<SeekBar>(R.id.dialog_selct_style_seekbar)
        val number = window.findViewById<TextView>(R.id.dialog_selct_style_number)
        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // Every progress change, from the user or from code, updates both size and the
                // percent label.
                size = progress.toString() + ""
                number.text = "$size%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })
        colse.setOnClickListener {
            compressDialog?.dismiss()
        }
        allHapus.setOnClickListener {

            val piLiangIntent = Intent(this, PiLiangActivity::class.java)
            piLiangIntent.putExtra("data", Gson().toJson(newList))
            piLiangIntent.putExtra("sizeCompress", size)
            piLiangIntent.putExtra("title",pageTitle)
            piLiangIntent.putExtra("type", convertType)
            startActivity(piLiangIntent)
            dismissLoading()
            finish()
            // The launch and finish happen before the dismiss; the beans and level are fixed at
            // the moment of the tap.
            compressDialog?.dismiss()
        }
    }



    private var permissionDialog4: AlertDialog? = null

    /**
     * Explains the all-files permission and cannot be closed by touching outside. Cancel records
     * "isRefusePermission", so onCreate later shows the panel without asking, and shows that panel
     * now. OK opens the MANAGE_APP_ALL_FILES_ACCESS_PERMISSION settings screen for this package
     * with request code 30003.
     */
    fun showPermissionDialog4() {
        if (permissionDialog4 == null) {
            permissionDialog4 = AlertDialog.Builder(this).create()
        }
        permissionDialog4?.show()
        permissionDialog4?.setCanceledOnTouchOutside(false)

        val window = permissionDialog4?.window
        window!!.setContentView(R.layout.dialog_permissoon)
        window.setGravity(Gravity.BOTTOM)
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.horizontalMargin = 0f
        window.attributes = lp
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val ok = window.findViewById<TextView>(R.id.dialog_permissoon_ok)
        val cancel = window.findViewById<TextView>(R.id.dialog_permissoon_cancel)
        val img = window.findViewById<ImageView>(R.id.dialog_permissoon_image)
        val title = window.findViewById<TextView>(R.id.dialog_permissoon_title)
        val content = window.findViewById<TextView>(R.id.dialog_permissoon_content)
        img.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.ABOUT.toInt()))
        title.text = getString(R.string.title_name)
        content.text =
            "为了快速查看和保存文档、照片，请允许" + getString(R.string.title_name) + "访问设备上的文件。"
        cancel.setOnClickListener {
            prefs.putBoolean("isRefusePermission",true)
            findViewById<LinearLayout>(R.id.activity_file_list_nofile).visibility = View.GONE
            findViewById<LinearLayout>(R.id.activity_file_list_merge_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.activity_file_list_seek_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.activity_file_list_nopermission).visibility = View.VISIBLE
            permissionDialog4?.dismiss()
        }
        ok.setOnClickListener {
            // If the settings screen cannot be opened, the exception is only logged; the dialog is
            // dismissed either way.
            try {
                if (Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager()) {
                    val intent = Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION")
                    intent.data = Uri.parse(String.format("package:%s", packageName))
                    startActivityForResult(intent, 30003)
                }
            } catch (e: Exception) {
                LogUtil.log("requestPermission Exception: " + e.message)
            }
            permissionDialog4?.dismiss()
        }
    }

    /**
     * Shown by pdfdecode when the PDF opens without a password; the cancel control or a touch
     * outside closes it.
     */
    fun showNoPwdDialog() {
        if (noPwdDialog == null) {
            noPwdDialog = AlertDialog.Builder(this).create()
        }
        noPwdDialog?.show()
        noPwdDialog?.setCanceledOnTouchOutside(true)
        noPwdDialog?.setCancelable(true)
        val window = noPwdDialog?.window
        window!!.setContentView(R.layout.dialog_no_pwd_hint)
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val cancel = window.findViewById<TextView>(R.id.dialog_no_pwd_hint_cancel)
        cancel.setOnClickListener { noPwdDialog?.dismiss() }
    }

    /**
     * Bottom sheet opened from the no-file hint, with a close control and an import link to
     * InToFileActivity.
     */
    fun showNofileHintDialog() {
        if (nofileHintDialog == null) {
            nofileHintDialog = AlertDialog.Builder(this).create()
        }
        nofileHintDialog?.show()

        nofileHintDialog?.setCanceledOnTouchOutside(true)
        val window = nofileHintDialog?.window
        window!!.setContentView(R.layout.dialog_nofile_hint)

        window.setGravity(Gravity.BOTTOM)
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT
        lp.horizontalMargin = 0f
        window.attributes = lp

        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val image = window.findViewById<ImageView>(R.id.dialog_nofile_hint_x)
        val daoru = window.findViewById<TextView>(R.id.dialog_nofile_hint_daoru)

        image.setOnClickListener {
            nofileHintDialog?.dismiss()
        }

        daoru.setOnClickListener {
            startActivity(Intent(this, InToFileActivity::class.java))
            nofileHintDialog?.dismiss()
        }
    }



    /**
     * The bottom bar is shown only in merge or batch mode. Merge mode labels it 去合并 and shows the
     * select-all row. filepack raises selectLimit to 20, labels it 去打包 and swaps the 微信 and QQ
     * tabs for image, video and file tabs.
     */
    fun updateMergeLayout(){
        if(isFileMerge || batchMode){
            findViewById<LinearLayout>(R.id.activity_file_list_merge_layout).visibility = View.VISIBLE
            findViewById<View>(R.id.activity_file_list_rv_line).visibility = View.VISIBLE
            if (isFileMerge) {
                findViewById<TextView>(R.id.activity_file_list_all_merge_text).setText("去合并")
                findViewById<LinearLayout>(R.id.activity_file_list_ck_layout).visibility = View.VISIBLE

            }
            else{
                if(convertType == "filepack"){
                    selectLimit =20
                    findViewById<TextView>(R.id.activity_file_list_all_merge_text).setText("去打包")
                    findViewById<RadioButton>(R.id.activity_file_list_image).visibility = View.VISIBLE
                    findViewById<RadioButton>(R.id.activity_file_list_video).visibility = View.VISIBLE
                    findViewById<RadioButton>(R.id.activity_file_list_file).visibility = View.VISIBLE
                    findViewById<RadioButton>(R.id.activity_file_list_weixin).visibility = View.GONE
                    findViewById<RadioButton>(R.id.activity_file_list_qq).visibility = View.GONE
                }
            }
        }
        else{
            findViewById<LinearLayout>(R.id.activity_file_list_merge_layout).visibility = View.GONE
        }
    }

    /**
     * Fetches a count on an IO thread and shows it on the main thread. onErrorReturn turns a
     * failed request into an empty FileCountBean, so the label changes only for code 1 with a
     * count above 0.
     */
    fun loadConvertCount(type:String){
        ApiClient.getApi().getFileCount(mApp.userType,type,"0","","0")
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn {
                FileCountBean()
            }
            .doOnNext{
                if (it != null && it.code == 1 && it.data > 0) {
                    findViewById<TextView>(R.id.activity_file_list_yizhuannumber).text = it.data.toString()
                }
            }
            .doOnError{
            }
            .subscribe()
    }

    /**
     * Fetches the member file count and hands each response to FileCountResultHandler. When index
     * is not 1 and the quota is then 0, currentFiles is shown again, which outside filepack also
     * clears their ticks. Because onErrorReturn absorbs request errors, doOnError sees only
     * exceptions thrown inside doOnNext; for index 1 those close this screen.
     */
    fun  checkMemberQuota(index : Int){
        ApiClient.getApi().getFileCount(mApp.userType,"0","0","1","1")
        .subscribeOn(IoScheduler.io())
        .observeOn(MainScheduler.mainThread())
        .onErrorReturn {
            FileCountBean()
            }
            .doOnNext{
            FileCountResultHandler(index, this)(it)
            if (index == 1){
            }
            else{
                if (memberQuota == 0)
                    showFileList(currentFiles)
            }
            }
            .doOnError{
                if (index == 1){
                    finish()
                }
                ToastUtils.show("会员信息获取失败,请重新进入转换页面!")
            }
            .subscribe()
    }
    /**
     * With type 1 and response code 1, stores the member's file_limit_num as App.vipLevel. A
     * non-zero value later turns on the quota checks in the bottom button and the checkMemberQuota
     * call in onCreate.
     */
    fun loadMemberInfo(type:Int)
    {
        ApiClient.getApi().getUserInfo(mApp.token)
        .subscribeOn(IoScheduler.io())
        .observeOn(MainScheduler.mainThread())
        .onErrorReturn { MyBean() }
        .doOnNext {
            if (it?.code == 1) {
                if(type == 1){
                    App.vipLevel = it.data.vip.package_auth.file_limit_num.toInt()
                }
            }
        }
        .doOnError{
        }
        .subscribe()
    }
    /**
     * Shows data.total from the file query in the counter. An error, a code other than 1 or a
     * response without data leaves the counter as it was.
     */
    fun loadTransferCount(){
        ApiClient.getApi().queryFiles(mApp.token,"","1","1","","","",-1)
        .subscribeOn(IoScheduler.io())
        .observeOn(MainScheduler.mainThread())
        .onErrorReturn {
            FilesListBean()
        }
        .doOnNext{
            if (it != null && it.code == 1 && it.data != null) {
                findViewById<TextView>(R.id.activity_file_list_yizhuannumber).text = it.data.total
            }

        }
        .doOnError{
        }
        .subscribe()
    }

    /**
     * Acts only for request code App.versionCode and reads the permission from the package manager
     * instead of grantResults. If granted, it creates App.downDir, registers the X5 callbacks,
     * restores the panels and starts the scan; if denied, it shows the no-permission panel.
     * PermissionManager is reset for every request code.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == App.versionCode) {
            if (getPackageManager().checkPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    getPackageName()
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                val myFile =  File(App.downDir)
                if(! myFile.exists()){
                    myFile.mkdirs()
                }
                val cb: a.f = object : a.f {
                    override fun a(arg0: Boolean) {
                        LogUtil.log("isX5InItSuccess onViewInitFinished" + arg0)
                        prefs.putBoolean("isX5InItSuccess",arg0)
                    }

                    override fun b() {
                        LogUtil.log("isX5InItSuccess onCoreInitFinished")
                    }
                }
                // Same callbacks and prefs keys as the 40001 branch of onActivityResult.
                a.Y(object : X5DownloadListener {
                    override fun onDownloadProgress(status:Int) {
                        LogUtil.log("isX5InItSuccess onDownloadProgress"+status)
                    }

                    override fun onInstallFinish(status:Int) {
                        prefs.putBoolean("isX5InstallSuccess",true)
                        LogUtil.log("isX5InItSuccess onInstallFinish"+true)

                    }

                    override fun onDownloadFinish(status:Int) {
                        LogUtil.log("isX5InItSuccess onDownloadFinish"+status)
                        if(status  == 100){
                            prefs.putBoolean("isX5DownSuccess",true)
                        }
                    }
                })
                a.J(
                    getApplicationContext(),
                    cb
                )
                findViewById<LinearLayout>(R.id.activity_file_list_seek_layout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.activity_file_list_nofile).visibility = View.GONE
                findViewById<LinearLayout>(R.id.activity_file_list_nopermission).visibility = View.GONE
                findViewById<LinearLayout>(R.id.activity_file_list_merge_layout).visibility = View.VISIBLE
                updateMergeLayout()
                showLoading()
                scanFiles()

            } else {
                findViewById<LinearLayout>(R.id.activity_file_list_seek_layout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.activity_file_list_nofile).visibility = View.GONE
                findViewById<LinearLayout>(R.id.activity_file_list_merge_layout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.activity_file_list_nopermission).visibility = View.VISIBLE
                // onCreate sets "isCheckPermissions" right after asking, so a denial of that first
                // request already finds the flag true and opens showPermissionDialog. The else
                // branch only records the flag.
                if(prefs.getBoolean("isCheckPermissions", false)){
                    showPermissionDialog()
                }
                else{
                    prefs.putBoolean("isCheckPermissions", true)
                }
            }
        }
        PermissionManager.getInstance().reset()

    }

}
