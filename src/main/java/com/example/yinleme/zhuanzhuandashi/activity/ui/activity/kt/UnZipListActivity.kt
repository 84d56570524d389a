/*
 * Lists the contents of a directory whose path arrives in the launching intent, with a horizontal
 * breadcrumb bar above a vertical file list. Tapping a folder reloads the shared fileList and
 * pathList in place and refreshes both adapters. Tapping a file shows it in an image dialog, sends
 * it to a video player, or hands it to a generic opener. An edit mode, toggled by the header
 * button, shows checkboxes and lets the checked entries be deleted recursively. The adapters'
 * convert methods read editMode and the item beans on every bind, so any state change must be
 * followed by a notify or setNewData call to show up.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import com.example.yinleme.zhuanzhuandashi.bean.FileSelectBean
import com.example.yinleme.zhuanzhuandashi.bean.PathBean
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider
import com.google.gson.Gson
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import java.io.File
import java.text.SimpleDateFormat
import unnamed.ActivityPresenter
import unnamed.ApiClient
import unnamed.CommonUtils
import unnamed.DateFormatUtils
import unnamed.DensityUtils
import unnamed.FileTypeHelper
import unnamed.ImageLoader2
import unnamed.IoScheduler
import unnamed.LogUtil
import unnamed.MainScheduler
import unnamed.ToastUtils

class UnZipListActivity : BaseActivity<ActivityPresenter>() {
    /**
     * Breadcrumb adapter; it holds a reference to pathList, so it must be given the new list
     * whenever pathList is replaced.
     */
    var pathAdapter: BaseQuickAdapter<PathBean, BaseViewHolder>? = null
    /**
     * File adapter built over the same fileList instance that the click handlers clear, refill and
     * prune.
     */
    var fileAdapter: BaseQuickAdapter<FileSelectBean, BaseViewHolder>? = null
    /**
     * Folder whose entries are currently shown; reassigned on each folder tap.
     */
    var rootFile: File? = null
    /**
     * When true, rows show checkboxes, hide the share icon and ignore taps; read again on each
     * bind.
     */
    var editMode: Boolean = false
    /**
     * Set from the "isKey" extra; when true, a state record is posted for fileKey at startup.
     */
    private var hasKey: Boolean = false
    private var isFolder: Boolean = false
    /**
     * Created on first use and reused for every later image preview.
     */
    private var bigImageDialog4: AlertDialog? = null
    private var path: String = ""

    private var cachedList: MutableList<Any?> = arrayListOf()
    /**
     * Entries of the current folder, with unchecked selection state; the empty view depends on its
     * size.
     */
    var fileList: MutableList<FileSelectBean> = mutableListOf()
    /**
     * Breadcrumb entries for the current folder; the last one is the folder itself.
     */
    var pathList: MutableList<PathBean> = mutableListOf()
    var currentPath: String = ""
    private var fileKey: String = ""

    override fun createPresenter(): ActivityPresenter = ActivityPresenter()

    /**
     * Closes the screen directly, even when a subfolder is shown.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_un_zip_list)

        // Sizes the spacer view to the status bar height so the header is drawn below it.
        findViewById<View>(R.id.layout_status_height).layoutParams.height =
            CommonUtils.getStatusBarHeightFrom(this)

        path = intent.getStringExtra("path").toString()
        hasKey = intent.getBooleanExtra("isKey", false)
        isFolder = intent.getBooleanExtra("isFolder", false)

        findViewById<ImageView>(R.id.activity_un_zip_list_back).setOnClickListener {
            finish()
        }

        if (hasKey) {
            // Only read when the isKey flag is set; "3" is the state value sent for it.
            fileKey = intent.getStringExtra("fileKey").toString()
            uploadRecord("3", fileKey)
        }

        // In folder mode the breadcrumb and the edit button are hidden, so entries can be browsed
        // but not selected or deleted.
        if (isFolder) {
            findViewById<RecyclerView>(R.id.activity_un_zip_list_path).visibility = View.GONE
            findViewById<TextView>(R.id.activity_un_zip_list_edit).visibility = View.GONE
        }

        // Build initial path list
        currentPath = path
        // The breadcrumb is derived from the launch path before any folder is opened.
        pathList = CommonUtils.buildPathBeans(currentPath)

        // Initialize root file
        val f = File(path)
        rootFile = f

        if (f.exists()) {
            if (f.isDirectory) {
                // The listing must be non-null: an unreadable folder makes listFiles return null,
                // and the !! then throws.
                for (file in f.listFiles()!!) {
                    val bean = FileSelectBean().apply {
                        setFile(file)
                        setIscheck(false)
                    }
                    fileList.add(bean)
                }
                // The empty-view state is only updated on this branch; a missing path or a plain
                // file only triggers the toast.
                updateEmptyView()
            } else {
                ToastUtils.show("文件不存在!")
            }
        } else {
            ToastUtils.show("文件不存在!")
        }

        val layoutManager = LinearLayoutManager(this)
        val mLayoutManager1 = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        findViewById<RecyclerView>(R.id.activity_un_zip_list_path).apply {
            this.layoutManager = mLayoutManager1
            addItemDecoration(
                MyRecyclerViewDivider(
                    this@UnZipListActivity, 1,
                    DensityUtils.dp2px(8f), ContextCompat.getColor(this@UnZipListActivity, R.color.white)
                )
            )
        }

        pathAdapter = object : BaseQuickAdapter<PathBean, BaseViewHolder>(R.layout.item_path_list, pathList) {
            override fun convert(holder: BaseViewHolder?, app: PathBean?) {
                val arrow = holder?.getView<ImageView>(R.id.item_path_list_arrows)
                val title = holder?.getView<TextView>(R.id.item_path_list_title)
                title?.text = app?.getTitle()
                // The last crumb is the current folder, so it gets no arrow and dark text; earlier
                // crumbs are blue with an arrow.
                if (holder?.layoutPosition == pathList.size - 1) {
                    arrow?.visibility = View.GONE
                    title?.setTextColor(Color.parseColor("#202020"))
                } else {
                    arrow?.visibility = View.VISIBLE
                    title?.setTextColor(Color.parseColor("#3D77F8"))
                }
                // Crumb taps are given an empty listener, so tapping a parent folder does not
                // navigate.
                holder?.itemView?.setOnClickListener { }
            }
        }
        findViewById<RecyclerView>(R.id.activity_un_zip_list_path).adapter = pathAdapter

        findViewById<RecyclerView>(R.id.activity_un_zip_list_rv).apply {
            this.layoutManager = layoutManager
            addItemDecoration(
                MyRecyclerViewDivider(
                    this@UnZipListActivity, 0,
                    DensityUtils.dp2px(1f), ContextCompat.getColor(applicationContext, R.color.theme_bg)
                )
            )
        }

        fileAdapter = object : BaseQuickAdapter<FileSelectBean, BaseViewHolder>(R.layout.item_files_list1, fileList) {
            override fun convert(holder: BaseViewHolder?, app: FileSelectBean?) {
                if (holder != null) {
                    holder.setText(R.id.item_files_list1_name, app?.getFile()?.getName())
                }
                // Modification time is shown to the minute as year-month-day hour:minute.
                val sdf1 = SimpleDateFormat("yyyy-MM-dd HH:mm")
                val epoch = app?.getFile()?.lastModified()
                val timeStr = DateFormatUtils.millis2String(epoch!!, sdf1)

                val checkbox = holder?.getView<CheckBox>(R.id.item_files_list1_check)
                val share = holder?.getView<ImageView>(R.id.item_files_list1_fenxiang)

                holder?.setText(R.id.item_files_list1_time, timeStr)
                val swipeLayout = holder?.getView<SwipeMenuLayout>(R.id.item_files_list1_swipemenu)
                // Swiping is turned off for every row, so the swipe menu in the layout is never
                // revealed here.
                swipeLayout!!.setSwipeEnable(false)

                val f2 = app?.getFile()!!
                val size = f2.length()
                holder?.setText(R.id.item_files_list1_size, CommonUtils.formatFileSize(size))
                val childCount = holder?.getView<TextView>(R.id.item_files_list1_number)

                // The checkbox is re-synced from the bean on each bind because row views are
                // recycled between items.
                checkbox?.isChecked = app?.isIscheck()!!

                if (f2.isDirectory) {
                    share!!.visibility = View.GONE
                    childCount?.visibility = View.VISIBLE
                    // A folder row shows its direct entry count followed by "项"; the share icon is
                    // hidden for folders.
                    childCount?.text = "${app?.getFile()?.listFiles()?.size}项"
                    val img = holder?.getView<ImageView>(R.id.item_files_list1_image)
                    img?.setImageDrawable(
                        ContextCompat.getDrawable(this@UnZipListActivity, R.drawable.wenjianjia)
                    )
                } else {
                    share!!.visibility = View.VISIBLE
                    childCount?.visibility = View.GONE
                    val img = holder?.getView<ImageView>(R.id.item_files_list1_image)
                    img?.let {
                        val ext = CommonUtils.getFileExtension(app?.getFile()!!.name)
                        it.setImageDrawable(
                            FileTypeHelper.getInstance().getFileIcon(this@UnZipListActivity, ext, 1)
                        )
                    }
                }

                // Checked after the file/folder branch, so edit mode also hides the share icon for
                // plain files.
                if (this@UnZipListActivity.editMode) {
                    checkbox?.visibility = View.VISIBLE
                    share!!.visibility = View.GONE
                } else {
                    checkbox?.visibility = View.GONE
                }

                // Share
                share?.setOnClickListener {
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    // This resolves to the app's own package name, which is used to form the
                    // FileProvider authority "<package>.fileprovider".
                    val packageName = packageManager
                        .getPackageInfo(this@UnZipListActivity.packageName, 0).packageName
                    val fileUri: android.net.Uri =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            androidx.core.content.FileProvider.getUriForFile(
                                this@UnZipListActivity,
                                "$packageName.fileprovider",
                                File(app?.getFile()!!.absolutePath)
                            )
                        } else {
                            android.net.Uri.fromFile(File(app?.getFile()!!.absolutePath))
                        }
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
                    val mimeType = FileTypeHelper.getInstance().getMimeType(app?.getFile()!!.name)
                    shareIntent.type = mimeType
                    startActivity(Intent.createChooser(shareIntent, "分享" + app?.getFile()!!.name + "到"))
                }

                checkbox?.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (buttonView.isPressed) {
                        app?.setIscheck(isChecked)
                    }
                }

                holder?.getView<LinearLayout>(R.id.item_files_list1_layout)?.setOnClickListener {
                    // In edit mode a row tap does nothing, so that selection is left to the
                    // checkbox.
                    if (this@UnZipListActivity.editMode) return@setOnClickListener
                    val file = app?.getFile()!!

                    // Opening a folder replaces the contents of fileList in place, so the file
                    // adapter keeps the same list. pathList is rebuilt from the new absolute path
                    // and passed to the breadcrumb adapter, and the empty view is re-evaluated.
                    if (file.isDirectory) {
                        this@UnZipListActivity.rootFile = app?.getFile()
                        this@UnZipListActivity.currentPath = app?.getFile()!!.absolutePath
                        fileList.clear()
                        for (f in this@UnZipListActivity.rootFile!!.listFiles()!!) {
                            val bean = FileSelectBean().apply {
                                setFile(f)
                                setIscheck(false)
                            }
                            fileList.add(bean)
                        }
                        this@UnZipListActivity.fileAdapter?.setNewData(fileList)

                        val newPathList = CommonUtils.buildPathBeans(file.absolutePath)
                        this@UnZipListActivity.pathList = newPathList
                        this@UnZipListActivity.pathAdapter?.setNewData(pathList)
                        updateEmptyView()
                    } else if ((FileTypeHelper.imageExtensions + "/").toUpperCase()
                            .contains("." + CommonUtils.getFileExtension(file.name).toUpperCase() + "/")
                    ) {
                        this@UnZipListActivity.showBigImage4(file.absolutePath)
                    } else if ((FileTypeHelper.videoExtensions + "/").toUpperCase()
                            .contains("." + CommonUtils.getFileExtension(file.name).toUpperCase() + "/")
                    ) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        val packageName = this@UnZipListActivity.packageManager
                            .getPackageInfo(this@UnZipListActivity.packageName, 0).packageName
                        val uri: android.net.Uri =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                androidx.core.content.FileProvider.getUriForFile(
                                    this@UnZipListActivity,
                                    "$packageName.fileprovider",
                                    File(file.absolutePath)
                                )
                            } else {
                                android.net.Uri.fromFile(File(file.absolutePath))
                            }
                        // The content URI needs FLAG_GRANT_READ_URI_PERMISSION so the player can
                        // read it; the task flags start the viewer in a fresh task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.setDataAndType(uri, "video/*")
                        this@UnZipListActivity.startActivity(intent)
                    } else if (CommonUtils.getFileExtension(file.absolutePath).toUpperCase()
                            .contains("html".toUpperCase())
                    ) {
                        ToastUtils.show("请长按复制到浏览器打开!")
                    } else {
                        CommonUtils.openFile(this@UnZipListActivity, File(file.absolutePath))
                    }
                }

                holder?.getView<LinearLayout>(R.id.item_files_list1_layout)?.setOnLongClickListener {
                    if (!app?.getFile()!!.isDirectory) {
                        // the edit state is read here but not used
                        this@UnZipListActivity.editMode
                    }
                    if (CommonUtils.getFileExtension(app?.getFile()!!.absolutePath)
                            .toUpperCase().contains("html".toUpperCase())
                    ) {
                        CommonUtils.copyToClipboard("file://" + app?.getFile()!!.absolutePath)

                    }
                    true
                }
            }
        }
        findViewById<RecyclerView>(R.id.activity_un_zip_list_rv).adapter = fileAdapter

        // The button's label is the mode state: "编辑" enters edit mode and any other label leaves
        // it. Leaving edit mode unchecks every item before the list is redrawn.
        findViewById<TextView>(R.id.activity_un_zip_list_edit).setOnClickListener {
            if (findViewById<TextView>(R.id.activity_un_zip_list_edit).text.toString() == "编辑") {
                findViewById<TextView>(R.id.activity_un_zip_list_edit).text = "取消"
                findViewById<LinearLayout>(R.id.activity_un_zip_list_delete_layout).visibility = View.VISIBLE
                findViewById<View>(R.id.activity_un_zip_list_delete_line).visibility = View.VISIBLE
                findViewById<View>(R.id.activity_un_zip_list_rv_line).visibility = View.VISIBLE
                this@UnZipListActivity.editMode = true
                fileAdapter?.notifyDataSetChanged()
            } else {
                findViewById<LinearLayout>(R.id.activity_un_zip_list_delete_layout).visibility = View.GONE
                findViewById<View>(R.id.activity_un_zip_list_delete_line).visibility = View.GONE
                findViewById<View>(R.id.activity_un_zip_list_rv_line).visibility = View.GONE
                findViewById<TextView>(R.id.activity_un_zip_list_edit).text = "编辑"
                this@UnZipListActivity.editMode = false
                for (item in fileList) item.setIscheck(false)
                fileAdapter?.notifyDataSetChanged()
            }
        }

        // Deletion runs only if at least one entry is checked. Each checked entry is removed
        // through the iterator, and only when deleteRecursively reports full success. A folder
        // that is only partly deleted stays listed and stays checked.
        findViewById<TextView>(R.id.activity_un_zip_list_delete).setOnClickListener {
            if (fileList.size > 0) {
                var hasSelected = false
                for (app in fileList) {
                    if (app.isIscheck()) hasSelected = true
                }
                if (hasSelected) {
                    val it = fileList.iterator()
                    while (it.hasNext()) {
                        val file = it.next()
                        if (file.isIscheck()) {
                            if (file.getFile().deleteRecursively()) {
                                it.remove()
                            }
                        }
                    }
                    // The list changed in place, so a full notify plus an empty-view check keeps
                    // the screen consistent.
                    fileAdapter?.notifyDataSetChanged()
                    updateEmptyView()
                } else {
                    ToastUtils.show("没有选择文件!")
                }
            } else {
                ToastUtils.show("没有选择文件!")
            }
        }
    }

    /**
     * Shows the list when fileList has entries and the placeholder when it is empty; callers must
     * invoke it after every change to fileList.
     */
    fun updateEmptyView() {
        if (fileList.size > 0) {
            findViewById<RecyclerView>(R.id.activity_un_zip_list_rv).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.activity_un_zip_list_nofile).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.activity_un_zip_list_rv).visibility = View.GONE
            findViewById<LinearLayout>(R.id.activity_un_zip_list_nofile).visibility = View.VISIBLE
        }
    }

    fun showBigImage4(url: String) {
        if (bigImageDialog4 == null) {
            bigImageDialog4 = AlertDialog.Builder(this).create()
        }
        // The window content is replaced after show(), because AlertDialog installs its own layout
        // during show and an earlier setContentView would be overwritten.
        bigImageDialog4!!.show()
        bigImageDialog4!!.setCanceledOnTouchOutside(true)
        bigImageDialog4!!.setCancelable(true)

        val win = bigImageDialog4!!.window!!
        win.setContentView(R.layout.dialog_big_image)
        // A transparent background leaves only the image visible; clearing the two flags lets the
        // dialog window take focus and input-method interaction.
        win.setBackgroundDrawableResource(R.color.transparency)
        win.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
        val header = win.findViewById<ImageView>(R.id.dialog_big_image_image)
        ImageLoader2.load(url, header, R.drawable.image_default)
        // Tapping the image closes the dialog; tapping outside or pressing back also cancels it.
        header.setOnClickListener { bigImageDialog4?.dismiss() }
    }

    /**
     * Reports state for the given key and only logs the result. The request runs on the IO
     * scheduler with results delivered on the main thread. onErrorReturn turns any upstream error
     * into an empty BaseSocketBean, so doOnNext logs that instead and doOnError is not reached for
     * request failures. The subscription is not kept, so it is not disposed when the activity
     * closes.
     */
    fun uploadRecord(state: String, id: String) {
        LogUtil.log("upRecord:key$id")
        ApiClient.getApi().updateFileState(id, state)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { BaseSocketBean() }
            .doOnNext { LogUtil.logTag("upRecord", "更新结果的key1：" + Gson().toJson(it)) }
            .doOnError { LogUtil.logTag("upRecord", "更新结果的key2：") }
            .subscribe()
    }
}
