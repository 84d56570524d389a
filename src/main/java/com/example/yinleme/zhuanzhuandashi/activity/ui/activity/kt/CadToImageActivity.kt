/*
 * Drives a screen that uploads one CAD drawing for server-side conversion, either to an image or
 * to another CAD version, chosen by the title extra. onCreate fills option grids, and taps on them
 * write the chosen codes into the activity's dataFormat, colorType, colorValue, dataQuality and
 * dataVersion fields. Tapping OK runs a chain of network checks (quota query, user-info query for
 * signed-in users, usage-count query for some VIP plans) that ends in the VIP page, a size warning
 * or requestServiceAddress. The multipart form is built from those fields only after the address
 * response arrives, then handed to FileConvertManager with the endpoint path chosen from the
 * title.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.R.id.activity_cadtoimage_geshi_rv
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import unnamed.ActivityPresenter
import unnamed.Analytics
import unnamed.ApiClient
import unnamed.CommonUtils
import unnamed.DateFormatUtils
import unnamed.DensityUtils
import unnamed.DeviceFlags
import unnamed.FileConvertManager
import unnamed.FileSizeUtil
import unnamed.FileTypeHelper
import unnamed.PathUtils
import unnamed.EncryptUtils
import unnamed.ImageLoader2
import unnamed.IoScheduler
import unnamed.MainScheduler
import unnamed.ToastUtils
import unnamed.StatusBarHelper
import java.io.File
import java.security.SecureRandom
import java.text.SimpleDateFormat
import kotlin.jvm.internal.Ref

/**
 * Holds the conversion options as mutable fields. The inline adapters and the nested listeners and
 * adapters below write into these fields rather than keeping selection state of their own.
 */
class CadToImageActivity:BaseActivity<ActivityPresenter>() {
    //文件信息
    var fileInfo: FileInForBean? = null
    //标题
    private var title = ""
    //密码
    private var password = ""
    //格式
    private val imageFormatsUpper = mutableListOf("JPG", "BMP", "JPEG", "PNG", "WMF", "TIF", "EMF", "GIF")
    /**
     * Display names in imageFormatsUpper and the codes here are paired by index, so both lists
     * must keep the same length and order. Index 0 (JPG/jpg) is the preselected entry and matches
     * the dataFormat default.
     */
    private val imageFormatsLower = mutableListOf("jpg", "bmp", "jpeg", "png", "wmf", "tif", "emf", "gif")
    /**
     * Output formats for version conversion, paired by index with cadFormatsLower. The lower-case
     * code ends up in data_format, and the format tap compares it against "dwg" to pick a version
     * list.
     */
    private val cadFormatsUpper = mutableListOf("DWG", "DXF")
    private val cadFormatsLower = mutableListOf("dwg", "dxf")
    /**
     * Colour-mode labels and codes, paired by index; the chosen code is sent as color_type.
     */
    private val colorTypeNames = mutableListOf("彩色", "黑白")
    private val colorTypeValues = mutableListOf("1", "0")
    /**
     * Background choices. The value "-1" is not a colour but a marker that makes buildUploadBody
     * send the text of the custom-colour input instead.
     */
    private val bgColorNames = mutableListOf("白色", "黑色", "自定义颜色")
    private val bgColorValues = mutableListOf("#FFFFFF", "#000000", "-1")
    /**
     * Quality labels paired with the strings sent as data_quality. The first pair is preselected
     * and matches the dataQuality default.
     */
    private val qualityNames = mutableListOf("高质量", "中质量", "低质量")
    private val qualityValues = mutableListOf("100", "50", "0")
    /**
     * Eight target versions offered when DWG output is selected. The code at the same index is
     * what gets sent as data_version.
     */
    private val versionNames = mutableListOf("2013-2017", "2010/2011/2012", "2007/2008/2009", "2004/2005/2006", "2000/2002", "AutoCAD 14", "AutoCAD 13", "AutoCAD 12")
    private val versionValues = mutableListOf("0", "1", "2", "3", "4", "5", "6", "7")
    /**
     * Twelve target versions offered when DXF output is selected. Codes are paired by position,
     * not numeric order (the ninth label carries "9", the tenth "8"), so reordering either list
     * changes what is sent.
     */
    private val cadVersionNames = mutableListOf("2013-2017", "2010/2011/2012", "2007/2008/2009", "2004/2005/2006", "2000/2002", "AutoCAD 14", "AutoCAD 13", "AutoCAD 12", "AutoCAD 9", "AutoCAD 10", "AutoCAD 2.6", "AutoCAD 2.5")
    private val cadVersionValues = mutableListOf("0", "1", "2", "3", "4", "5", "6", "7", "9", "8", "10", "11")
    //适配器
    var adapter: BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>? = null
    /**
     * Current option codes, read by buildUploadBody when the form is built. Each initial value
     * equals the code at index 0 of its list, which is the entry drawn as checked on first
     * display.
     */
    var dataFormat = "jpg"  // 默认格式
    var colorType = "1"     // 默认彩色
    var colorValue = "#FFFFFF"
    var dataQuality = "100"
    var dataVersion = "0"
    /**
     * Version list currently shown by adapter. The format tap replaces it with the DWG or DXF
     * list, and the version handlers walk this field, so they clear checks on the list actually on
     * screen.
     */
    var items: List<GuGeTypeBean> = mutableListOf()
    /**
     * Value of the type extra, forwarded to analytics, to the upload dialog and to openVipPage.
     */
    var type = ""

    /**
     * Supplies a plain ActivityPresenter to BaseActivity; this screen makes its own API calls
     * directly through ApiClient.
     */
    override fun createPresenter(): ActivityPresenter {
        return ActivityPresenter()
    }

    /**
     * Reads the file and mode from the intent, builds either four image-option grids or two
     * version-option grids, and wires the back, OK and hint buttons.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.example.yinleme.ysds.R.layout.activity_cad_to_image)
        StatusBarHelper.setTransparent(this)
        //获取状态栏高度
        val statusHeight = CommonUtils.getStatusBarHeightFrom(this)
        // Sizes the spacer view to the status-bar height so content starts below the transparent
        // status bar set just above.
        findViewById<View>(R.id.layout_status_height).layoutParams.height = statusHeight
        val gson = Gson()
        // Precondition: the data extra must hold JSON for a FileInForBean. If it does not,
        // fileInfo is null and the !! on its size two lines below throws.
        fileInfo = gson.fromJson(intent.getStringExtra("data"), FileInForBean::class.java)
        // getStringExtra returns null for a missing key, and Kotlin's toString turns that into the
        // text "null". An absent title therefore falls into the version-conversion branch, and
        // getCadApiPath returns an empty path for it.
        title = intent.getStringExtra("title").toString()
        password = intent.getStringExtra("password").toString()
        type = intent.getStringExtra("type").toString()
        findViewById<TextView>(R.id.activity_cadtoimage_name).text = fileInfo?.name
        findViewById<TextView>(R.id.activity_cadtoimage_size).text = CommonUtils.formatFileSize(fileInfo?.size!!)
        findViewById<TextView>(R.id.activity_cadtoimage_name).isSelected = true
        // The icon is looked up from the file extension of fileInfo.path.
        ImageLoader2.load(
            FileTypeHelper.getInstance().getFileIcon(this, CommonUtils.getFileExtension(fileInfo?.path), 2),
            findViewById<ImageView>(R.id.activity_cadtoimage_image),
            com.example.yinleme.ysds.R.drawable.image_default
        )
        findViewById<TextView>(R.id.activity_cadtoimage_title).text = title
        findViewById<ImageView>(R.id.activity_cadtoimage_back).setOnClickListener { onBackClick(it) }
        // Logs that the details screen was opened, keyed by the type extra.
        Analytics.getInstance().logFileDetails(this, type)
        // The title is compared to an exact literal. The same literals select the form fields in
        // buildUploadBody and the path in getCadApiPath, so all three places must change together.
        if (title == "CAD转图片") {
            // Column counts: formats four per row, colour modes four, background choices three,
            // quality four. In this branch only the format grid gets the 15 dp divider decoration.
            val layoutManager0 = GridLayoutManager(this, 4)
            val layoutManager1 = GridLayoutManager(this, 4)
            val layoutManager2 = GridLayoutManager(this, 3)
            val layoutManager3 = GridLayoutManager(this, 4)
            //加分隔线
            findViewById<RecyclerView>(R.id.activity_cadtoimage_geshi_rv)
                .addItemDecoration(RecycleGridDivider(DensityUtils.dp2px(15f)))
            findViewById<RecyclerView>(R.id.activity_cadtoimage_geshi_rv).layoutManager =
                layoutManager0
            findViewById<RecyclerView>(R.id.activity_cadtoimage_secai_rv).layoutManager =
                layoutManager1
            findViewById<RecyclerView>(R.id.activity_cadtoimage_bg_rv).layoutManager =
                layoutManager2
            findViewById<RecyclerView>(R.id.activity_cadtoimage_zhiliang_rv).layoutManager =
                layoutManager3

            // Each list is built fresh here and captured by its adapter below. The click handlers
            // therefore mutate the same bean objects the adapter draws.
            val items0 = ArrayList<GuGeTypeBean>()
            val items1 = ArrayList<GuGeTypeBean>()
            val items2 = ArrayList<GuGeTypeBean>()
            val items3 = ArrayList<GuGeTypeBean>()
            // Builds beans from the paired lists. Only index 0 starts checked, which gives exactly
            // one checked entry per grid.
            imageFormatsUpper.forEachIndexed { i, s ->
                val bean = GuGeTypeBean()
                bean.name = s
                bean.code = imageFormatsLower[i]
                if (i == 0) {
                    bean.isCheck = true
                }
                items0.add(bean)
            }
            colorTypeNames.forEachIndexed { i, s ->
                val bean = GuGeTypeBean()
                bean.name = s
                bean.code = colorTypeValues[i]
                if (i == 0) bean.isCheck = true
                items1.add(bean)
            }

            bgColorNames.forEachIndexed { i, s ->
                val bean = GuGeTypeBean()
                bean.name = s
                bean.code = bgColorValues[i]
                if (i == 0) bean.isCheck = true
                items2.add(bean)
            }
            qualityNames.forEachIndexed { i, s ->
                val bean = GuGeTypeBean()
                bean.name = s
                bean.code = qualityValues[i]
                if (i == 0) {
                    bean.isCheck = true
                }
                items3.add(bean)
            }
            // Format adapter. Each adapter in this method follows one single-choice pattern: write
            // the tapped code into the activity field, set isCheck true only for the bean whose
            // index equals the holder's layoutPosition, then redraw the whole grid.
            findViewById<RecyclerView>(R.id.activity_cadtoimage_geshi_rv).adapter =
                object : BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(com.example.yinleme.ysds.R.layout.item_guge_list, items0) {
                    override fun convert(holder: BaseViewHolder?, bean: GuGeTypeBean?) {
                        holder?.setText(com.example.yinleme.ysds.R.id.item_guge_list_text, bean?.name)
                        val radioButton = holder?.getView<RadioButton>(com.example.yinleme.ysds.R.id.item_guge_list_check)
                        // Binding sets the button before the new listener is attached. On a
                        // recycled row the previous listener is still installed at that moment,
                        // and the isPressed test below keeps that programmatic change from being
                        // treated as a tap.
                        radioButton?.isChecked = bean?.isCheck!!
                        // 选择事件
                        radioButton?.setOnCheckedChangeListener { compoundButton, isChecked ->
                            if (compoundButton.isPressed && isChecked) {
                                dataFormat = bean?.code!!
                                // Example: tapping PNG at position 3 sets dataFormat to "png" and
                                // leaves only items0[3] checked.
                                items0.forEachIndexed { index, item ->
                                    item.isCheck = holder != null && index == holder.layoutPosition
                                }
                                //重新绘制
                                if (findViewById<RecyclerView>(R.id.activity_cadtoimage_geshi_rv)?.isComputingLayout!!) {
                                    findViewById<RecyclerView>(R.id.activity_cadtoimage_geshi_rv)?.post {
                                        // 刷新界面的视图
                                        notifyDataSetChanged()
                                    }
                                } else {
                                    notifyDataSetChanged()
                                }
                            }
                        }
                        holder?.itemView?.setOnClickListener {
                            // A tap on the already-checked row returns early, so no redraw happens
                            // and the field keeps its value.
                            if (bean!!.isCheck) {
                                return@setOnClickListener
                            }
                            dataFormat = bean.code!!
                            items0.forEachIndexed { index, item ->
                                item.isCheck = holder != null && index == holder.layoutPosition
                            }
                            //重新绘制
                            if (findViewById<RecyclerView>(R.id.activity_cadtoimage_geshi_rv)?.isComputingLayout!!) {
                                findViewById<RecyclerView>(R.id.activity_cadtoimage_geshi_rv)?.post {
                                    // 刷新界面的视图
                                    notifyDataSetChanged()
                                }
                            } else {
                                notifyDataSetChanged()
                            }
                        }
                    }
                }

            // Colour-mode adapter; same single-choice pattern as the format grid, writing
            // colorType.
            findViewById<RecyclerView>(R.id.activity_cadtoimage_secai_rv).adapter =
                object : BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(com.example.yinleme.ysds.R.layout.item_guge_list, items1) {
                    override fun convert(holder: BaseViewHolder?, bean: GuGeTypeBean?) {
                        holder?.setText(com.example.yinleme.ysds.R.id.item_guge_list_text, bean?.name)
                        val radioButton = holder?.getView<RadioButton>(com.example.yinleme.ysds.R.id.item_guge_list_check)
                        radioButton?.isChecked = bean?.isCheck!!
                        // 选择事件
                        radioButton?.setOnCheckedChangeListener { compoundButton, isChecked ->
                            if (compoundButton.isPressed && isChecked) {
                                colorType = bean?.code!!
                                items1.forEachIndexed { index, value ->
                                    value.isCheck = holder != null && index == holder.layoutPosition
                                }
                                //重新绘制
                                if (findViewById<RecyclerView>(R.id.activity_cadtoimage_secai_rv)?.isComputingLayout!!) {
                                    findViewById<RecyclerView>(R.id.activity_cadtoimage_secai_rv)?.post {
                                        // 刷新界面的视图
                                        notifyDataSetChanged()
                                    }
                                } else {
                                    notifyDataSetChanged()
                                }
                            }
                        }
                        holder?.itemView?.setOnClickListener {
                            if (bean!!.isCheck) {
                                return@setOnClickListener
                            }
                            colorType = bean.code!!
                            items1.forEachIndexed { index, item ->
                                item.isCheck = holder != null && index == holder.layoutPosition
                            }
                            //重新绘制
                            if (findViewById<RecyclerView>(R.id.activity_cadtoimage_secai_rv)?.isComputingLayout!!) {
                                findViewById<RecyclerView>(R.id.activity_cadtoimage_secai_rv)?.post {
                                    // 刷新界面的视图
                                    notifyDataSetChanged()
                                }
                            } else {
                                notifyDataSetChanged()
                            }
                        }
                    }
                }
            // Background adapter writing colorValue. Choosing the custom entry stores "-1", and
            // the actual colour is read from the input field only when the form is built.
            findViewById<RecyclerView>(R.id.activity_cadtoimage_bg_rv).adapter =
                object : BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(com.example.yinleme.ysds.R.layout.item_guge_list, items2) {
                    override fun convert(holder: BaseViewHolder?, bean: GuGeTypeBean?) {
                        holder?.setText(com.example.yinleme.ysds.R.id.item_guge_list_text, bean?.name)
                        val radioButton = holder?.getView<RadioButton>(com.example.yinleme.ysds.R.id.item_guge_list_check)
                        radioButton?.isChecked = bean?.isCheck!!
                        radioButton?.setOnCheckedChangeListener { compoundButton, isChecked ->
                            if (compoundButton.isPressed && isChecked){
                                colorValue = bean?.code!!
                                items2.forEachIndexed { index, value ->
                                    value.isCheck = holder != null && index == holder.layoutPosition
                                }
                                //重新绘制
                                if (findViewById<RecyclerView>(R.id.activity_cadtoimage_bg_rv)?.isComputingLayout!!) {
                                    findViewById<RecyclerView>(R.id.activity_cadtoimage_bg_rv)?.post {
                                        // 刷新界面的视图
                                        notifyDataSetChanged()
                                    }
                                } else {
                                    notifyDataSetChanged()
                                }
                            }
                        }

                        holder?.itemView?.setOnClickListener {
                            if (bean!!.isCheck) {
                                return@setOnClickListener
                            }
                            colorValue = bean.code!!
                            items2.forEachIndexed { index, item ->
                                item.isCheck = holder != null && index == holder.layoutPosition
                            }
                            //重新绘制
                            if (findViewById<RecyclerView>(R.id.activity_cadtoimage_bg_rv)?.isComputingLayout!!) {
                                findViewById<RecyclerView>(R.id.activity_cadtoimage_bg_rv)?.post {
                                    // 刷新界面的视图
                                    notifyDataSetChanged()
                                }
                            } else {
                                notifyDataSetChanged()
                            }
                        }
                    }
                }
            // Quality adapter; same single-choice pattern, writing dataQuality.
            findViewById<RecyclerView>(R.id.activity_cadtoimage_zhiliang_rv).adapter =
                object : BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(com.example.yinleme.ysds.R.layout.item_guge_list, items3) {
                    override fun convert(holder: BaseViewHolder?, bean: GuGeTypeBean?) {
                        holder?.setText(com.example.yinleme.ysds.R.id.item_guge_list_text, bean?.name)
                        val radioButton = holder?.getView<RadioButton>(com.example.yinleme.ysds.R.id.item_guge_list_check)
                        radioButton?.isChecked = bean?.isCheck!!
                        radioButton?.setOnCheckedChangeListener { compoundButton, isChecked ->
                            if (compoundButton.isPressed && isChecked) {
                                dataQuality = bean?.code!!
                                items3.forEachIndexed { index, item ->
                                    item.isCheck = holder != null && index == holder.layoutPosition
                                }
                                //重新绘制
                                if (findViewById<RecyclerView>(R.id.activity_cadtoimage_zhiliang_rv)?.isComputingLayout!!) {
                                    findViewById<RecyclerView>(R.id.activity_cadtoimage_zhiliang_rv)?.post {
                                        // 刷新界面的视图
                                        notifyDataSetChanged()
                                    }
                                } else {
                                    notifyDataSetChanged()
                                }
                            }
                        }
                        holder?.itemView?.setOnClickListener {
                            if (bean!!.isCheck) {
                                return@setOnClickListener
                            }
                            dataQuality = bean.code!!
                            items3.forEachIndexed { index, item ->
                                item.isCheck = holder != null && index == holder.layoutPosition
                            }
                            //重新绘制
                            if (findViewById<RecyclerView>(R.id.activity_cadtoimage_zhiliang_rv)?.isComputingLayout!!) {
                                findViewById<RecyclerView>(R.id.activity_cadtoimage_zhiliang_rv)?.post {
                                    // 刷新界面的视图
                                    notifyDataSetChanged()
                                }
                            } else {
                                notifyDataSetChanged()
                            }
                        }
                    }
                }
        } else {
            // CAD版本转换
            dataFormat = "dwg"
            val layoutManager0 = GridLayoutManager(this, 4)
            // Two versions per row. In this branch the divider goes on the version grid, not the
            // format grid.
            val layoutManager1 = GridLayoutManager(this, 2)
            findViewById<RecyclerView>(R.id.activity_cadtoimage_geshi_rv).layoutManager =
                layoutManager0
            findViewById<RecyclerView>(R.id.activity_cadtoimage_secai_rv).layoutManager =
                layoutManager1
            findViewById<RecyclerView>(R.id.activity_cadtoimage_secai_rv)
                .addItemDecoration(RecycleGridDivider(DensityUtils.dp2px(15f)))
            // Reuses the image-mode layout. The format and colour sections are retitled as output
            // format and CAD version, and the background and quality sections are hidden.
            findViewById<TextView>(R.id.activity_cadtoimage_geshi_title).text = "输出格式"
            findViewById<TextView>(R.id.activity_cadtoimage_secai_title).text = "CAD版本"
            findViewById<LinearLayout>(R.id.activity_cadtoimage_bg_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.activity_cadtoimage_zhiliang_layout).visibility =
                View.GONE
            // items1 holds the DWG version beans and items2 the DXF ones. Both are kept so a
            // format switch can swap between them without rebuilding beans.
            val items0 = ArrayList<GuGeTypeBean>()
            val items1 = ArrayList<GuGeTypeBean>()
            val items2 = ArrayList<GuGeTypeBean>()
            cadFormatsUpper.forEachIndexed { i, s ->
                val bean = GuGeTypeBean()
                bean.name = s
                bean.code = cadFormatsLower[i]
                if (i == 0) {
                    bean.isCheck = true
                }
                items0.add(bean)
            }
            versionNames.forEachIndexed { i, s ->
                val bean = GuGeTypeBean()
                bean.name = s
                bean.code = versionValues[i]
                if (i == 0) bean.isCheck = true
                items1.add(bean)
            }
            cadVersionNames.forEachIndexed { i, s ->
                val bean = GuGeTypeBean()
                bean.name = s
                bean.code = cadVersionValues[i]
                if (i == 0) {
                    bean.isCheck = true
                }
                items2.add(bean)
            }
            // The format adapter for this mode reacts only to row taps; no radio listener is
            // attached. After changing the format it also swaps the version list.
            findViewById<RecyclerView>(R.id.activity_cadtoimage_geshi_rv).adapter =
                object : BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(com.example.yinleme.ysds.R.layout.item_guge_list, items0) {
                    override fun convert(holder: BaseViewHolder?, bean: GuGeTypeBean?) {
                        holder?.setText(com.example.yinleme.ysds.R.id.item_guge_list_text, bean?.name)
                        val radioButton = holder?.getView<RadioButton>(com.example.yinleme.ysds.R.id.item_guge_list_check)
                        radioButton?.isChecked = bean?.isCheck!!
                        holder?.itemView?.setOnClickListener {
                            if (bean!!.isCheck) {
                                return@setOnClickListener
                            }
                            dataFormat = bean.code!!
                            items0.forEachIndexed { index, item ->
                                item.isCheck = holder != null && index == holder.layoutPosition
                            }
                            notifyDataSetChanged()
                            // DWG 与 DXF 可选的版本不同，切换版本列表
                            dataVersion = "0"
                            items = if (dataFormat == "dwg") markFirstChecked(items1) else markFirstChecked(items2)
                            // setNewData hands the swapped list to the version adapter, which
                            // redraws it.
                            adapter?.setNewData(items)
                        }
                    }
                }


            // The initial version list is the DWG one, matching dataFormat "dwg" and dataVersion
            // "0".
            items = markFirstChecked(items1)
            // Stored in the adapter field so the format handler above can call setNewData on it.
            // That handler runs only on a tap, after this assignment has completed.
            adapter = object : BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(
                com.example.yinleme.ysds.R.layout.item_guge_list,
                items
            ) {
                override fun convert(holder: BaseViewHolder?, bean: GuGeTypeBean?) {
                    holder?.setText(com.example.yinleme.ysds.R.id.item_guge_list_text, bean?.name)
                    val radioButton = holder?.getView<RadioButton>(com.example.yinleme.ysds.R.id.item_guge_list_check)
                    radioButton?.isChecked = bean?.isCheck!!

                    // 选择事件
                    radioButton?.setOnCheckedChangeListener { compoundButton, isChecked ->
                        if (compoundButton.isPressed && isChecked) {
                            dataVersion = bean?.code!!
                            // Walks the items field, not a captured list, so after a format switch
                            // it clears the checks on the list now displayed.
                            items.forEachIndexed { index, item ->
                                item.isCheck = holder != null && index == holder.layoutPosition
                            }

                            //重新绘制
                            if (findViewById<RecyclerView>(R.id.activity_cadtoimage_secai_rv)?.isComputingLayout!!) {
                                findViewById<RecyclerView>(R.id.activity_cadtoimage_secai_rv)?.post {
                                    // 刷新界面的视图
                                    notifyDataSetChanged()
                                }
                            } else {
                                notifyDataSetChanged()
                            }
                        }
                    }

                    holder?.itemView?.setOnClickListener {
                        // A tap on the version already selected is ignored, leaving dataVersion
                        // and the grid as they are.
                        if (bean!!.isCheck){
                            return@setOnClickListener
                        }
                        dataVersion = bean.code!!
                        items.forEachIndexed { index, item ->
                            item.isCheck = holder != null && index == holder.layoutPosition
                        }
                        //重新绘制
                        if (findViewById<RecyclerView>(R.id.activity_cadtoimage_secai_rv)?.isComputingLayout!!) {
                            findViewById<RecyclerView>(R.id.activity_cadtoimage_secai_rv)?.post {
                                // 刷新界面的视图
                                notifyDataSetChanged()
                            }
                        } else {
                            notifyDataSetChanged()
                        }
                    }
                }
            }
            findViewById<RecyclerView>(R.id.activity_cadtoimage_secai_rv).adapter = adapter
        }
        // OK starts the quota and permission chain in onOkClick.
        findViewById<TextView>(R.id.activity_cadtoimage_ok).setOnClickListener { onOkClick(it) }
        // When the stored count is 0 and counting is enabled, the count is fetched once on open
        // with mode "1". That mode only stores the result in App.loginType and shows nothing.
        if (App.loginType == 0 && DeviceFlags.isCountCheckEnabled()) {
            requestUploadQuota("1")
        }
        // The hint view also acts as a button, but it does anything only while its text contains
        // the customer-service phrase.
        findViewById<TextView>(R.id.activity_cadtoimage_hint).setOnClickListener { onHintClick(it) }

    }

    private fun onBackClick(v: View) {
        finish()
    }

    /**
     * Chooses the first step of the OK chain, in this order: quota query, user-info query when a
     * token exists, then the local guest-count test. The first two branches return early and leave
     * the decision to their response handlers.
     */
    private fun onOkClick(v: View) {
        // With App.loginType 0 and count checking on, the quota is fetched first. The loading
        // dialog stays up until acceptFileCountUpload closes it and repeats this decision with the
        // fresh count.
        if (App.loginType == 0 && DeviceFlags.isCountCheckEnabled()) {
            showLoadingDialog()
            requestUploadQuota("2")
            return
        }
        // A signed-in user is judged on the profile response instead of on local counts.
        if (mApp.token.isNotEmpty()) {
            //登录了账号
            showLoadingDialog()
            requestUserInfo()
            return
        }

        // Both the stored local count and the server count must be under App.pageIndex; with a
        // limit of 3, counts 0, 1 and 2 may still convert.
        if (prefs.getInt("youkecishu", 0) < App.pageIndex && App.loginType <= App.pageIndex - 1) {
            // 还有游客次数
            if (FileSizeUtil.getFileSize(fileInfo?.path) > 100 * 1048576) {
                // 100 * 1048576 is 104,857,600 bytes (100 MiB). The test is strictly greater-than,
                // so a file of exactly that size still passes.
                showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                return
            }
            showLoadingDialog()
            requestServiceAddress()
        } else {
            // Logs the VIP prompt before the size test, so the prompt is recorded even when the
            // oversized-file dialog ends the flow.
            Analytics.getInstance().logVipHint(this@CadToImageActivity, type)
            // 游客次数已用完
            if (FileSizeUtil.getFileSize(fileInfo?.path) > 100 * 1048576) {
                showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                return
            }
            // The guest has no conversions left, so the VIP page opens, keyed by type.
            openVipPage(type)
        }
    }

    /**
     * Opens customer service only while the hint text contains the customer-service phrase;
     * otherwise the tap does nothing.
     */
    private fun onHintClick(v: View) {
        if (findViewById<TextView>(R.id.activity_cadtoimage_hint).text.toString().contains("联系客服")) {
            startActivity(Intent(this@CadToImageActivity, CustomerServiceActivity::class.java))
        }
    }

    //检查使用次数
    fun checkUsageCount() {
        // Usage-count query with fixed arguments; the response goes to acceptFileCount on the main
        // thread. It is reached only from acceptMyBean, for VIP plans whose App.vipLevel is
        // non-zero.
        ApiClient.getApi().getFileCount(mApp.userKey, "0", "0", "1", "1")
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { mapToFileCount(it) }
            .doOnNext { acceptFileCount(it) }
            .doOnError { acceptFileCountError(it) }.subscribe()
    }

    /**
     * Error fallback for checkUsageCount that yields no bean. acceptFileCount treats a null bean
     * as a service error.
     */
    private fun mapToFileCount(it: Throwable): FileCountBean? = null

    /**
     * Closes the loading dialog opened in acceptMyBean. It then continues to
     * requestServiceAddress, opens the VIP upgrade dialog, or shows the server message for a code
     * other than 1.
     */
    private fun acceptFileCount(file: FileCountBean?) {
        hideLoadingDialog()
        if (file != null) {
            if (file.code == 1) {
                // Conversion goes ahead only while the returned count is below App.vipLevel;
                // at or above it the VIP upgrade dialog opens.
                if (file.data < App.vipLevel) {
                    //继续
                    showLoadingDialog()
                    requestServiceAddress()
                } else {
                    showVipUpgradeDialog()
                }
            } else {
                ToastUtils.show(file.msg)
            }
        } else {
            // A null bean, which is what the error fallback yields, shows a generic service error.
            ToastUtils.show("服务异常!")
        }
    }


    /**
     * Closes the loading dialog and shows a generic service error; no retry is scheduled.
     */
    private fun acceptFileCountError(it: Throwable) {
        hideLoadingDialog()
        ToastUtils.show("服务异常!")
    }

    // ---- 公共 rx 流程 ----

    private fun mapToMyBean(it: Throwable): MyBean? = null

    /**
     * Handles the user-info response. It copies profile and plan fields into App statics, stores
     * isVip in prefs, then chooses between conversion, usage-count check, size dialog or VIP page.
     * Code 401 is handled as not logged in and uses the guest limits.
     */
    private fun acceptMyBean(file: MyBean?) {
        hideLoadingDialog()
        if (file != null) {
            if (file.code == 1) {
                if (file.data != null) {
                    // Fields are mapped by the names as written: payStatus from isvip, vipStatus
                    // from vip_type, memberStatus from vip_times. Later checks in this method read
                    // payStatus, vipStatus, quota and vipLevel.
                    App.payStatus = file.data.isvip
                    App.vipStatus = file.data.vip_type
                    App.memberStatus = file.data.vip_times
                    App.expireStatus = file.data.free_times
                    App.getInstance().setUserType(file.data.user_id)
                    App.userName = file.data.nickname
                    App.userAvatar = file.data.avatar
                    App.balance = file.data.have_singleday_package
                    App.token = file.data.mobile
                    // Only isVip is written to prefs here; the other values are set on App.
                    prefs.putString("isVip", App.payStatus)
                    if (file.data.isvip == "1") {
                        //是会员，判断会员权益：文件大小、次数是否可用
                        if (file.data.vip != null) App.productId = file.data.vip.name
                        if (file.data.vip != null && file.data.vip.package_auth != null) {
                            // Plan limits arrive as strings and are parsed with toInt, so a
                            // non-numeric value throws here. App.quota is used below as megabytes,
                            // and App.vipLevel is the count limit checked in acceptFileCount.
                            App.quota = file.data.vip.package_auth.file_maxsize.toInt()
                            App.vipLevel = file.data.vip.package_auth.file_limit_num.toInt()
                            App.haveWatermark = file.data.vip.package_auth.have_watermark.toInt()
                            App.shareCount = file.data.vip.package_auth.table_merge.toInt()
                            App.downloadCount = file.data.vip.package_auth.batch_process.toInt()
                        }
                        if (file.data.vip != null && App.vipStatus == "1") {
                            val sdf = SimpleDateFormat("yyyy-MM-dd")
                            // exptime is in seconds and is multiplied by 1000 for the millisecond
                            // formatter. For example, "86400" becomes 86,400,000 ms.
                            val str = DateFormatUtils.millis2String(file.data.vip.exptime.toLong() * 1000, sdf)
                            App.userPhone = file.data.vip.exptime
                            App.notMemberText = "${str}到期"
                        } else {
                            // Plans other than vip_type "1" show the remaining count from
                            // vip_times instead of an expiry date.
                            App.notMemberText = "会员：<font color=\"#FB4F4B\">剩余" + App.memberStatus + "次</font>"
                        }
                        // Size check in bytes. With App.quota = 50 the limit is 50 × 1024 × 1024 =
                        // 52,428,800 bytes, and a larger file opens the size dialog instead of
                        // converting.
                        if (FileSizeUtil.getFileSize(fileInfo?.path) > App.quota * 1024 * 1024) {
                            showFileSizeDialog(FileSizeUtil.getFileSize(fileInfo?.path))
                        } else {
                            // A vipLevel of 0 skips the usage-count request and converts at once.
                            // Any other value first asks the server through checkUsageCount.
                            if (App.vipLevel == 0) {
                                //去转换
                                showLoadingDialog()
                                requestServiceAddress()
                            } else {
                                showLoadingDialog()
                                checkUsageCount()
                            }
                        }
                    } else {
                        //不是会员，判断使用次数
                        if (prefs.getInt("usercishu", 0) < App.startCount && App.loginType <= App.startCount - 1) {
                            //可以去转换
                            if (FileSizeUtil.getFileSize(fileInfo?.path) > 100 * 1048576) {
                                showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                                return
                            }
                            showLoadingDialog()
                            requestServiceAddress()
                        } else {
                            //达到上限，弹出会员页面
                            if (FileSizeUtil.getFileSize(fileInfo?.path) > 100 * 1048576) {
                                showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                                return
                            }
                            openVipPage(type)
                        }
                    }
                } else {
                    ToastUtils.show("获取我的信息失败!")
                }
            } else if (file.code == 401) {
                //未登录，使用游客次数判断
                if (prefs.getInt("youkecishu", 0) < App.pageIndex && App.loginType <= App.pageIndex - 1) {
                    //还有游客次数
                    //去转换
                    if (FileSizeUtil.getFileSize(fileInfo?.path) > 100 * 1048576) {
                        showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                        return
                    }
                    showLoadingDialog()
                    requestServiceAddress()
                } else {
                    Analytics.getInstance().logVipHint(this@CadToImageActivity, type)
                    //游客次数已用完
                    if (FileSizeUtil.getFileSize(fileInfo?.path) > 100 * 1048576) {
                        showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                        return
                    }
                    openVipPage(type)
                }
            } else {
                // Any other code shows the server's message and changes nothing.
                ToastUtils.show(file.msg)
            }
        } else {
            ToastUtils.show("获取我的信息失败!")
        }
    }

    /**
     * Network failure while loading the profile. The loading dialog is closed and nothing else is
     * changed.
     */
    private fun acceptMyBeanError(it: Throwable) {
        hideLoadingDialog()
        ToastUtils.show("获取我的信息失败!")
    }

    /**
     * Fetches the profile for mApp.token; acceptMyBean handles the response on the main thread.
     * Callers show the loading dialog first, and acceptMyBean or acceptMyBeanError closes it.
     */
    fun requestUserInfo() {
        ApiClient.getApi().getUserInfo(mApp.token)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { mapToMyBean(it) }
            .doOnNext { acceptMyBean(it) }
            .doOnError { acceptMyBeanError(it) }.subscribe({ }, { })
    }

    // 构建上传表单
    fun buildUploadBody(bean: ServiceAddressBean): MultipartBody {
        // Builds a 20-character string of random digits 0–9. Only its MD5 string is sent as
        // file_key, so each upload carries a fresh key.
        var file_key = ""
        val random = SecureRandom()
        for (i in 0..19) {
            val j = random.nextInt(10)
            file_key += j.toString()
        }
        // Despite its name, type is the multipart builder. Every option is a plain form part, and
        // the file part is added last.
        val type = MultipartBody.Builder().setType(MultipartBody.FORM)
        type.addFormDataPart("userid", mApp.userType)
        type.addFormDataPart("AppSecret", bean.data.appSecret)
        type.addFormDataPart("serverid", bean.data.serverid)
        type.addFormDataPart("file_key", EncryptUtils.encryptMD5ToString(file_key))
        // page_value is added only on page-limited devices and only when payStatus is "0". It
        // carries App.pageSize, the same page count quoted in the non-member hint.
        if (DeviceFlags.isPageLimited(this)) {
            if (App.payStatus == "0") type.addFormDataPart("page_value", App.pageSize.toString())
        }
        // Option fields depend on the exact title. Any other title sends none of them, and
        // getCadApiPath then returns an empty path.
        when (title) {
            "CAD转图片" -> {
                type.addFormDataPart("data_format", dataFormat)
                type.addFormDataPart("color_type", colorType)
                // The custom-colour marker is replaced by the raw text of the input field as it is
                // when the form is built.
                if (colorValue == "-1") {
                    // 自定义颜色，取输入框中的内容
                    type.addFormDataPart(
                        "color_value",
                        findViewById<EditText>(R.id.activity_cadtoimage_bg_edit).text.toString()
                    )
                } else {
                    type.addFormDataPart("color_value", colorValue)
                }
                type.addFormDataPart("data_quality", dataQuality)
            }
            "CAD版本转换" -> {
                type.addFormDataPart("data_format", dataFormat)
                type.addFormDataPart("data_version", dataVersion)
            }
        }
        // Needs a non-null fileInfo path. The part is sent under the file's own name with the
        // generic binary content type.
        val file = File(fileInfo?.path)
        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file)
        type.addFormDataPart("file", file.name, requestBody)
        return type.build()
    }

    /**
     * Hides the hint before asking for a conversion server; each failure branch in the handlers
     * below shows it again. The caller shows the loading dialog first, and acceptServiceAddress or
     * acceptServiceAddressError closes it.
     */
    fun requestServiceAddress() {
        findViewById<TextView>(R.id.activity_cadtoimage_hint).visibility = View.GONE
        ApiClient.getApi().getServiceAddress()
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { mapToServiceAddress(it) }
            .doOnNext { acceptServiceAddress(it) }
            .doOnError { acceptServiceAddressError(it) }.subscribe()
    }

    /**
     * Error fallback that yields no bean; acceptServiceAddress treats null as a service error.
     */
    private fun mapToServiceAddress(it: Throwable): ServiceAddressBean? = null

    /**
     * On code 1 with data present, it builds the form and passes it to the upload dialog with the
     * endpoint from getCadApiPath. The file info, the response and the hint and re-download views
     * go to that dialog along with it.
     */
    private fun acceptServiceAddress(file: ServiceAddressBean?) {
        hideLoadingDialog()
        if (file != null) {
            if (file.code == 1) {
                if (file.data != null) {
                    //开始上传转换
                    // The form is built only now because it needs appSecret and serverid from this
                    // response.
                    FileConvertManager.getInstance().showUploadDialog(
                        this,
                        fileInfo,
                        file,
                        findViewById<TextView>(R.id.activity_cadtoimage_hint),
                        title,
                        buildUploadBody(file),
                        getCadApiPath(),
                        type,
                        findViewById<TextView>(R.id.activity_cadtoimage_redown)
                    )
                } else {
                    // Missing data, a code other than 1, or a null response each restore the hint
                    // and show a toast.
                    findViewById<TextView>(R.id.activity_cadtoimage_hint).visibility = View.VISIBLE
                    ToastUtils.show("获取转换地址失败!")
                }
            } else {
                findViewById<TextView>(R.id.activity_cadtoimage_hint).visibility = View.VISIBLE
                ToastUtils.show(file.msg)
            }
        } else {
            findViewById<TextView>(R.id.activity_cadtoimage_hint).visibility = View.VISIBLE
            ToastUtils.show("服务异常!")
        }
    }

    private fun acceptServiceAddressError(it: Throwable) {
        findViewById<TextView>(R.id.activity_cadtoimage_hint).visibility = View.VISIBLE
        hideLoadingDialog()
        ToastUtils.show("服务异常!")
    }

    /**
     * Resets FileConvertManager's shared state and deletes the file at the path returned for an
     * empty temp name. The result of delete is ignored.
     */
    override fun onDestroy() {
        super.onDestroy()
        FileConvertManager.getInstance().resetState()
        val file = File(PathUtils.getTempPath(""))
        file.delete()
    }

    /**
     * Sets isCheck true on index 0 and false on every other bean, in place, and returns the same
     * list; an empty list comes back unchanged. Because it mutates shared beans, the version
     * grid's checks reset each time the format changes.
     */
    fun markFirstChecked(mlist: List<GuGeTypeBean>): List<GuGeTypeBean> {
        val newmlist = mutableListOf<GuGeTypeBean?>()
        mlist.forEachIndexed { index, bean ->
            bean.isCheck = (index == 0)
        }
        return mlist
    }

    // 根据标题返回对应的接口路径
    fun getCadApiPath(): String = when (title) {
        "CAD转图片" -> "/cad/cad2img"
        "CAD版本转换" -> "/cad/cad2ver"
        else -> ""
    }

    // 查询已用次数，mType == "2" 表示点击转换后调用
    fun requestUploadQuota(mType: String) {
        // Quota query with mode "1" (on open) or "2" (on OK). The mode is passed through to
        // acceptFileCountUpload, which decides whether to continue.
        ApiClient.getApi().getFileCount(mApp.userKey, "0", "1", "", "0")
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { mapToFileCountUpload(it) }
            .doOnNext { acceptFileCountUpload(mType, it) }
            .doOnError { acceptFileCountUploadError(it) }
            .subscribe()
    }

    /**
     * Error fallback that yields no bean; acceptFileCountUpload treats null like a failed code.
     */
    private fun mapToFileCountUpload(it: Throwable): FileCountBean? = null

    /**
     * Stores the returned count in App.loginType. In mode "2" it then repeats onOkClick's decision
     * with the fresh count and adds the page-limit prompt.
     */
    private fun acceptFileCountUpload(mType: String, file: FileCountBean?) {
        hideLoadingDialog()
        // A null result or a code other than 1 leaves App.loginType at 0, so the next OK tap
        // queries again; from the OK button ("2") it also shows a service error.
        if (file == null || file.code != 1) {
            if (mType == "2") ToastUtils.show("服务异常!")
            return
        }
        // Once stored, a non-zero count stops onOkClick from querying again. A count of 0 is
        // queried again on each OK tap.
        App.loginType = file.data
        if (mType != "2") return
        // mType == "2" 用户点击转换后，走登录/VIP 流程
        if (mApp.token.isNotEmpty()) {
            showLoadingDialog()
            requestUserInfo()
            return
        }
        // Guest test with the fresh count. For example, App.pageIndex = 3 and a returned count of
        // 3 fail it and lead to the VIP page.
        if (prefs.getInt("youkecishu", 0) < App.pageIndex && App.loginType <= App.pageIndex - 1) {
            if (FileSizeUtil.getFileSize(fileInfo?.path) > 100 * 1048576) {
                showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                return
            }
            // 非会员限制：转换整份文档需会员
            if (DeviceFlags.isPageLimited(this)) {
                // On page-limited devices the hint offers the VIP page or converting anyway; the
                // message names App.pageSize pages. The second callback starts the same
                // requestServiceAddress call as the plain path.
                showHintDialog(
                    "非会员用户仅支持转换文档前" + App.pageSize + "页,<br />如需转换全部内容请开通会员。",
                    { openVipPage(type) },
                    {
                        showLoadingDialog()
                        requestServiceAddress()
                    }
                )
            } else {
                showLoadingDialog()
                requestServiceAddress()
            }
        } else {
            Analytics.getInstance().logVipHint(this@CadToImageActivity, type)
            if (FileSizeUtil.getFileSize(fileInfo?.path) > 100 * 1048576) {
                showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                return
            }
            openVipPage(type)
        }
    }

    /**
     * Only closes the loading dialog; no message is shown here, unlike the mode-"2" failure path
     * in acceptFileCountUpload.
     */
    private fun acceptFileCountUploadError(it: Throwable) {
        hideLoadingDialog()
    }

    /**
     * Click listener that opens OpenVipActivity from the given activity.
     */
    class OpenVipClickListener(private val activity: CadToImageActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            val intent = Intent(activity, OpenVipActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * Click listener that retries the conversion by showing the loading dialog and requesting a
     * server address again.
     */
    class RefreshClickListener(private val activity: CadToImageActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            activity.showLoadingDialog()
            activity.requestServiceAddress()
        }
    }

    /**
     * Format-grid adapter that receives its lists through Ref.ObjectRef boxes: shuchuList for
     * formats, banbenList1 and banbenList2 for DWG and DXF versions. On both radio and row taps it
     * writes dataFormat, checks only the tapped row, redraws, then swaps the activity's version
     * list.
     */
    class GuGeFormatAdapter(
        private val shuchuList: Ref.ObjectRef<List<GuGeTypeBean>>,
        private val activity: CadToImageActivity,
        private val banbenList1: Ref.ObjectRef<List<GuGeTypeBean>>,
        private val banbenList2: Ref.ObjectRef<List<GuGeTypeBean>>
    ) : BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(R.layout.item_guge_list, shuchuList.element) {

        /**
         * Runnables for the deferred redraw. Both call notifyDataSetChanged on the boxed adapter;
         * one is posted from the radio path and one from the row path.
         */
        class NotifyAdapterRunnable(private val ref: Ref.ObjectRef<GuGeFormatAdapter>) : Runnable {
            override fun run() {
                ref.element.notifyDataSetChanged()
            }
        }

        class NotifyAdapterLaterRunnable(private val ref: Ref.ObjectRef<GuGeFormatAdapter>) : Runnable {
            override fun run() {
                ref.element.notifyDataSetChanged()
            }
        }

        override fun convert(helper: BaseViewHolder?, item: GuGeTypeBean?) {
            helper?.setText(R.id.item_guge_list_text, item?.name)

            val radioButton =
                helper?.getView<RadioButton>(R.id.item_guge_list_check)

            // The !! makes a null item fail at bind time. The isPressed test below again filters
            // out changes made while binding a recycled row.
            radioButton?.isChecked = item?.isCheck!!

            radioButton?.setOnCheckedChangeListener { v,isChecked ->
                if (v.isPressed) {
                    if (isChecked){
                        activity.dataFormat = item?.code!!
                        // Matching layoutPosition against each index assumes list index equals
                        // layout position, which holds while the adapter has no header rows.
                        for ((index, mBean) in shuchuList.element?.withIndex()!!) {
                            mBean.isCheck = index == helper?.layoutPosition
                        }
                        // The adapter is boxed so the posted Runnable can reach it after this
                        // handler returns.
                        val ref = Ref.ObjectRef<GuGeFormatAdapter>()
                        ref.element = this
                        // Refreshing during a layout pass is not allowed, so defer it
                        if (activity.findViewById<RecyclerView>(activity_cadtoimage_geshi_rv)
                                ?.isComputingLayout!!
                        ) {
                            activity.findViewById<RecyclerView>(activity_cadtoimage_geshi_rv)
                                ?.post(NotifyAdapterRunnable(ref))
                        } else {
                            ref.element.notifyDataSetChanged()
                        }
                        // "dwg" selects banbenList1, and any other code, including "dxf", selects
                        // banbenList2. Both branches reset dataVersion to "0" and check the first
                        // entry.
                        if (activity.dataFormat == "dwg") {
                            activity.dataVersion = "0"
                            activity.items = activity.markFirstChecked(banbenList1.element)
                            activity.adapter?.setNewData(activity.items)
                        } else {
                            activity.dataVersion = "0"
                            activity.items = activity.markFirstChecked(banbenList2.element)
                            activity.adapter?.setNewData(activity.items)
                        }
                    }
                }
            }
            // A row tap repeats the radio path but skips a row that is already checked.
            helper?.itemView?.setOnClickListener {
                if (item!!.isCheck) {
                    return@setOnClickListener
                }
                activity.dataFormat = item.code!!
                for ((index, mBean) in shuchuList.element?.withIndex()!!) {
                    mBean.isCheck = index == helper.layoutPosition
                }
                val ref = Ref.ObjectRef<GuGeFormatAdapter>()
                ref.element = this
                // Refreshing during a layout pass is not allowed, so defer it
                if (activity.findViewById<RecyclerView>(activity_cadtoimage_geshi_rv)?.isComputingLayout!!) {
                    activity.findViewById<RecyclerView>(activity_cadtoimage_geshi_rv)?.post(NotifyAdapterLaterRunnable(ref))
                } else {
                    ref.element.notifyDataSetChanged()
                }
                if (activity.dataFormat == "dwg") {
                    activity.dataVersion = "0"
                    activity.items = activity.markFirstChecked(banbenList1.element)
                    activity.adapter?.setNewData(activity.items)
                } else {
                    activity.dataVersion = "0"
                    activity.items = activity.markFirstChecked(banbenList2.element)
                    activity.adapter?.setNewData(activity.items)
                }
            }
        }
    }

        /**
         * Works like GuGeFormatAdapter but only sets dataFormat and the single check; it leaves
         * the version list alone.
         */
        class GuGeAdapter(
            private val shuchuList: Ref.ObjectRef<List<GuGeTypeBean>>,
            private val activity: CadToImageActivity
                ) : BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(R.layout.item_guge_list, shuchuList.element) {

            class NotifyAdapterRunnable(private val ref: Ref.ObjectRef<GuGeAdapter>) : Runnable {
                override fun run() {
                    ref.element.notifyDataSetChanged()
                }
            }

            class NotifyAdapterLaterRunnable(private val ref: Ref.ObjectRef<GuGeAdapter>) : Runnable {
                override fun run() {
                    ref.element.notifyDataSetChanged()
                }
            }

            override fun convert(helper: BaseViewHolder?, item: GuGeTypeBean?) {
                helper?.setText(R.id.item_guge_list_text,item?.name)

                val radioButton = helper?.getView<RadioButton>(R.id.item_guge_list_check)

                radioButton?.isChecked = item?.isCheck!!
                radioButton?.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (buttonView.isPressed) {
                        if (isChecked){
                            activity.dataFormat = item?.code!!
                            for ((index, mBean) in shuchuList.element?.withIndex()!!) {
                                mBean.isCheck = index == helper?.layoutPosition
                            }
                            val ref = Ref.ObjectRef<GuGeAdapter>()
                            ref.element = this
                            // Refreshing during a layout pass is not allowed, so defer it
                            if (activity.findViewById<RecyclerView>(activity_cadtoimage_geshi_rv)?.isComputingLayout!!) {
                                activity.findViewById<RecyclerView>(activity_cadtoimage_geshi_rv)?.post(NotifyAdapterRunnable(ref))
                            } else {
                                ref.element.notifyDataSetChanged()
                            }

                        }
                    }
                }
                helper?.itemView?.setOnClickListener {
                    if (item!!.isCheck) {
                        return@setOnClickListener
                    }
                    activity.dataFormat = item.code!!
                    for ((index, mBean) in shuchuList.element?.withIndex()!!) {
                        mBean.isCheck = index == helper.layoutPosition
                    }
                    val ref = Ref.ObjectRef<GuGeAdapter>()
                    ref.element = this
                    // Refreshing during a layout pass is not allowed, so defer it
                    if (activity.findViewById<RecyclerView>(activity_cadtoimage_geshi_rv)?.isComputingLayout!!) {
                        activity.findViewById<RecyclerView>(activity_cadtoimage_geshi_rv)?.post(NotifyAdapterLaterRunnable(ref))
                    }else{
                        ref.element.notifyDataSetChanged()
                    }
                }
            }
        }

    /**
     * Maps any error to a new empty ServiceAddressBean, so a handler receives a bean rather than
     * null.
     */
    object ServiceAddressErrorMapper : (Throwable) -> ServiceAddressBean {
        override fun invoke(it: Throwable) = ServiceAddressBean()
    }

    /**
     * Same mapping as ServiceAddressErrorMapper.
     */
    object ServiceAddressDefaultMapper : (Throwable) -> ServiceAddressBean {
        override fun invoke(it: Throwable) = ServiceAddressBean()
    }

    /**
     * Turns an error into a MyBean with code 401 when the error's text contains "401", otherwise
     * into a default bean. A 401 bean passed to acceptMyBean takes its guest-count branch.
     */
    object MyBeanErrorMapper : (Throwable) -> MyBean {
        override fun invoke(it: Throwable): MyBean {
            return MyBean().also { myBean ->
                if (it.toString().contains("401")) {
                    myBean.code = 401
                }
            }
        }
    }

    /**
     * Maps any error to a new empty FileCountBean.
     */
    object FileCountDefaultMapper : (Throwable) -> FileCountBean {
        override fun invoke(it: Throwable) = FileCountBean()
    }

    /**
     * Same mapping as FileCountDefaultMapper.
     */
    object FileCountFallbackMapper : (Throwable) -> FileCountBean {
        override fun invoke(it: Throwable) = FileCountBean()
    }
}
