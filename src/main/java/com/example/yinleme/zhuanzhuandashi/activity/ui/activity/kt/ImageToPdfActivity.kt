/*
 * Builds the picker screen that handles three jobs, chosen by the "title" extra: merging images
 * into one PDF, converting image formats and compressing images. onCreate configures the views,
 * and the picked images live in fileList, which is kept with an empty-path placeholder as its last
 * element. The placeholder backs the "add" tile. The start button goes through account and quota
 * checks (fetchFileCount, loadUserInfo, fetchRemainingCount). Format conversion and compression
 * then hand the list to PiLiangActivity. The PDF job runs startConvertTask → uploadFiles (once per
 * image) → submitTask and startPolling → pollConvertStatus → downloadConverted. Grid items can be
 * reordered by long-press drag, or dropped on the start button to delete them.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.AlertDialog
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.view.DragEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.AppUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.adapter.ImageToPdfAdapter
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import com.example.yinleme.zhuanzhuandashi.bean.CheckFileResultBean
import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.example.yinleme.zhuanzhuandashi.bean.UpFilesBean
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import java.io.File
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.ActivityPresenter
import unnamed.Analytics
import unnamed.ApiClient
import unnamed.CommonUtils
import unnamed.DateFormatUtils
import unnamed.Disposable
import unnamed.DensityUtils
import unnamed.DeviceFlags
import unnamed.FileDownloader
import unnamed.EncryptUtils
import unnamed.FileConvertManager
import unnamed.FileSizeUtil
import unnamed.FileTypeHelper
import unnamed.ImageEngines
import unnamed.ImageLoader2
import unnamed.IoScheduler
import unnamed.MainEvent
import unnamed.MainScheduler
import unnamed.Observable
import unnamed.Observer
import unnamed.PathUtils
import unnamed.PermissionManager
import unnamed.StatusBarHelper
import unnamed.ToastUtils

// 图片转换PDF
class ImageToPdfActivity : BaseActivity<ActivityPresenter>(), ImageToPdfAdapter.ItemClickListener {

    /**
     * Job key sent to Analytics and passed as the "type" extra. onCreate switches it to
     * "imagegeshi" or "imagecompress" to match the page title; otherwise it stays "imagetopdf".
     */
    var type = "imagetopdf"
    /**
     * Text of the "title" extra. Every branch between the three jobs compares against this string,
     * so its exact value decides which flow runs.
     */
    var pageTitle = ""
    //图片格式转换
    var endPathGeShi = "/img/img2jpg"
    //图片压缩比例
    var sizeCompress = "70"
    /**
     * Set by the compression-mode radio group: true for the jpg option, false for the default
     * option. It is forwarded to PiLiangActivity as the "ismoren" extra.
     */
    var defaultMode = true

    /**
     * Picked images in display and upload order. handlePickResult keeps an empty-path bean as the
     * last element for the add tile, so the real image count is fileList.size - 1 throughout this
     * class.
     */
    var fileList: MutableList<FileInForBean> = ArrayList()
    /**
     * Key returned by the final upload response. The failure paths pass it to updateFileState with
     * state "2".
     */
    var fileKey = ""
    /**
     * Index of the next image for uploadFiles. The start button resets it to 0, and each upload
     * request advances it by one.
     */
    var fileIndex = 0
    /**
     * Handle to the 5-second polling interval from startPolling. It is disposed on success, on
     * failure, on timeout and in onDestroy, so polling stops.
     */
    var timeoutDisposable: Disposable? = null
    private val storagePermissions = arrayOf(
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE",
    )
    /**
     * Starts at 3, and onAddEvent sets it to 1. Only the App.versionCode branch of
     * onRequestPermissionsResult reads it, to choose between camera and gallery.
     */
    private var pickMode = 3//0-拍照 1-相册
    var adapter: ImageToPdfAdapter? = null
    /**
     * Item view being dragged. onSelectedChanged assigns it when a drag starts, and onChildDraw
     * measures it. It is also the local state of the platform drag, so the drop listener can
     * recover it.
     */
    lateinit var nowView: View
    /**
     * True once an item drag has been handed from ItemTouchHelper to platform drag-and-drop. It is
     * cleared in ACTION_DRAG_ENDED, and while it is true clearView leaves the list and button
     * alone.
     */
    var dragStarted = false
    /**
     * Stops onChildDraw from re-setting the delete-hint text and background on every frame.
     * clearView resets it.
     */
    var inDeleteZone = false
    /**
     * Set by ACTION_DROP so that the following ACTION_DRAG_ENDED skips its refresh, because the
     * drop has already removed the item and refreshed the list.
     */
    private var deleteArmed = false
    /**
     * Adapter positions from the most recent onMove call.
     */
    var fromPosition = 0
    var toPosition = 0
    /**
     * One dialog reused by every showBigImageDialog call. It is created lazily on the first
     * preview.
     */
    private var bigImageDialog: AlertDialog? = null
    //拍照
    fun openCameraPicker() {
        // Opens the camera through PictureSelector. The photo comes back through onActivityResult
        // with request code 188, the same code handlePickResult expects.
        PictureSelector.create(this)
            .openCamera(SelectMimeType.ofImage())
            .forResultActivity(188)
    }
    //打开相册要根据权限
    fun checkStoragePermission() {
        // From API 33 gallery access needs READ_MEDIA_IMAGES, requested with code 60003. Older
        // versions check READ_EXTERNAL_STORAGE and request the storage pair with code 10024.
        // Whichever way the permission is granted, the flow ends in openGallery.
        if (Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED) {
                openGallery()
            } else {
                CommonUtils.requestPermissions(this, mediaPermissions, 60003)
            }
        } else if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            openGallery()
        } else {
            CommonUtils.requestPermissions(this, storagePermissions, 10024)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.example.yinleme.ysds.R.layout.activity_image_to_pdf)

        StatusBarHelper.setTransparent(this)

        findViewById<View>(R.id.layout_status_height).layoutParams.height = CommonUtils.getStatusBarHeightFrom(this)

        // toString() on a missing extra yields the text "null". Such a page matches none of the
        // titles and behaves as the PDF job, except that it also tries to parse the "data" extra.
        pageTitle = intent.getStringExtra("title").toString()
        findViewById<TextView>(R.id.activity_image_to_pdf_title).text = pageTitle

        // Only the PDF page starts empty. The other jobs receive their images as a JSON array of
        // FileInForBean in the "data" extra, parsed with a TypeToken so Gson builds FileInForBean
        // elements.
        if (pageTitle != "图片转PDF") {
            val type = object : TypeToken<java.util.ArrayList<FileInForBean>>() {}.type
            fileList = Gson().fromJson<Any>(intent.getStringExtra("data"), type) as MutableList<FileInForBean>
        }

        // Format conversion shows the format picker and hides the file-name field, hint and
        // compression panel. Compression shows its panel instead. The PDF page keeps the name
        // field, which the start button requires.
        if (pageTitle == "图片格式转换") {
            findViewById<LinearLayout>(R.id.activity_image_to_pdf_geshi_layout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.activity_image_to_pdf_hint).visibility = View.GONE
            findViewById<EditText>(R.id.activity_image_to_pdf_name).visibility = View.GONE
            findViewById<LinearLayout>(R.id.activity_image_pdf_compress_pdfselect).visibility = View.GONE
            type = "imagegeshi"
        } else if (pageTitle == "图片压缩") {
            findViewById<LinearLayout>(R.id.activity_image_pdf_compress_pdfselect).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.activity_image_to_pdf_geshi_layout).visibility = View.GONE
            findViewById<TextView>(R.id.activity_image_to_pdf_hint).visibility = View.GONE
            findViewById<EditText>(R.id.activity_image_to_pdf_name).visibility = View.GONE
            type = "imagecompress"
        }

        findViewById<ImageView>(R.id.activity_image_to_pdf_back).setOnClickListener {
            finish()
        }
        //选择压缩模式
        findViewById<RadioGroup>(R.id.activity_image_to_pdf_yasuo_rg).setOnCheckedChangeListener { _, i ->
            when (i) {
                // Only the two known radio ids change defaultMode. Any other id leaves the current
                // value.
                com.example.yinleme.ysds.R.id.activity_image_to_yasuo_jpg -> {
                    defaultMode = true
                }

                com.example.yinleme.ysds.R.id.activity_image_to_yasuo_moren -> {
                    defaultMode = false
                }

                else -> {
                }
            }
        }

        // Chooses the server path suffix for format conversion. "/img/img2jpg" is the starting
        // value, and the chosen suffix reaches PiLiangActivity as "endPathGeShi".
        findViewById<RadioGroup>(R.id.activity_image_to_pdf_geshi).setOnCheckedChangeListener { _, i ->
            when (i) {
                com.example.yinleme.ysds.R.id.activity_image_to_pdf_bmp -> {
                    endPathGeShi = "/img/img2bmp"

                }

                com.example.yinleme.ysds.R.id.activity_image_to_pdf_png -> {
                    endPathGeShi = "/img/img2png"
                }

                com.example.yinleme.ysds.R.id.activity_image_to_pdf_jpg -> {
                    endPathGeShi = "/img/img2jpg"
                }

                com.example.yinleme.ysds.R.id.activity_image_to_pdf_icon -> {
                    endPathGeShi = "/img/img2icon"
                }

                else -> {
                }
            }
        }

        // Slider progress becomes the compression percentage string. For example, progress 45
        // gives sizeCompress "45" and the label "45%". The value is only forwarded as the
        // "sizeCompress" extra.
        findViewById<SeekBar>(R.id.ctivity_image_pdf_style_seekbar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                sizeCompress = progress.toString()
                findViewById<TextView>(R.id.ctivity_image_pdf_style_number).text = "$sizeCompress%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })


        // Lists passed in by the caller have their sizes refreshed from disk. The estimated size
        // is a fixed 70% of the real size whatever the slider says, so a 2000-byte file gets
        // newSize 1400.
        fileList.forEach {
            it.size = FileSizeUtil.getFileSize(File(it.path).absolutePath)
            it.newSize = (it.size * 70 * 0.01).toLong()
        }

        // Appends the placeholder bean with an empty path. The adapter shows it as the add tile,
        // and later code assumes it is the last element.
        val fileInForBean = FileInForBean()
        fileInForBean.path = ""
        fileList.add(fileInForBean)


        val gridLayoutManager = GridLayoutManager(this@ImageToPdfActivity, 3)
        findViewById<RecyclerView>(R.id.activity_image_to_pdf_rv).layoutManager = gridLayoutManager

        adapter = ImageToPdfAdapter(this@ImageToPdfActivity, fileList)
        adapter!!.setItemClickListener(this)
        findViewById<RecyclerView>(R.id.activity_image_to_pdf_rv).adapter = adapter
        findViewById<RecyclerView>(R.id.activity_image_to_pdf_rv).addItemDecoration(RecycleGridDivider(DensityUtils.dp2px(5f)))

        Analytics.getInstance().logFileDetails(this,type)

        // Turning off change animations stops item views from cross-fading when
        // notifyDataSetChanged runs after drags and deletes.
        val defaultItemAnimator = findViewById<RecyclerView>(R.id.activity_image_to_pdf_rv).itemAnimator as DefaultItemAnimator
        defaultItemAnimator.supportsChangeAnimations = false

        // Long-press drag reorders images inside the grid. Swiping is disabled because the
        // movement flags carry no swipe directions.
        ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun isLongPressDragEnabled(): Boolean {
                return true
            }

            //拖拽和滑动事件的监听
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                //首先回调的方法 返回int表示是否监听该方向
                //拖拽的方向  上下左右
                val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                // Returns no movement for the add tile (ViewHolder2), and for any item while fewer
                // than two real images exist. With one image plus the placeholder the size is 2,
                // so nothing can be dragged.
                return if (viewHolder is ImageToPdfAdapter.ViewHolder2 || fileList.size < 3) { //为加号那一项不能移动
                    0
                } else {
                    makeMovementFlags(dragFlags, 0)
                }
            }

            // Dropping onto the add tile reports success without changing fileList, so the
            // placeholder stays last.
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                fromPosition = viewHolder.adapterPosition
                toPosition = target.adapterPosition
                if (target.itemViewType == ImageToPdfAdapter.addViewType) {
                    return true
                }
                // Moves the item by adjacent swaps so the others shift by one. For example, moving
                // from 0 to 2 swaps (0,1) then (1,2): the dragged bean ends at index 2, and the
                // beans formerly at 1 and 2 move up to 0 and 1.
                if (fromPosition < toPosition) {
                    var i = fromPosition
                    while (i < toPosition) {
                        Collections.swap(fileList, i, i + 1)
                        i++
                    }
                } else {
                    var i = fromPosition
                    while (i > toPosition) {
                        Collections.swap(fileList, i, i - 1)
                        i--
                    }
                }
                adapter?.notifyItemMoved(fromPosition, toPosition)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {
            }

            //长按选中item的时候开始调用
            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                // Remembers the picked-up item view for onChildDraw. viewHolder is non-null
                // whenever the state is ACTION_STATE_DRAG.
                if (ItemTouchHelper.ACTION_STATE_DRAG == actionState) {
                    nowView = viewHolder!!.itemView
                }
                super.onSelectedChanged(viewHolder, actionState)
            }

            // Called when ItemTouchHelper releases an item. If no platform drag took over, the
            // grid is redrawn and the start button is reset to its normal blue "start conversion"
            // look. If a platform drag did take over, ACTION_DRAG_ENDED does that work.
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                inDeleteZone = false
                if (!dragStarted) {
                    // RecyclerView throws if notified while it is computing layout, so in that
                    // case the refresh is posted to run after the current pass.
                    if (findViewById<RecyclerView>(R.id.activity_image_to_pdf_rv).isComputingLayout) {
                        findViewById<RecyclerView>(R.id.activity_image_to_pdf_rv).post { adapter?.notifyDataSetChanged() }
                    } else {
                        adapter?.notifyDataSetChanged()
                    }
                    findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).background = ContextCompat.getDrawable(this@ImageToPdfActivity, com.example.yinleme.ysds.R.drawable.btn_3c76f8_bg_5)
                    findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).text = "开始转换"
                }
            }

            override fun getAnimationDuration(recyclerView: RecyclerView, animationType: Int, animateDx: Float, animateDy: Float): Long {
                return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy)
            }

            // Runs for every frame of a drag. It watches how far the item has moved down, and that
            // distance decides when the start button becomes a delete target.
            override fun onChildDraw(canvas: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
                val maxY = recyclerView.height +
                        findViewById<EditText>(R.id.activity_image_to_pdf_name).height +
                        findViewById<TextView>(R.id.activity_image_to_pdf_hint).height +
                        formatValue(30) - nowView.bottom
                val clipData = ClipData.newPlainText("", "")

                // Once the item is dragged past the list's bottom edge (dY at least the list
                // height minus the item's bottom), the grid drag becomes a platform drag-and-drop.
                // The item view is hidden and passed as local state, so the start button's drag
                // listener can receive it. API 24+ uses startDragAndDrop and older versions use
                // startDrag.
                if (dY >= recyclerView.height - nowView.bottom && !dragStarted) {
                    dragStarted = true
                    nowView.visibility = View.GONE
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        nowView.startDragAndDrop(clipData, View.DragShadowBuilder(nowView), nowView, View.DRAG_FLAG_OPAQUE)
                    } else {
                        nowView.startDrag(clipData, View.DragShadowBuilder(nowView), nowView, View.DRAG_FLAG_OPAQUE)
                    }
                }
                // For any downward movement short of maxY, the button is switched once to the red
                // "drag here to delete" hint. inDeleteZone prevents repeat updates until
                // clearView.
                if (!(dY >= maxY) && !inDeleteZone && dY > 0) {
                    inDeleteZone = true
                    findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).text = "拖动到此处删除"
                    findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).background = ContextCompat.getDrawable(this@ImageToPdfActivity, com.example.yinleme.ysds.R.drawable.btn_ff5563_bg_5)
                }
                super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            }

        }).attachToRecyclerView(findViewById(R.id.activity_image_to_pdf_rv))

        // Needs at least one real image, since a size of 1 means only the placeholder. The PDF job
        // also needs an output name. The checks then run in order: the device count check when
        // loginType is 0, the account flow when a token exists, and otherwise the guest allowance.
        findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).setOnClickListener {
            if (fileList.size > 1) {
                if (pageTitle == "图片转PDF") {
                    val toString = findViewById<EditText>(R.id.activity_image_to_pdf_name).text.toString()
                    if (toString.isEmpty()) {
                        ToastUtils.show("请填写文件名!")
                        return@setOnClickListener
                    }

                }
                // fetchFileCount with "2" refreshes App.loginType and then repeats the token and
                // guest checks below inside its callback.
                if (App.loginType == 0 && DeviceFlags.isCountCheckEnabled()) {
                    showLoadingDialog()
                    fetchFileCount("2")
                } else {
                    if (app.token.isNotEmpty()) {
                        showLoadingDialog()
                        loadUserInfo()
                    } else {
                        // A guest whose stored use count "youkecishu" has reached App.pageIndex is
                        // sent to the VIP page. Otherwise the job starts directly.
                        if (prefs.getInt("youkecishu", 0) >= App.pageIndex) {
                            Analytics.getInstance().logVipHint(this@ImageToPdfActivity,type)
                            openVipPage(type)
                        } else {
                            // Format conversion and compression drop the placeholder, serialize
                            // the remaining beans and pass them with the chosen options to
                            // PiLiangActivity, then close this screen. The PDF job instead uploads
                            // from here.
                            if (pageTitle == "图片格式转换") {
                                fileList.removeAt(fileList.size - 1)
                                val json = Gson().toJson(fileList)
                                val intent = Intent(this@ImageToPdfActivity, PiLiangActivity::class.java)
                                intent.putExtra("title", pageTitle)
                                intent.putExtra("data", json)
                                intent.putExtra("type", type)
                                intent.putExtra("endPathGeShi", endPathGeShi)
                                startActivity(intent)
                                finish()
                            } else if (pageTitle == "图片压缩") {
                                fileList.removeAt(fileList.size - 1)
                                val json = Gson().toJson(fileList)
                                val intent = Intent(this@ImageToPdfActivity, PiLiangActivity::class.java)
                                intent.putExtra("title", pageTitle)
                                intent.putExtra("data", json)
                                intent.putExtra("type", type)
                                intent.putExtra("sizeCompress", sizeCompress)
                                intent.putExtra("ismoren", defaultMode)
                                startActivity(intent)
                                finish()
                            } else {
                                showLoadingDialog()
                                startConvertTask()
                            }
                        }
                    }
                }
                // Runs right after the checks are started. Every upload is reached through an
                // asynchronous callback, so uploadFiles always begins at index 0.
                fileIndex = 0
            } else {
                ToastUtils.show("请先选择要转换的图片!")
            }
        }
        // The drag tip stays hidden once the user has closed it, because the close button stores
        // "isCloseHint" in prefs.
        if (prefs.getBoolean("isCloseHint", false)) {
            findViewById<RelativeLayout>(R.id.activity_image_to_pdf_td_hint).visibility = View.GONE
        }
        findViewById<TextView>(R.id.activity_image_to_pdf_td_close).setOnClickListener {
            prefs.putBoolean("isCloseHint", true)
            findViewById<RelativeLayout>(R.id.activity_image_to_pdf_td_hint).visibility = View.GONE
        }
        // Silent refresh of App.loginType on entry. Mode "1" shows no toasts and starts no job.
        if (App.loginType == 0) {
            if (DeviceFlags.isCountCheckEnabled()) {
                fetchFileCount("1")
            }
        }

        // The start button is the drop target for platform drags started in onChildDraw. Its text
        // and colour follow the drag, and a drop on it deletes the dragged image. Returning true
        // keeps the view receiving every drag event.
        findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).setOnDragListener(View.OnDragListener { v, event ->
            println("v = [$v], event = [$event]")
            when (event.action) {
                DragEvent.ACTION_DRAG_STARTED -> {
                    findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).text = "拖动到此处删除"
                    findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).background = ContextCompat.getDrawable(this@ImageToPdfActivity, com.example.yinleme.ysds.R.drawable.btn_ff5563_bg_5)
                }
                DragEvent.ACTION_DRAG_ENTERED -> findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).text = "松手即可删除"
                // Fires for every drag, whether or not it ended on the button. It unhides the
                // dragged view and restores the button. If no drop happened, it refreshes the list
                // so the hidden item reappears in its old slot.
                DragEvent.ACTION_DRAG_ENDED -> {
                    dragStarted = false
                    if (!deleteArmed) {
                        adapter?.notifyDataSetChanged()
                    } else {
                        deleteArmed = false
                    }
                    val view = event.localState as RelativeLayout
                    view.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).text = "开始转换"
                    findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).background = ContextCompat.getDrawable(this@ImageToPdfActivity, com.example.yinleme.ysds.R.drawable.btn_3c76f8_bg_5)
                }
                // Removes the bean equal to the dragged view's tag from fileList and redraws the
                // grid. deleteArmed tells the ACTION_DRAG_ENDED that follows not to refresh again.
                DragEvent.ACTION_DROP -> {
                    deleteArmed = true
                    val view = event.localState as RelativeLayout
                    fileList.remove(view.tag)
                    adapter?.notifyDataSetChanged()
                }
                DragEvent.ACTION_DRAG_EXITED -> {
                    findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).text = "拖动到此处删除"
                    findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).background = ContextCompat.getDrawable(this@ImageToPdfActivity, com.example.yinleme.ysds.R.drawable.btn_ff5563_bg_5)
                }
                else -> {
                }
            }
            true
        })



    }

    /**
     * Only successful results for request code 188 (the camera) are handled, and they go through
     * the same handlePickResult path as gallery picks.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == 188) {
                val files = PictureSelector.obtainSelectorList(data)
                handlePickResult(188, files)
            }
        }
    }

    /**
     * Appends the picked images to fileList in front of the add tile. If any picked file has an
     * unsupported extension, the whole batch is rejected with a toast and the list is left
     * unchanged. Each branch expects a non-null result list.
     */
    fun handlePickResult(requestCode: Int, results: ArrayList<LocalMedia>?) {
        if (requestCode == 188) {
            if (pageTitle == "图片格式转换") {
                for (file in results!!) {
                    val fileEx = CommonUtils.getFileExtension(file.realPath)
                    // Format conversion compares each extension against
                    // FileTypeHelper.imageExtensions in upper case. One match rejects every picked
                    // image.
                    if (fileEx.contains(FileTypeHelper.imageExtensions.uppercase(Locale.getDefault()))) {
                        ToastUtils.show("该图片格式不支持此功能，请选择其他图片")
                        return
                    }
                }
                // The placeholder is taken off, the new beans are added, and a fresh placeholder
                // is appended, so the add tile stays last.
                fileList.removeAt(fileList.size - 1)

                for (file in results) {
                    val path = file.realPath
                    val filePath: File = File(path)
                    val fileInForBean = FileInForBean()
                    fileInForBean.path = path
                    fileInForBean.name = filePath.name
                    fileInForBean.size = FileSizeUtil.getFileSize(filePath.absolutePath)
                    fileInForBean.time = filePath.lastModified()
                    fileInForBean.newSize = (fileInForBean.size * 70 * 0.01).toLong()
                    fileList.add(fileInForBean)
                }
                val fileInForBean1 = FileInForBean()
                fileInForBean1.path = ""
                fileList.add(fileInForBean1)

                adapter?.notifyDataSetChanged()
            } else if (pageTitle == "图片压缩") {
                for (file in results!!) {
                    val fileEx = CommonUtils.getFileExtension(file.realPath)
                    // Case-insensitive substring test. For example, "tiff" or "TIF" contains
                    // "TIF", and "heic" contains "HEIC", so either extension rejects the batch.
                    if (fileEx.uppercase(Locale.getDefault()).contains("tif".uppercase(Locale.getDefault())) || fileEx.uppercase(Locale.getDefault()).contains("ico".uppercase(Locale.getDefault())) || fileEx.uppercase(Locale.getDefault()).contains("heic".uppercase(Locale.getDefault()))) {
                        ToastUtils.show("该图片格式不支持此功能，请选择其他图片")
                        return
                    }
                }
                fileList.removeAt(fileList.size - 1)

                for (file in results) {
                    val path = file.realPath
                    val filePath: File = File(path)
                    val fileInForBean = FileInForBean()
                    fileInForBean.path = path
                    fileInForBean.name = filePath.name
                    fileInForBean.size = FileSizeUtil.getFileSize(filePath.absolutePath)
                    fileInForBean.time = filePath.lastModified()
                    fileInForBean.newSize = (fileInForBean.size * 70 * 0.01).toLong()
                    fileList.add(fileInForBean)
                }
                val fileInForBean1 = FileInForBean()
                fileInForBean1.path = ""
                fileList.add(fileInForBean1)

                adapter?.notifyDataSetChanged()
            } else {
                for (file in results!!) {
                    val fileEx = CommonUtils.getFileExtension(file.realPath)
                    if (fileEx.uppercase(Locale.getDefault()).contains("tif".uppercase(Locale.getDefault())) || fileEx.uppercase(Locale.getDefault()).contains("ico".uppercase(Locale.getDefault())) || fileEx.uppercase(Locale.getDefault()).contains("heic".uppercase(Locale.getDefault()))) {
                        ToastUtils.show("该图片格式不支持此功能，请选择其他图片")
                        return
                    }
                }
                fileList.removeAt(fileList.size - 1)
                // PDF beans get only a path and the two sizes. Name and modification time are left
                // unset, unlike in the other two jobs.
                for (file in results) {
                    val fileInForBean = FileInForBean()
                    fileInForBean.path = file.realPath
                    fileInForBean.size = FileSizeUtil.getFileSize(File(fileInForBean.path).absolutePath)
                    fileInForBean.newSize = (fileInForBean.size * 70 * 0.01).toLong()
                    fileList.add(fileInForBean)
                }
                val fileInForBean1 = FileInForBean()
                fileInForBean1.path = ""
                fileList.add(fileInForBean1)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Fetches the logged-in user's account, copies it into App-wide fields and decides whether the
     * job may start. Members may be blocked by the batch rule or sent on to the quota check, and
     * non-members are checked against the local free allowance.
     */
    fun loadUserInfo() {
        val subscribe = ApiClient.getApi().getUserInfo(app.token)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
        // onErrorReturn maps a failed request to null. The null check below then ends the flow
        // with a toast after the loading dialog is closed.
        subscribe.onErrorReturn { null }
            .doOnNext { myBean: MyBean? ->
                dismissLoadingDialog()
                if (myBean == null) {
                    ToastUtils.show("获取我的信息失败!")
                    return@doOnNext
                }
                if (myBean.code == 1) {
                    if (myBean.data == null) {
                        ToastUtils.show("获取我的信息失败!")
                        return@doOnNext
                    }
                    // Copies the account and package details into static App fields. Other screens
                    // can read these values; here only payStatus, vipStatus, downloadCount and
                    // vipLevel are read again.
                    App.payStatus = myBean.data.isvip
                    App.vipStatus = myBean.data.vip_type
                    App.memberStatus = myBean.data.vip_times
                    App.expireStatus = myBean.data.free_times
                    App.getInstance().userType = myBean.data.user_id
                    App.userName = myBean.data.nickname
                    App.userAvatar = myBean.data.avatar
                    App.balance = myBean.data.have_singleday_package
                    App.token = myBean.data.mobile
                    prefs.putString("isVip", App.payStatus)
                    // isvip "1" marks a member, whose package limits decide the next step. Any
                    // other value falls to the free-allowance check.
                    if (myBean.data.isvip == "1") {
                        //会员类型
                        if (myBean.data.vip != null) {
                            App.productId = myBean.data.vip.name
                        }
                        // Package limits arrive as strings and are converted with toInt.
                        // downloadCount set to 0 means the package has no batch processing, which
                        // the lines below and openGallery read.
                        if (myBean.data.vip != null && myBean.data.vip!!.package_auth != null) {
                            App.quota = myBean.data.vip!!.package_auth.file_maxsize.toInt()
                            App.vipLevel = myBean.data.vip!!.package_auth.file_limit_num.toInt()
                            App.haveWatermark = myBean.data.vip!!.package_auth.have_watermark.toInt()
                            App.shareCount = myBean.data.vip!!.package_auth.table_merge.toInt()
                            App.downloadCount = myBean.data.vip!!.package_auth.batch_process.toInt()
                        }
                        // exptime is in seconds and is multiplied by 1000 for millis2String. The
                        // formatted day becomes the expiry text. Without that vip type, the text
                        // shows the remaining use count instead.
                        if (myBean.data.vip != null && App.vipStatus == "1") {
                            val mFormat = SimpleDateFormat("yyyy-MM-dd")
                            val tempStr = DateFormatUtils.millis2String(myBean.data.vip.exptime.toLong() * 1000, mFormat)
                            App.userPhone = myBean.data.vip.exptime
                            App.notMemberText = "${tempStr}到期"
                        } else {
                            App.notMemberText = "会员：<font color=\"#FB4F4B\">剩余" + App.memberStatus + "次</font>"
                        }

                        //不支持批量处理时 文件个数大于1不可以进行转换
                        if (App.downloadCount == 0 && fileList.size - 1 > 1 && pageTitle != "图片转PDF") {
                            // Reached for a batch-less package when more than one real image is
                            // chosen for format conversion or compression. The PDF job is exempt
                            // because it yields one merged file.
                            ToastUtils.show("您好，您开通的会员暂不支持批量转换功能。")
                            return@doOnNext
                        }

                        // vipLevel 0 skips the quota lookup and starts the job. Any other value is
                        // first checked by fetchRemainingCount against the number already used.
                        if (App.vipLevel == 0) {
                            if (pageTitle == "图片格式转换") {
                                fileList.removeAt(fileList.size - 1)
                                val json = Gson().toJson(fileList)
                                val intent = Intent(this@ImageToPdfActivity, PiLiangActivity::class.java)
                                intent.putExtra("title", pageTitle)
                                intent.putExtra("data", json)
                                intent.putExtra("type", type)
                                intent.putExtra("endPathGeShi", endPathGeShi)
                                startActivity(intent)
                                finish()
                            } else if (pageTitle == "图片压缩") {
                                fileList.removeAt(fileList.size - 1)
                                val json = Gson().toJson(fileList)
                                val intent = Intent(this@ImageToPdfActivity, PiLiangActivity::class.java)
                                intent.putExtra("title", pageTitle)
                                intent.putExtra("data", json)
                                intent.putExtra("type", type)
                                intent.putExtra("sizeCompress", sizeCompress)
                                intent.putExtra("ismoren", defaultMode)
                                startActivity(intent)
                                finish()
                            } else {
                                showLoadingDialog()
                                startConvertTask()
                            }

                        } else {
                            showLoadingDialog()
                            fetchRemainingCount()
                        }

                    } else {
                        // Non-members may start only while the stored "usercishu" count is below
                        // App.startCount and App.loginType is at most App.pageIndex - 1. Otherwise
                        // the VIP page opens.
                        if (prefs.getInt("usercishu", 0) < App.startCount && App.loginType <= App.pageIndex - 1) {
                            if (pageTitle == "图片格式转换") {
                                fileList.removeAt(fileList.size - 1)
                                val json = Gson().toJson(fileList)
                                val intent = Intent(this@ImageToPdfActivity, PiLiangActivity::class.java)
                                intent.putExtra("title", pageTitle)
                                intent.putExtra("data", json)
                                intent.putExtra("type", type)
                                intent.putExtra("endPathGeShi", endPathGeShi)
                                startActivity(intent)
                                finish()
                            } else if (pageTitle == "图片压缩") {
                                fileList.removeAt(fileList.size - 1)
                                val json = Gson().toJson(fileList)
                                val intent = Intent(this@ImageToPdfActivity, PiLiangActivity::class.java)
                                intent.putExtra("title", pageTitle)
                                intent.putExtra("data", json)
                                intent.putExtra("type", type)
                                intent.putExtra("sizeCompress", sizeCompress)
                                intent.putExtra("ismoren", defaultMode)
                                startActivity(intent)
                                finish()
                            } else {
                                showLoadingDialog()
                                startConvertTask()
                            }

                        } else {
                            openVipPage(type)
                        }
                    }
                } else {
                    ToastUtils.show(myBean.msg)
                }
            }
            .doOnError { throwable: Throwable? ->
                dismissLoadingDialog()
                ToastUtils.show("获取我的信息失败!")
            }
            .subscribe({ }, { })
    }

    /**
     * First step of the PDF job. It asks for a conversion server, and each failure closes the
     * loading dialog with a toast. A valid address starts uploadFiles with an empty key, so a new
     * key is generated.
     */
    fun startConvertTask() {
        Analytics.getInstance().logConvert(this@ImageToPdfActivity,type)
        val subscribe = ApiClient.getApi().getServiceAddress()
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
        subscribe.onErrorReturn { null }
            .doOnNext { serviceAddressBean: ServiceAddressBean? ->
                if (serviceAddressBean == null) {
                    dismissLoadingDialog()
                    ToastUtils.show("服务异常!")
                    return@doOnNext
                }
                if (serviceAddressBean.code == 1) {
                    if (serviceAddressBean.data == null) {
                        dismissLoadingDialog()
                        ToastUtils.show("获取转换地址失败!")
                        return@doOnNext
                    }
                    // Empty fileName makes uploadFiles create the shared file key on this first
                    // call.
                    uploadFiles(serviceAddressBean, "")
                } else {
                    dismissLoadingDialog()
                    ToastUtils.show(serviceAddressBean.msg)
                }
            }
            .doOnError { throwable: Throwable? ->
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }
            .subscribe()
    }

    /**
     * Uploads fileList[fileIndex] as one multipart request to the server's "/doc/img2pdf". It then
     * calls itself with the same key until every real image is sent. After the last upload it
     * registers the task and starts polling.
     */
    fun uploadFiles(serviceAddressBean: ServiceAddressBean, fileName: String) {
        var filePutName = fileName
        var s = ""
        // Builds a 20-character string of random decimal digits. On the first call its MD5 becomes
        // the file key.
        for (i in 0..19)
            s += (Math.random() * 10).toInt()

        val builder: MultipartBody.Builder = MultipartBody.Builder().setType(MultipartBody.FORM)

        builder.addFormDataPart("userid", app.userType)
        val toString = findViewById<EditText>(R.id.activity_image_to_pdf_name).text.toString()
        builder.addFormDataPart("file_name", toString)

        // The name field is sent as "file_name", and "output_filename" is the name without its
        // last extension. For example, "report.pdf" gives "report" and "a.b.c" gives "a.b".
        if (toString.contains(".")) {
            builder.addFormDataPart("output_filename", toString.substring(0, toString.lastIndexOf(".")))
        } else {
            builder.addFormDataPart("output_filename", toString)
        }

        builder.addFormDataPart("AppSecret", serviceAddressBean.data.appSecret)
        builder.addFormDataPart("serverid", serviceAddressBean.data.serverid)
        builder.addFormDataPart("merge_all", "1")
        // n is the real image count, because the placeholder is excluded. For example, three
        // images plus the placeholder send "3" with every part.
        builder.addFormDataPart("n", (fileList.size - 1).toString())

        // Only the first call generates a key. Later calls receive tempFileName, so all parts of
        // one PDF share the same "file_key".
        if (filePutName.isEmpty()) {
            //文件key
            filePutName = EncryptUtils.encryptMD5ToString(s)
        }
        val tempFileName = filePutName
        builder.addFormDataPart("file_key", filePutName)

        //上传的文件
        if (fileList[fileIndex].path.isNotEmpty()) {
            // The file goes as a binary "file" part. A bean with an empty path would be sent
            // without one.
            val mFile = File(fileList[fileIndex].path)
            val body: RequestBody = RequestBody.create(MediaType.parse("application/octet-stream"), mFile)
            builder.addFormDataPart("file", mFile.name, body)
        }

        val body: RequestBody = builder.build()
        // Advanced before the request starts, so the success callback below compares the index of
        // the next file with the image count.
        ++fileIndex
        val subscribe = ApiClient.getUploadApi().uploadFile(body, serviceAddressBean.data.server + "/doc/img2pdf", serviceAddressBean.data.referer)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
        subscribe.onErrorReturn { null }
            .doOnNext { upFilesBean: UpFilesBean? ->
                if (upFilesBean == null) {
                    val reportLog: String = Gson().toJson(serviceAddressBean)
                    reportError(reportLog, "上传文件错误==接口错误")
                    dismissLoadingDialog()
                    ToastUtils.show("服务异常!")
                    return@doOnNext
                }
                if (upFilesBean.isSuccess()) {
                    // With three images (size 4), uploads run for indexes 0, 1 and 2, leaving
                    // fileIndex at 1, 2 and 3. Once 3 is no longer below 3, the chain stops, so
                    // the placeholder is never uploaded.
                    if (fileIndex < fileList.size - 1) {
                        uploadFiles(serviceAddressBean, tempFileName)
                    } else {
                        // The last response supplies the file key and handle type. submitTask
                        // registers the job, fileKey is kept for failure reports, and polling
                        // begins.
                        submitTask(upFilesBean, serviceAddressBean.data.server)
                        fileKey = upFilesBean.file_key
                        startPolling(serviceAddressBean.data.server, upFilesBean)
                    }
                } else {
                    val reportLog: String = Gson().toJson(serviceAddressBean)
                    reportError(reportLog, "上传文件错误==接口错误")

                    dismissLoadingDialog()
                    ToastUtils.show("文件上传失败!")
                }
            }
            .doOnError { throwable: Throwable? ->
                val reportLog: String = Gson().toJson(serviceAddressBean)
                reportError(reportLog, "上传文件错误==$throwable")
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }
            .subscribe()
    }

    /**
     * Ticks every 5 seconds on the main thread and checks the conversion once per tick. Ticks
     * count from 0, so the check runs for ticks 0 to 119. Tick 120, about 605 seconds after
     * subscribing, ends polling as a timeout.
     */
    fun startPolling(mServer: String?, mUpFilesBean: UpFilesBean) {
        Observable.interval(5, TimeUnit.SECONDS)
            .observeOn(MainScheduler.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(disposable: Disposable) {
                    timeoutDisposable = disposable
                }

                override fun onNext(t: Long) {
                    // Timeout path: stops the interval, closes the loading dialog, reports state
                    // "2" for fileKey and logs the timeout.
                    if (t >= 120) {
                        if (timeoutDisposable != null && !timeoutDisposable!!.isDisposed) {
                            timeoutDisposable!!.dispose()
                        }
                        ToastUtils.show("转换失败!")


                        dismissLoadingDialog()
                        updateFileState("2", fileKey)
                        val reportLog: String = Gson().toJson(mUpFilesBean)
                        reportError(reportLog, "转换文件错误==超时")
                        Analytics.getInstance().logConvertFailureTimeout(this@ImageToPdfActivity,type)
                    } else {
                        pollConvertStatus(mServer, mUpFilesBean)
                    }
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * One status request to "<server>/pollings" for the uploaded key. State "2" ends polling as a
     * failure and state "3" as a success. Any other state, a null result or an unsuccessful reply
     * leaves the interval running for the next tick.
     */
    fun pollConvertStatus(mServer: String?, mUpFilesBean: UpFilesBean) {
        val subscribe = ApiClient.getApi().checkFileResult(mServer + "/pollings", mUpFilesBean.file_key, mUpFilesBean.handle_type)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
        subscribe.onErrorReturn { null }
            .doOnNext { checkFileResultBean: CheckFileResultBean? ->
                if (checkFileResultBean != null) {
                    if (checkFileResultBean.isSuccess) {
                        // Only the first entry of data is inspected. A failure closes the dialog
                        // and stops polling. A success stops polling and leaves the loading dialog
                        // open for downloadConverted.
                        if (checkFileResultBean.data[0].state == "2") {
                            dismissLoadingDialog()
                            if (timeoutDisposable != null && !timeoutDisposable!!.isDisposed) {
                                timeoutDisposable!!.dispose()
                            }
                            Analytics.getInstance().logConvertFailure(this@ImageToPdfActivity, type)
                            updateFileState("2", fileKey)
                            ToastUtils.show("转换失败!")
                            val reportLog: String = Gson().toJson(checkFileResultBean)
                            reportError(reportLog, "转换文件错误==转换失败")
                        } else if (checkFileResultBean.data[0].state == "3") { //成功
                            if (timeoutDisposable != null && !timeoutDisposable!!.isDisposed) {
                                timeoutDisposable!!.dispose()
                            }
                            downloadConverted(mUpFilesBean.file_key)
                        }
                    } else {
                        val reportLog: String = Gson().toJson(checkFileResultBean)
                        reportError(reportLog, "转换文件错误==接口失败")
                    }
                }
            }
            .doOnError { throwable: Throwable? ->

            }
            .subscribe()
    }

    /**
     * Looks up the download URL for the converted key and hands the file to FileDownloader. Each
     * failure reports state "2" and closes the loading dialog. DownloadCallback receives the
     * activity and the lookup result for the rest of the flow.
     */
    fun downloadConverted(fileKey: String?) {
        val subscribe = ApiClient.getApi().getDownloadInfo(fileKey)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
        subscribe.onErrorReturn { null }
            .doOnNext { downFileInForBean: DownFileInForBean? ->
                if (downFileInForBean == null) {
                    val reportLog: String = Gson().toJson(downFileInForBean)
                    reportError(reportLog, "获取下载地址错误==数据为空")
                    updateFileState("2", this@ImageToPdfActivity.fileKey)
                    dismissLoadingDialog()
                    ToastUtils.show("服务异常!")
                    return@doOnNext
                }
                if (downFileInForBean.data == null) {
                    val reportLog: String = Gson().toJson(downFileInForBean)
                    reportError(reportLog, "获取下载地址错误==数据为空")

                    updateFileState("2", this@ImageToPdfActivity.fileKey)
                    dismissLoadingDialog()
                    ToastUtils.show("服务异常!")
                    return@doOnNext
                }
                if (downFileInForBean.data.fileurl.isNotEmpty()) {
                    // The target is App.downDir joined with the file name CommonUtils.getFileName
                    // takes from the URL. It is passed to FileDownloader together with the URL as
                    // the task.
                    val filePath: String = App.downDir + CommonUtils.getFileName(downFileInForBean.data.fileurl)
                    FileDownloader.getInstance().setTask(filePath, downFileInForBean.data.fileurl)

                    FileDownloader.getInstance().start(DownloadCallback(this@ImageToPdfActivity,downFileInForBean))
                } else {
                    val reportLog: String = Gson().toJson(downFileInForBean)
                    reportError(reportLog, "获取下载地址错误==链接为空")
                    updateFileState("2", this@ImageToPdfActivity.fileKey)
                    dismissLoadingDialog()
                    ToastUtils.show("下载失败!")
                }
            }
            .doOnError { throwable: Throwable ->
                reportError(fileKey!!, "获取下载地址错误==$throwable")
                updateFileState("2", this@ImageToPdfActivity.fileKey)

                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }
            .subscribe()
    }

    /**
     * Fire-and-forget status update for a file key. In this class it is called only with state
     * "2", from the failure and timeout paths after the uploads.
     */
    fun updateFileState(fileState: String?, filekey: String?) {
        val subscribe = ApiClient.getApi().updateFileState(filekey, fileState)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
        subscribe.onErrorReturn { null }
            .doOnNext { baseSocketBean: BaseSocketBean? ->
            }
            .doOnError { throwable: Throwable ->
            }
            .subscribe()
    }

    /**
     * Registers the finished upload as a task. The file name and size sent are those of the first
     * image in fileList, together with the key, handle type, server and device details. The
     * response is ignored.
     */
    fun submitTask(mUpFilesBean: UpFilesBean, server: String?) {
        val file: File = File(fileList[0].path)
        val fileSize: String = FileSizeUtil.getFileSize(fileList[0].path).toString()
        val appPackageName = AppUtils.getAppPackageName()
        val subscribe = ApiClient.getApi().addTask(mUpFilesBean.file_key, file.name, server, mUpFilesBean.handle_type, fileSize, app.userKey, app.userIdOrDevice, CommonUtils.getDeviceModel(), appPackageName)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
        subscribe.onErrorReturn { null }
            .doOnNext { baseSocketBean: BaseSocketBean? ->
            }
            .doOnError { throwable: Throwable? ->
            }
            .subscribe()
    }

    /**
     * Looks up a count for the user key and stores it in App.loginType. With t "1" (on entry) it
     * stays silent and stops there. With t "2" (from the start button) it shows failures and
     * continues the start-button checks.
     */
    fun fetchFileCount(t: String) {
        val subscribe = ApiClient.getApi().getFileCount(app.userKey, "0", "1", "", "0")
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
        subscribe.onErrorReturn { null }
            .doOnNext { fileCountBean: FileCountBean? ->
                dismissLoadingDialog()
                if (fileCountBean == null) {
                    if (t == "2") ToastUtils.show("服务异常!")
                    return@doOnNext
                }
                if (fileCountBean.code == 1) {
                    // The returned count replaces App.loginType before any decision. The start
                    // button read the old value only to choose this path.
                    App.loginType = fileCountBean.data
                    if (t == "2") {
                        if (app.token.isNotEmpty()) {//登录了账号！
                            showLoadingDialog()
                            loadUserInfo()
                        } else {
                            if (prefs.getInt("youkecishu", 0) >= App.pageIndex) {
                                Analytics.getInstance().logVipHint(this@ImageToPdfActivity, type)
                                openVipPage(type)
                            } else {
                                if (pageTitle == "图片格式转换") {
                                    fileList.removeAt(fileList.size - 1)
                                    val json = Gson().toJson(fileList)
                                    val intent = Intent(this@ImageToPdfActivity, PiLiangActivity::class.java)
                                    intent.putExtra("title", pageTitle)
                                    intent.putExtra("data", json)
                                    intent.putExtra("type", type)
                                    intent.putExtra("endPathGeShi", endPathGeShi)
                                    startActivity(intent)
                                    finish()
                                } else if (pageTitle == "图片压缩") {
                                    fileList.removeAt(fileList.size - 1)
                                    val json = Gson().toJson(fileList)
                                    val intent = Intent(this@ImageToPdfActivity, PiLiangActivity::class.java)
                                    intent.putExtra("title", pageTitle)
                                    intent.putExtra("data", json)
                                    intent.putExtra("type", type)
                                    intent.putExtra("sizeCompress", sizeCompress)
                                    intent.putExtra("ismoren", defaultMode)
                                    startActivity(intent)
                                    finish()
                                } else {
                                    showLoadingDialog()
                                    startConvertTask()
                                }
                            }
                        }
                    }
                } else if (t == "2") {
                    ToastUtils.show("服务异常!")
                }
            }
            .doOnError { throwable: Throwable ->

                dismissLoadingDialog()
                if (t == "2") {
                    ToastUtils.show("服务异常!")
                }
            }
            .subscribe()
    }
    /**
     * Opens PictureSelector's gallery with the camera tile. Picks come back through
     * handlePickResult with request code 188, the same path the camera uses.
     */
    fun openGallery() {
        // Compression is capped at 50 images in total. For example, five picked images give a size
        // of 6 and 50 - 6 + 1 = 45 more. The other jobs allow nine per pick, without counting
        // images already chosen.
        val maxFiles = if (pageTitle == "图片压缩") { //最大选择数量
            50 - fileList.size + 1
        } else {
            9
        }
        // Members without batch processing get single selection for format conversion and
        // compression, matching the batch rule in loadUserInfo.
        if (App.downloadCount == 0 && App.payStatus == "1" && pageTitle != "图片转PDF") { //会员
            PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .isDisplayCamera(true)
                .isPreviewImage(false)
                .setImageSpanCount(3)
                .setSelectionMode(SelectModeConfig.SINGLE)
                .setImageEngine(ImageEngines.getInstance())
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: java.util.ArrayList<LocalMedia>?) {
                        handlePickResult(188, result)
                    }

                    override fun onCancel() {

                    }
                })
        } else {
            PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .isDisplayCamera(true)
                .isPreviewImage(false)
                .setMaxSelectNum(maxFiles)
                .setImageSpanCount(3)
                .setSelectionMode(SelectModeConfig.MULTIPLE)
                .setImageEngine(ImageEngines.getInstance())
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: java.util.ArrayList<LocalMedia>?) {
                        handlePickResult(188, result)
                    }

                    override fun onCancel() {

                    }
                })
        }

    }


    //查询用户剩余次数
    fun fetchRemainingCount() {
        // Asks for the member's used count. Here App.vipLevel acts as the total allowance, and the
        // difference decides whether the job can start.
        val subscribe = ApiClient.getApi().getFileCount(app.userKey, "0", "0", "1", "1").subscribeOn(IoScheduler.io()).observeOn(MainScheduler.mainThread())
        subscribe.onErrorReturn { null }
            .doOnNext { fileCountBean: FileCountBean? ->
                dismissLoadingDialog()
                if (fileCountBean == null) {
                    ToastUtils.show("服务异常!")
                    return@doOnNext
                }
                if (fileCountBean.code == 1) {
                    // Remaining uses = App.vipLevel - used. For example, 10 - 7 = 3. The PDF job
                    // needs at least one remaining use, and a result of 0 or less opens the
                    // upgrade dialog.
                    val vipCicishu = App.vipLevel - fileCountBean.data
                    if (pageTitle == "图片转PDF") {
                        if (vipCicishu > 0) {
                            showLoadingDialog()
                            startConvertTask()
                        } else { //无剩余次数
                            showVipUpgradeDialog()
                        }
                    } else {
                        // Each image counts as one use for the other jobs. With 3 remaining, four
                        // images (size 5, so 4 > 3) are refused with a toast, while three are
                        // accepted.
                        if (fileList.size - 1 > vipCicishu) {
                            ToastUtils.show("您剩余转换次数为${vipCicishu}次")
                            return@doOnNext
                        }
                        if (pageTitle == "图片格式转换") {
                            fileList.removeAt(fileList.size - 1)
                            val json = Gson().toJson(fileList)
                            val intent = Intent(this@ImageToPdfActivity, PiLiangActivity::class.java)
                            intent.putExtra("title", pageTitle)
                            intent.putExtra("data", json)
                            intent.putExtra("type", type)
                            intent.putExtra("endPathGeShi", endPathGeShi)
                            startActivity(intent)
                            finish()
                        } else if (pageTitle == "图片压缩") {
                            fileList.removeAt(fileList.size - 1)
                            val json = Gson().toJson(fileList)
                            val intent = Intent(this@ImageToPdfActivity, PiLiangActivity::class.java)
                            intent.putExtra("title", pageTitle)
                            intent.putExtra("data", json)
                            intent.putExtra("type", type)
                            intent.putExtra("sizeCompress", sizeCompress)
                            intent.putExtra("ismoren", defaultMode)
                            startActivity(intent)
                            finish()
                        } else {
                            showLoadingDialog()
                            startConvertTask()
                        }
                    }
                } else {
                    ToastUtils.show(fileCountBean.msg)
                }
            }
            .doOnError {
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }
            .subscribe()
    }


    /**
     * Sends the app version, device model, a payload and an error label to the reporting endpoint.
     * The response and any error are ignored.
     */
    fun reportError(data: String, error: String) {
        val appVersionName: String = AppUtils.getAppVersionName()
        val subscribe = ApiClient.getApi().reportError(appVersionName, Build.MODEL, data, error)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
        subscribe.onErrorReturn { null }
            .doOnNext { baseSocketBean: BaseSocketBean? -> }
            .doOnError { throwable: Throwable? -> }
            .subscribe()
    }

    /**
     * EventBus events on the main thread from outside this class. "add" opens the picker flow.
     * "del" removes the bean at the given index only when the index is inside the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(mainEvent: MainEvent) {
        if (mainEvent.type == "add") {
            onAddEvent()
        } else if (mainEvent.type == "del") {
            if (fileList.size > mainEvent.index) {
                fileList.removeAt(mainEvent.index)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Marks the request as a gallery pick, then goes through the permission check, which opens the
     * gallery when access is granted.
     */
    fun onAddEvent() {
        pickMode = 1
        checkStoragePermission()
    }

    /**
     * Continues the gallery or camera flow once a permission request returns. Each branch also
     * makes sure App.downDir exists. PermissionManager is reset afterwards whatever the request
     * code was.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val currentVersionCode = App.versionCode
        // Requests carrying App.versionCode as their code re-check READ_EXTERNAL_STORAGE, and
        // pickMode then chooses camera or gallery.
        if (requestCode == currentVersionCode) {
            val packageManager = packageManager
            val readStorage = packageManager.checkPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, packageName)
            if (readStorage == PackageManager.PERMISSION_GRANTED) {
                val desDir = File(App.downDir)
                if (!desDir.exists()) {
                    desDir.mkdirs()
                }
                if (pickMode == 0) { //拍照
                    openCameraPicker()
                } else {
                    openGallery()
                }
            }
        } else if (requestCode == 10024) {
            // The 10024 branch asks only whether WRITE_EXTERNAL_STORAGE was granted. Without it
            // the user is asked to enable read/write access.
            val packageManager = packageManager
            val writeStorage = packageManager.checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, packageName)
            val hasStorage = writeStorage == PackageManager.PERMISSION_GRANTED

            val desDir = File(App.downDir)
            if (!desDir.exists()) {
                desDir.mkdirs()
            }
            if (hasStorage) {
                openGallery()
            } else {
                ToastUtils.show("请开启读写权限!")
            }
        } else if (requestCode == 60003) { //兼容高版本 Tiramisu  （Android 13） 相册权限读取
            // If READ_MEDIA_IMAGES is refused, this branch shows no message.
            val packageManager = packageManager
            val readStorage = packageManager.checkPermission(android.Manifest.permission.READ_MEDIA_IMAGES, packageName)
            val hasStorage = readStorage == PackageManager.PERMISSION_GRANTED

            val desDir = File(App.downDir)
            if (!desDir.exists()) {
                desDir.mkdirs()
            }
            if (hasStorage) {
                openGallery()
            }
        }
        // Called for every request code, including ones none of the branches handle.
        PermissionManager.getInstance().reset()
    }

    /**
     * Stops any running poll so that its callbacks do not touch the closed screen. It also resets
     * FileConvertManager and deletes the temp path from PathUtils.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (timeoutDisposable != null && !timeoutDisposable!!.isDisposed()) {
            timeoutDisposable!!.dispose()
        }
        FileConvertManager.getInstance().resetState()
        File(PathUtils.getTempPath("")).delete()
    }

    override fun createPresenter() = ActivityPresenter()

    /**
     * Tapping an image opens a full-size preview. model must be non-null.
     */
    override fun onItemClick(model: FileInForBean?) {
        showBigImageDialog(model!!.path)
    }
    /**
     * Shows the image at imagePath in one reused, transparent, cancelable dialog. Tapping its
     * layout dismisses it.
     */
    fun showBigImageDialog(imagePath: String?) {
        val dialog = bigImageDialog
            ?: AlertDialog.Builder(this).create().also {
                bigImageDialog = it
            }
        // The dialog is shown before its content is set, because the Window's content is replaced
        // only once the dialog exists. Each call loads the new image into the fresh layout.
        dialog.show()
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)

        val window = dialog.window!!
        window.setContentView(com.example.yinleme.ysds.R.layout.dialog_big_image)
        window.setBackgroundDrawableResource(com.example.yinleme.ysds.R.color.transparency)
        // Clears the not-focusable and alt-focusable-IM flags so the dialog window can take focus.
        window.clearFlags(
            android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
        val image = window.findViewById<ImageView>(com.example.yinleme.ysds.R.id.dialog_big_image_image)
        ImageLoader2.load(imagePath, image, com.example.yinleme.ysds.R.drawable.image_default)
        // Tapping the image's layout dismisses the stored dialog.
        window.findViewById<LinearLayout>(com.example.yinleme.ysds.R.id.dialog_big_image_layout)
            .setOnClickListener { bigImageDialog?.dismiss() }
    }
}
