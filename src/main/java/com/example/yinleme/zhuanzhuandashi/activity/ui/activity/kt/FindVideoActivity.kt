/*
 * Finds video files on the device, groups them by day, filters them by source tab and keyword, and
 * passes the chosen ones to a conversion screen. Once storage access is confirmed, scanFiles runs
 * a first pass on a pool thread that loads album videos and groups them. It then sends message 1
 * to handler, which shows those groups and hands pendingFiles to VideoFileUtils.startVideoScan.
 * Message 5 later runs scanRunnable, which sorts those files by path into source lists and swaps
 * them in before message 2 redraws the list and tab counts. The tab, search and merge handlers all
 * share filterType, the keyword field and groups, and the merge button reads App-level membership
 * fields that the network loaders fill.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.VideoFileBean
import com.example.yinleme.zhuanzhuandashi.bean.VideoFileBean2
import com.example.yinleme.ysds.R
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_find_video.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.concurrent.ConcurrentLinkedQueue
import unnamed.ActivityPresenter
import unnamed.ApiClient
import unnamed.CommonUtils
import unnamed.DateFormatUtils
import unnamed.DrawableRes
import unnamed.FileSizeUtil
import unnamed.IoScheduler
import unnamed.LogUtil
import unnamed.MainScheduler
import unnamed.PermissionManager
import unnamed.ThreadPoolManager
import unnamed.TokenUtils
import unnamed.VideoFileUtils
import unnamed.longToast
import unnamed.toast

class FindVideoActivity : BaseActivity<ActivityPresenter>() {
    /**
     * Stays null until message 1 or 2 builds a VideoTitleAdapter, so a showFiles call before then
     * rebuilds groups without redrawing anything.
     */
    var adapter: BaseQuickAdapter<VideoFileBean2, BaseViewHolder>? = null
    /**
     * The second scan pass. scanFiles assigns it, and it runs only when handler receives message
     * 5.
     */
    var scanRunnable: Runnable? = null
    /**
     * Created on the first showPermissionDialog5 call and reused on later calls.
     */
    private var permissionDialog5: AlertDialog? = null
    /**
     * Requested together on Android 6 through 10, though onCreate checks only the read permission
     * to decide whether to scan.
     */
    private var permissions: Array<String> = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Passed unchanged to VideoFileUtils.startVideoScan and to whichever screen the merge button
     * opens.
     */
    var type: String = ""
    private var lastKeyword: String = ""
    /**
     * Shown in the header and forwarded as the title extra. Inside showPermissionDialog5 a local
     * TextView with the same name shadows it.
     */
    private var title: String = ""
    private var unusedFiles: MutableList<VideoFileBean> = ArrayList()
    /**
     * Holds the album videos after the first pass. On the main thread, just before message 2, it
     * is replaced by scanRunnable's list; filterType 1 filters this list.
     */
    var allFiles: MutableList<VideoFileBean> = ArrayList()
    /**
     * The day groups currently given to the adapter. The merge button and getCheckedCount read
     * check marks from it, and showFiles rebuilds it.
     */
    var groups: MutableList<VideoFileBean2> = ArrayList()
    private var unusedList: MutableList<VideoFileBean2> = ArrayList()
    /**
     * Holds one day string per group, each with a slash appended, and is searched as text to tell
     * whether a day already has a group.
     */
    val dateKeys: MutableList<String> = ArrayList()
    private var token: String = TokenUtils.getToken()
    /**
     * Handed to VideoFileUtils.startVideoScan by message 1 and read by scanRunnable on a pool
     * thread, so it must tolerate access from more than one thread.
     */
    var pendingFiles: ConcurrentLinkedQueue<File> = ConcurrentLinkedQueue()
    /**
     * Selects the list that the search button and text watcher filter: 1 allFiles, 2 weixinFiles,
     * 3 qqFiles, 4 qiWeiFiles, 5 xiangceFiles. The radio group sets it.
     */
    var filterType: Int = 1
    private var unusedGroups: MutableList<VideoFileBean2> = ArrayList()
    /**
     * Source lists shown by the tabs. scanRunnable replaces the first three, while the first pass
     * fills xiangceFiles.
     */
    var weixinFiles: MutableList<VideoFileBean> = ArrayList()
    var qqFiles: MutableList<VideoFileBean> = ArrayList()
    var qiWeiFiles: MutableList<VideoFileBean> = ArrayList()
    var xiangceFiles: MutableList<VideoFileBean> = ArrayList()
    val maxSelect = 5
    /**
     * -1 means the used-count request hasn't answered yet. Otherwise this is the remaining quota,
     * App.vipLevel minus files already used, e.g. limit 10 with 7 used gives 3.
     */
    var vipLimit = -1

    override fun createPresenter(): ActivityPresenter = ActivityPresenter()

    /**
     * Reads the extras, sets up the list, decides whether to scan or ask for storage access, wires
     * the tab, search and merge controls, and starts the network loaders.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_video)
        // Sizes the spacer view to the status bar height so the header starts below the status
        // bar.
        layout_status_height.layoutParams.height = CommonUtils.getStatusBarHeightFrom(this)
        // Calling toString on a missing extra gives the text "null" rather than failing, and the
        // same holds for title below.
        type = intent.getStringExtra("type").toString()
        title = intent.getStringExtra("title").toString()
        activity_find_video_title.text = title
        activity_find_video_back.setOnClickListener {
            finish()
        }
        val mLayoutManager = LinearLayoutManager(this)
        activity_find_video_rv.layoutManager = mLayoutManager
        // On Android 11 and later, scanning needs all-files access. A refusal already stored by
        // the dialog's cancel button shows the no-permission view instead of asking again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { //Android11
            if (Environment.isExternalStorageManager()) {
                scanFiles()
            } else {
                if (prefs.getBoolean("isRefusePermission", false)) {
                    activity_find_video_no_file.visibility = View.GONE
                    activity_find_video_nopermission.visibility = View.VISIBLE
                } else {
                    showPermissionDialog5()
                }
            }
        } else {
            // Below Android 11 the read permission decides. The request is made only once,
            // recorded by isCheckPermissions, and later launches without access show the
            // no-permission view with search hidden.
            if (ContextCompat.checkSelfPermission(
                    this@FindVideoActivity, Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                scanFiles()
            } else {
                if (prefs.getBoolean("isCheckPermissions", false)) {
                    activity_find_video_nopermission.visibility = View.VISIBLE
                    activity_find_video_no_file.visibility = View.GONE
                    activity_find_video_seek_layout.visibility = View.GONE
                } else {
                    // Runtime requests exist only from Android 6. Below that, storage permissions
                    // are granted at install, so the check above has already passed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        CommonUtils.requestPermissions(this@FindVideoActivity, permissions)
                        prefs.putBoolean("isCheckPermissions", true)
                    }
                }
            }
        }
        activity_find_video_packName.text =
            "请允许" + getString(R.string.title_name) + "访问设备上的文件"
        // Reopens the all-files dialog on Android 11 and later, and the storage-permission dialog
        // on older versions.
        activity_find_video_setting.setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                showPermissionDialog5()
            } else {
                showStoragePermissionDialog()
            }
        }

        // Each tab stores its filterType code, gives groups a fresh list and redraws from that
        // tab's source list filtered by the current keyword. Because filterByKeyword runs, every
        // check mark in that source list is also cleared.
        activity_find_video_radiogroup.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.activity_find_video_all -> {
                    filterType = 1
                    groups = ArrayList()
                    showFiles(filterByKeyword(allFiles))
                }
                R.id.activity_find_video_qq -> {
                    filterType = 3
                    groups = ArrayList()
                    showFiles(filterByKeyword(qqFiles))
                }
                R.id.activity_find_video_weixin -> {

                    filterType = 2
                    groups = ArrayList()
                    showFiles(filterByKeyword(weixinFiles))
                }
                R.id.activity_find_video_qiwei -> {
                    filterType = 4
                    groups = ArrayList()
                    showFiles(filterByKeyword(qiWeiFiles))
                }
                R.id.activity_find_video_xiangce -> {
                    filterType = 5
                    groups = ArrayList()
                    showFiles(filterByKeyword(xiangceFiles))
                }
            }
        }

        // Each edit refilters the current tab and recounts all five tab labels with the new
        // keyword. For example, typing "ab" sets each label to the number of that source's files
        // whose names contain "ab" in any case.
        activity_find_video_edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                when (filterType) {
                    1 -> {
                        showFiles(filterByKeyword(allFiles))
                    }
                    2 -> {
                        showFiles(filterByKeyword(weixinFiles))
                    }
                    3 -> {
                        showFiles(filterByKeyword(qqFiles))
                    }
                    4 -> {
                        showFiles(filterByKeyword(qiWeiFiles))
                    }

                    5 -> {
                        showFiles(filterByKeyword(xiangceFiles))
                    }
                }

                activity_find_video_weixin.text = "微信(${countMatching(weixinFiles)})"
                activity_find_video_qq.text = "QQ(${countMatching(qqFiles)})"
                activity_find_video_all.text = "全部(${countMatching(allFiles)})"
                activity_find_video_qiwei.text = "企微(${countMatching(qiWeiFiles)})"
                activity_find_video_xiangce.text = "相册(${countMatching(xiangceFiles)})"

            }
        })

        // Does the same as the text watcher, so tapping it redraws with whatever keyword is
        // already in the field.
        activity_find_video_seek.setOnClickListener {
            when (filterType) {
                1 -> {
                    showFiles(filterByKeyword(allFiles))
                }
                2 -> {
                    showFiles(filterByKeyword(weixinFiles))
                }
                3 -> {
                    showFiles(filterByKeyword(qqFiles))
                }
                4 -> {
                    showFiles(filterByKeyword(qiWeiFiles))
                }

                5 -> {
                    showFiles(filterByKeyword(xiangceFiles))
                }
            }
            activity_find_video_weixin.text = "微信(${countMatching(weixinFiles)})"
            activity_find_video_qq.text = "QQ(${countMatching(qqFiles)})"
            activity_find_video_all.text = "全部(${countMatching(allFiles)})"
            activity_find_video_qiwei.text = "企微(${countMatching(qiWeiFiles)})"
            activity_find_video_xiangce.text = "相册(${countMatching(xiangceFiles)})"
        }

        // Without a token, only the convert count is fetched. With one, the profile, the file
        // total and possibly the used count are requested at the same time, and their answers can
        // arrive in any order.
        if (mApp.token.isEmpty()) {
            loadConvertCount("1")
        } else {
            loadUserInfo()
            loadTotalFiles()
            // App.productId here is whatever was stored before loadUserInfo's answer arrives. Other
            // members fetch their quota on the first merge attempt instead.
            if (App.productId.contains("季")) {
                loadUsedCount()
            }
        }

        // Opens MainActivity with isFlies set to true and closes this screen.
        activity_find_video_yizhuan.setOnClickListener {

            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("isFlies", true)
            startActivity(intent)
            finish()

        }

        // Collects every checked bean across all groups into FileInForBean records. Both size and
        // modfiedTime must be non-null here, or the !! throws.
        activity_find_video_all_merge.setOnClickListener {
            if (groups.isNotEmpty()) {
                val files: MutableList<FileInForBean> = ArrayList()
                groups.forEach {
                    it.list.forEach { bean ->
                        if (bean.isCheck) {
                            val file = FileInForBean()
                            file.path = bean.path
                            file.name = bean.fileName
                            file.size = bean.size!!
                            file.time = bean.modfiedTime!!
                            files.add(file)
                        }
                    }
                }
                // Two or more files go to PiLiangActivity as a JSON array. A single file goes to
                // PdfCompressActivity as a JSON object with an empty password. In both cases this
                // screen then finishes.
                if (files.isNotEmpty()) {
                    if (files.size > 1) {
                        // A batch needs payStatus "1". Anyone else is sent to the membership page
                        // with the selection kept.
                        if (App.payStatus != "1") {
                            openVipPage(type)
                            return@setOnClickListener
                        } else {
                            // A member whose package grants zero batch_process runs has every
                            // check mark cleared and must pick again.
                            if (App.payStatus == "1" && App.downloadCount == 0) {
                                groups.forEach {
                                    it.list.forEach { bean ->
                                        bean.isCheck = false
                                    }
                                }
                                adapter?.notifyDataSetChanged()
                                "您好，您开通的会员暂不支持批量转换功能，请重新选择文件。"
                                    .longToast()
                                return@setOnClickListener
                            }
                            // A vipLevel of 0 skips the quota check. Otherwise, an unanswered
                            // quota (-1) starts loadUsedCount and asks the user to tap again. Once
                            // the quota is known, a selection at or above it opens the limit
                            // dialog: with 3 remaining, 3 files are blocked but 2 go through.
                            if (App.payStatus == "1" && App.vipLevel != 0) {
                                if (vipLimit  ==  -1) {
                                    loadUsedCount()
                                    "获取会员信息失败,请重试!".toast()
                                    return@setOnClickListener
                                }
                                if (files.size >= vipLimit) {
                                    showFileLimitDialog(vipLimit )
                                    return@setOnClickListener
                                }
                            }
                        }
                        val data = Gson().toJson(files)
                        val intent = Intent(this, PiLiangActivity::class.java)
                        intent.putExtra("title", title)
                        intent.putExtra("data", data)
                        intent.putExtra("type", type)
                        startActivity(intent)
                    } else {
                        val data = Gson().toJson(files[0])
                        val intent = Intent(this, PdfCompressActivity::class.java)
                        intent.putExtra("data", data)
                        intent.putExtra("password", "")
                        intent.putExtra("type", type)
                        intent.putExtra("title", title)
                        startActivity(intent)
                    }
                    finish()
                } else {
                    "没有选择文件!".toast()
                }
            } else {
                "没有选择文件!".toast()
            }
        }
    }

    /**
     * Handles only results whose request code equals App.versionCode. Granted read access starts
     * the scan and shows search. Refusal shows the no-permission view, and because onCreate sets
     * isCheckPermissions when it asks, refusing that request goes straight to
     * showStoragePermissionDialog.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == App.versionCode) {
            if (packageManager.checkPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE, packageName
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                scanFiles()
                activity_find_video_seek_layout.visibility = View.VISIBLE
                activity_find_video_no_file.visibility = View.GONE
                activity_find_video_nopermission.visibility = View.GONE
            } else {
                activity_find_video_seek_layout.visibility = View.GONE
                activity_find_video_no_file.visibility = View.GONE
                activity_find_video_nopermission.visibility = View.VISIBLE
                if (prefs.getBoolean("isCheckPermissions", false)) {
                    showStoragePermissionDialog()
                } else {
                    prefs.putBoolean("isCheckPermissions", true)
                }
            }
        }
        // Resets PermissionManager after every result, whatever the request code.
        PermissionManager.getInstance().reset()
    }

    /**
     * Request 40001 rescans only when read access is now granted and does nothing otherwise.
     * Request 30003 is the all-files settings screen opened by showPermissionDialog5, and coming
     * back from it without access closes this screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 40001) {
            if (packageManager.checkPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE, packageName
                )
                == PackageManager.PERMISSION_GRANTED
            ) {
                scanFiles()
                activity_find_video_seek_layout.visibility = View.VISIBLE
                activity_find_video_no_file.visibility = View.GONE
                activity_find_video_nopermission.visibility = View.GONE
            }
        } else if (requestCode == 30003) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) { //进入设置界面权限后再次检测管理是否成功
                // Creates App.downDir before scanning so the save folder exists.
                val f = File(App.downDir)
                if (!f.exists()) {
                    f.mkdirs()
                }
                activity_find_video_nopermission.visibility = View.GONE
                scanFiles()
            } else {
                //未获取到权限，手动结束当前页面或进行相关操作
                finish()
            }
        }
    }

    /**
     * Drops everything still queued on handler at this point, including the posted swap of scan
     * results and any pending message 1, 2 or 5.
     */
    override fun onDestroy() {
        super.onDestroy()
        dismissLoadingDialog()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Builds the all-files access dialog on the first call and reuses it afterwards. show() runs
     * before the window's content is replaced, and the layout, window settings and listeners are
     * applied again on every call. The window is bottom-aligned, full width and transparent behind
     * its layout, and tapping outside does not dismiss it.
     */
    fun showPermissionDialog5() {
        if (permissionDialog5 == null) {
            permissionDialog5 = AlertDialog.Builder(this@FindVideoActivity).create()
        }
        permissionDialog5?.show()
        permissionDialog5?.setCanceledOnTouchOutside(false)
        val window: Window? = permissionDialog5?.window
        window!!.setContentView(R.layout.dialog_permissoon)
        window.setGravity(Gravity.BOTTOM)
        window.decorView.setPadding(0, 0, 0, 0)
        val lp: WindowManager.LayoutParams = window.attributes
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT
        lp.horizontalMargin = 0f
        window.attributes = lp
        window.setBackgroundDrawableResource(R.color.transparency)
        // Clearing these two flags lets the dialog window take focus and interact with the input
        // method.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val yes: TextView = window.findViewById(R.id.dialog_permissoon_ok)
        val no: TextView = window.findViewById(R.id.dialog_permissoon_cancel)
        val image: ImageView = window.findViewById(R.id.dialog_permissoon_image)
        val title: TextView = window.findViewById(R.id.dialog_permissoon_title)
        val content: TextView = window.findViewById(R.id.dialog_permissoon_content)
        image.setImageDrawable(ContextCompat.getDrawable(this@FindVideoActivity, DrawableRes.ABOUT))
        title.text = getString(R.string.title_name)
        content.text =
            "为了快速查看和保存文档、照片，请允许${getString(R.string.title_name)}访问设备上的文件。"
        // Records isRefusePermission so later launches show the no-permission view instead of this
        // dialog.
        no.setOnClickListener {
            prefs.putBoolean("isRefusePermission", true)
            activity_find_video_no_file.visibility = View.GONE
            activity_find_video_nopermission.visibility = View.VISIBLE
            permissionDialog5?.dismiss()
        }
        // Opens the system all-files access screen for this package with request code 30003, which
        // onActivityResult handles. A failure to start it is logged, and the dialog closes either
        // way.
        yes.setOnClickListener {
            val appPackage = packageName
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (!Environment.isExternalStorageManager()) { //没有获取到权限的情况下
                        val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                        intent.data = Uri.parse(String.format("package:%s", appPackage))
                        startActivityForResult(intent, 30003)
                    }
                }
            } catch (e: java.lang.Exception) {
                LogUtil.error("requestPermission Exception: ${e.message}")
            }
            permissionDialog5?.dismiss()
        }
    }

    /**
     * Shows the loading dialog and starts the first pass on the thread pool. scanRunnable is only
     * defined here and runs later, when handler gets message 5.
     */
    fun scanFiles() {
        showLoadingDialog()
        // Loads the album videos first and groups them by day
        val loadRunnable = Runnable {
            allFiles = CommonUtils.getVideoFile()
            val dateFormat = SimpleDateFormat("yyyy年MM月dd日")
            val dateFormat2 = SimpleDateFormat("yyyy-MM-dd")
            // Sorting newest first means groups are created in descending day order and each
            // group's list is also newest first.
            allFiles.sortWith(Comparator { first, second -> second.modfiedTime.compareTo(first.modfiedTime) })
            // Runs on the pool thread and changes the activity's own lists, which message 1 then
            // reads on the main thread.
            groups.clear()
            allFiles.forEachIndexed { index, bean ->
                bean.origin = "相册"
                xiangceFiles.add(bean)
                val group = VideoFileBean2()
                // A day counts as new when its yyyy年MM月dd日 string does not occur in the text of
                // dateKeys. The first bean of a day creates its group, whose time is the same day
                // as yyyyMMdd parsed to a Long, an eight-digit number that grows with the date.
                if (dateKeys.toString().contains(DateFormatUtils.millis2String(bean.modfiedTime, dateFormat))) {
                } else {
                    group.data = DateFormatUtils.millis2String(bean.modfiedTime, dateFormat)
                    group.time = DateFormatUtils.millis2String(bean.modfiedTime, dateFormat2).replace("-", "")
                        .toLong()
                    group.list = ArrayList()
                    dateKeys.add(DateFormatUtils.millis2String(bean.modfiedTime, dateFormat) + "/")
                    groups.add(group)
                }
                // Appends the bean to the group whose data equals its day string.
                groups.forEach {
                    if (it.data == DateFormatUtils.millis2String(bean.modfiedTime, dateFormat)) {
                        it.list.add(bean)
                    }
                }
            }
            // Message 1 tells handler to show these groups and to start the second scan.
            val msg = Message()
            msg.what = 1
            handler.sendMessage(msg)
        }
        // Builds the list from the scanned files and sorts them by source
        scanRunnable = Runnable {
            val files = pendingFiles
            // Everything is built in locals that shadow the fields, so the main thread never sees
            // a half-built list.
            val allFiles: MutableList<VideoFileBean> = ArrayList()
            // Iterating a ConcurrentLinkedQueue is weakly consistent, so files added while this
            // loop runs may or may not be included.
            files.forEachIndexed { index, file ->
                if (file != null) {
                    val bean = VideoFileBean()
                    bean.fileName = file.name
                    bean.modfiedTime = file.lastModified()
                    bean.path = file.absolutePath
                    bean.size = FileSizeUtil.getFileSize(file.absolutePath)
                    allFiles.add(bean)
                } else {
                    LogUtil.error("inde==$index")
                }
            }
            val dateFormat = SimpleDateFormat("yyyy年MM月dd日")
            val dateFormat2 = SimpleDateFormat("yyyy-MM-dd")
            allFiles.sortWith(Comparator { first, second -> second.modfiedTime.compareTo(first.modfiedTime) })
            val groups: MutableList<VideoFileBean2> = ArrayList()
            val dateKeys: MutableList<String> = ArrayList()
            val weixinFiles: MutableList<VideoFileBean> = ArrayList()
            val qqFiles: MutableList<VideoFileBean> = ArrayList()
            val qiWeiFiles: MutableList<VideoFileBean> = ArrayList()
            allFiles.forEachIndexed { index, bean ->
                if (bean.path.toLowerCase().contains("micromsg/download".toLowerCase())) {
                    bean.origin = "微信"
                    weixinFiles.add(bean)
                } else if (bean.path.toLowerCase().contains("tencent/qqfile_recv".toLowerCase())) {
                    bean.origin = "QQ"
                    qqFiles.add(bean)
                } else if (bean.path.toLowerCase().contains("WeiXinWork".toLowerCase())) {
                    bean.origin = "企业微信"
                    qiWeiFiles.add(bean)
                } else if (bean.path.toLowerCase().contains("DCIM/".toLowerCase())) {
                }
                val group = VideoFileBean2()
                if (dateKeys.toString().contains(DateFormatUtils.millis2String(bean.modfiedTime, dateFormat))) {
                } else {
                    group.data = DateFormatUtils.millis2String(bean.modfiedTime, dateFormat)
                    group.time = DateFormatUtils.millis2String(bean.modfiedTime, dateFormat2).replace("-", "")
                        .toLong()
                    group.list = ArrayList()
                    dateKeys.add(DateFormatUtils.millis2String(bean.modfiedTime, dateFormat) + "/")
                    groups.add(group)
                }
                groups.forEach {
                    if (it.data == DateFormatUtils.millis2String(bean.modfiedTime, dateFormat)) {
                        it.list.add(bean)
                    }
                }
            }
            val msg = Message()
            msg.what = 2
            // Swaps the finished lists in on the main thread and only then sends message 2, so the
            // redraw reads the new lists. From here on, allFiles holds this pass's files instead
            // of the album list.
            handler.post {
                this@FindVideoActivity.allFiles = allFiles
                this@FindVideoActivity.groups = groups
                this@FindVideoActivity.weixinFiles = weixinFiles
                this@FindVideoActivity.qqFiles = qqFiles
                this@FindVideoActivity.qiWeiFiles = qiWeiFiles
                handler.sendMessage(msg)
            }
        }
        ThreadPoolManager.getInstance().execute(loadRunnable)

    }

    /**
     * Used when no token is stored. A code-1 answer with a count above zero is written to the
     * converted-files label, and any other answer leaves the label unchanged.
     */
    fun loadConvertCount(mType: String) {
        ApiClient.getApi().getFileCount(mApp.userKey, mType, "0", "", "0").subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread()).onErrorReturn { null }.doOnNext {
                if (it != null) {
                    if (it.code == 1) {
                        if (it.data > 0) {
                            activity_find_video_yizhuannumber.text = it.data.toString()
                        }
                    }
                }
            }.doOnError { }.subscribe()
    }

    /**
     * Sets vipLimit from the used count in a code-1 answer, reading App.vipLevel when the answer
     * arrives, so the result depends on loadUserInfo having set vipLevel by then. Other codes
     * toast the server message and leave vipLimit as it was.
     */
    fun loadUsedCount() {
        ApiClient.getApi().getFileCount(mApp.userKey, "0", "0", "1", "1").subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread()).onErrorReturn { null }
            .doOnNext {
                if (it != null) {
                    if (it.code == 1) {
                        LogUtil.debug("upRecord", "已用次数：${it.data}")
                        vipLimit = App.vipLevel - it.data
                    } else {
                        it.msg.toast()
                    }
                } else {
                    "服务异常!".toast()
                }
            }.doOnError { }.subscribe()
    }

    /**
     * With a token, writes the server's file total into the same label loadConvertCount uses.
     */
    fun loadTotalFiles() {
        ApiClient.getApi().queryFiles(mApp.token, "", "1", "1", "", "", "", -1)
            .subscribeOn(IoScheduler.io()).observeOn(MainScheduler.mainThread())
            .onErrorReturn { null }.doOnNext {
                if (it != null) {
                    if (it.code == 1) {
                        if (it.data != null) {
                            activity_find_video_yizhuannumber.text = it.data.total
                        }
                    }
                }
            }.doOnError { }.subscribe()
    }

    /**
     * Main-thread handler that drives the scan: 5 starts the second pass, 1 shows the first pass,
     * and 2 shows the final result.
     */
    val handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                5 -> {
                    LogUtil.error("countRes size==" + pendingFiles.size)
                    ThreadPoolManager.getInstance().execute(scanRunnable)
                }
                1 -> {
                    // Always builds a new adapter on groups, then hands pendingFiles to
                    // VideoFileUtils.startVideoScan for the second pass to read.
                    adapter = VideoTitleAdapter(this@FindVideoActivity, groups)
                    activity_find_video_rv.adapter = adapter
                    if (groups.size > 0) {
                        activity_find_video_rv.visibility = View.VISIBLE
                        activity_find_video_no_file.visibility = View.GONE
                        activity_find_video_nopermission.visibility = View.GONE
                    }
                    activity_find_video_number.text = "(${allFiles.size})"
                    VideoFileUtils.startVideoScan(this, pendingFiles, type)
                }
                2 -> {
                    // Reuses the adapter when one exists, swapping in groups only when the list is
                    // idle or not computing layout. Otherwise the fields already hold the new
                    // lists while the screen keeps the old ones until the next showFiles.
                    if (adapter == null) {
                        adapter = VideoTitleAdapter(this@FindVideoActivity, groups)
                        activity_find_video_rv.adapter = adapter
                    } else {
                        if (activity_find_video_rv.scrollState == RecyclerView.SCROLL_STATE_IDLE || !activity_find_video_rv.isComputingLayout) {
                            adapter?.setNewData(groups)
                            adapter?.notifyDataSetChanged()
                        }
                    }
                    // An empty result keeps the views that were already visible and only changes
                    // the hint text.
                    if (groups.size > 0) {
                        activity_find_video_rv.visibility = View.VISIBLE
                        activity_find_video_no_file.visibility = View.GONE
                        activity_find_video_nopermission.visibility = View.GONE
                    } else {
                        activity_find_video_hint.text = "未发现相关视频"
                    }
                    activity_find_video_weixin.text = "微信(${countMatching(weixinFiles)})"
                    activity_find_video_qq.text = "QQ(${countMatching(qqFiles)})"
                    activity_find_video_all.text = "全部(${countMatching(allFiles)})"
                    activity_find_video_qiwei.text = "企微(${countMatching(qiWeiFiles)})"
                    activity_find_video_xiangce.text = "相册(${countMatching(xiangceFiles)})"
                    activity_find_video_number.text = "(${allFiles.size})"
                    // Dismisses the loading dialog one second later through a separate Handler,
                    // not through handler.
                    Handler().postDelayed({ dismissLoadingDialog() }, 1000)
                }
            }
        }

    }

    /**
     * Copies the profile answer into App-level fields and stores isVip in prefs. Package limits
     * are copied only when isvip is "1" and both vip and package_auth are present, so non-members
     * keep whatever values were there before.
     */
    fun loadUserInfo() {
        ApiClient.getApi().getUserInfo(mApp.token).subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread()).onErrorReturn { null }
            .doOnNext {
                if (it != null) {
                    if (it.code == 1) {
                        if (it.data != null) {
                            App.payStatus = it.data.isvip
                            App.vipStatus = it.data.vip_type
                            App.memberStatus = it.data.vip_times
                            App.expireStatus = it.data.free_times
                            App.getInstance().setUserType(it.data.user_id)
                            App.userName = it.data.nickname
                            App.userAvatar = it.data.avatar
                            App.balance = it.data.have_singleday_package
                            App.token = it.data.mobile
                            prefs.putString("isVip", App.payStatus)
                            if (it.data.isvip == "1") {
                                if (it.data.vip != null) App.productId = it.data.vip.name
                                if (it.data.vip != null && it.data.vip.package_auth != null) {
                                    // The first branch whose substring productId contains picks
                                    // the quota, so the order matters. Week, quarter and month
                                    // names all take weekLimit, a name containing both 年 and 超级
                                    // takes oneYearLimit, and an unmatched name falls back to the
                                    // package's file_maxsize.
                                    App.quota = when {
                                        App.productId.contains("周") -> {
                                            App.weekLimit.toInt()
                                        }
                                        App.productId.contains("季") -> {
                                            App.weekLimit.toInt()
                                        }
                                        App.productId.contains("月") -> {
                                            App.weekLimit.toInt()
                                        }
                                        App.productId.contains("年") -> {
                                            App.oneYearLimit
                                                .toInt()
                                        }
                                        App.productId.contains("超级") -> {
                                            App.threeYearLimit.toInt()
                                        }
                                        else -> {
                                            it.data.vip.package_auth.file_maxsize
                                                .toInt()
                                                .apply {
                                                    LogUtil.debug("Viplimit", this)
                                                }
                                        }
                                    }
                                    // These fields are parsed with toInt, so a non-numeric value
                                    // throws NumberFormatException inside the handler.
                                    App.vipLevel =
                                        it.data.vip.package_auth.file_limit_num
                                            .toInt()
                                    App.haveWatermark = it.data.vip.package_auth.have_watermark
                                        .toInt()
                                    App.shareCount = it.data.vip.package_auth.table_merge
                                        .toInt()
                                    App.downloadCount = it.data.vip.package_auth.batch_process
                                        .toInt()
                                }
                            }
                        } else {
                            "获取我的信息失败!".toast()
                        }
                    } else {
                        it.msg.toast()
                    }
                } else {
                    "获取我的信息失败!".toast()
                }
            }.doOnError { }.subscribe()
    }

    /**
     * Returns, in input order, the beans whose name contains the keyword, with both upper-cased so
     * case is ignored; an empty keyword matches every bean. It clears isCheck on every input bean,
     * matched or not, which is why showFiles resets the selected label to zero.
     */
    fun filterByKeyword(beans: List<VideoFileBean>): MutableList<VideoFileBean> {
        val files: MutableList<VideoFileBean> = ArrayList()
        beans.forEach { bean ->
            bean.isCheck = false
            if (bean.fileName.toUpperCase().contains(
                    activity_find_video_edit.text.toString().toUpperCase()
                )
            ) {
                files.add(bean)
            }
        }
        return files
    }


    /**
     * Uses the same match as filterByKeyword without touching check marks, so tab labels can be
     * recounted without clearing selections.
     */
    fun countMatching(beans: List<VideoFileBean>): Int {
        val files: MutableList<VideoFileBean> = ArrayList()
        beans.forEach { bean ->
            if (bean.fileName.toUpperCase().contains(
                    activity_find_video_edit.text.toString().toUpperCase()
                )
            ) {
                files.add(bean)
            }
        }
        return files.size
    }

    /**
     * Counts checked beans across every group in groups, which holds only the current tab after
     * filtering.
     */
    fun getCheckedCount(): Int {
        var count = 0
        groups.forEach { videoFileBean2 ->
            videoFileBean2.list.forEach { bean ->
                if (bean.isCheck) {
                    count++
                }
            }
        }
        return count
    }

    // The names VideoFileAdapter(B) call vipLimit and maxSelect by.
    fun getMemberLimit() = vipLimit
    fun getMaxSelectCount() = maxSelect

    /**
     * Writes the selection label; callers pass in the count themselves.
     */
    fun updateCheckedNumber(number: Int) {
        activity_find_video_all_number.text = "（已选：" + number + "份）"
    }

    /**
     * Sorts the given list newest first in place, regroups it by day into groups with dateKeys
     * cleared first, and hands groups to the adapter. An empty list instead hides the list and
     * shows the no-file view with its hint.
     */
    fun showFiles(beans: MutableList<VideoFileBean>) {
        activity_find_video_all_number.text = "（已选：0份）"
        if (beans.isNotEmpty()) {
            // Toggles views only when the list was hidden, for example after an earlier search
            // that matched nothing.
            if (activity_find_video_rv.visibility == View.GONE) {
                activity_find_video_rv.visibility = View.VISIBLE
                activity_find_video_no_file.visibility = View.GONE
            }
            val dateFormat = SimpleDateFormat("yyyy年MM月dd日")
            val dateFormat2 = SimpleDateFormat("yyyy-MM-dd")
            beans.sortWith(Comparator { first, second -> second.modfiedTime.compareTo(first.modfiedTime) })
            groups.clear()
            dateKeys.clear()
            beans.forEach { bean ->
                val group = VideoFileBean2()
                if (dateKeys.toString().contains(DateFormatUtils.millis2String(bean.modfiedTime, dateFormat))) {
                } else {
                    group.data = DateFormatUtils.millis2String(bean.modfiedTime, dateFormat)
                    group.time =
                        DateFormatUtils.millis2String(bean.modfiedTime, dateFormat2).replace("-", "")
                            .toLong()
                    group.list = java.util.ArrayList()
                    dateKeys.add(DateFormatUtils.millis2String(bean.modfiedTime, dateFormat) + "/")
                    groups.add(group)
                }
                groups.forEach {
                    if (it.data == DateFormatUtils.millis2String(bean.modfiedTime, dateFormat)) {
                        it.list.add(bean)
                    }
                }
            }
            // Has no effect while adapter is still null, that is, before message 1 has built it.
            adapter?.setNewData(groups)
            adapter?.notifyDataSetChanged()
        } else {
            activity_find_video_no_file.visibility = View.VISIBLE
            activity_find_video_hint.text = "没有相关视频"
            activity_find_video_rv.visibility = View.GONE
        }
    }

}
