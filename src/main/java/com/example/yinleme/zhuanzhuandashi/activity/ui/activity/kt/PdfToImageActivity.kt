/*
 * Runs one of six file operations (PDF, PPT, Word or Excel to images, PDF rotation, PDF image
 * extraction), picked by the "title" intent extra, and gates it behind several account and count
 * checks. onCreate parses the file bean and title, then shows or hides the option panels that
 * title uses and fills a three-column option grid. Grid taps and radio groups write their choices
 * into the activity's mutable fields. Pressing OK runs a chain of network calls: optionally
 * checkCountAndRoute("2"), then fetchUserInfo or the guest checks, optionally checkFreeQuota, and
 * finally startConversion. That last step reads those fields through buildUploadRequest and
 * convertPath and hands the multipart form to FileConvertManager.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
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

import java.io.File
import java.security.SecureRandom
import java.text.SimpleDateFormat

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
import unnamed.ImageLoader2
import unnamed.IoScheduler
import unnamed.MainScheduler
import unnamed.EncryptUtils
import unnamed.PathUtils
import unnamed.StatusBarHelper
import unnamed.ToastUtils

/**
 * 文件转图片 / PDF旋转 / PDF图片获取 共用页面，按页面标题决定请求参数与上传接口地址：
 *   - "PDF转图片"   → /doc/pdf2img
 *   - "PPT转图片"   → /doc/ppt2img
 *   - "Word转图片"  → /doc/word2img
 *   - "PDF旋转"     → /pdf/pdfrotate
 *   - "PDF图片获取" → /pdf/extractimage
 *   - "Excel转图片" → /doc/excel2img
 *
 * 请求参数：
 *   - data_format:  输出格式（PDF转图片/PPT转图片/Word转图片/Excel转图片）
 *                   PDF旋转：旋转角度 "90"/"270"/"180"
 *                   PDF图片获取：图片格式 "jpg"/"png"/"bmp"
 *   - page_type:    每一页("all")/奇数页("odd")/偶数页("even")/指定页("appoint")
 *   - page_value:   指定页时的页码
 *   - merge_all:    0=一页一图 1=横向拼接 2=纵向拼接（PDF转图片/PPT/Word/Excel）
 *   - data_quality: 图片质量 0=低质 50=中质 100=高质（PDF转图片/PPT/Word/Excel）
 *   - password:     文件密码（PDF转图片/PDF旋转/PDF图片获取）
 */
class PdfToImageActivity : BaseActivity<ActivityPresenter>() {
    // 页码范围选项及对应的 page_type
    private val pageLabels = listOf("转换每一页", "转换奇数页", "转换偶数页", "转换指定页")
    /**
     * Index-aligned with pageLabels, so position i of the grid sends pageCodes[i] as page_type;
     * both lists must keep the same length and order.
     */
    private val pageCodes = listOf("all", "odd", "even", "appoint")
    // PDF旋转的旋转角度
    private val rotateLabels = listOf("顺时针90度", "逆时针90度", "180度")
    /**
     * Index-aligned with rotateLabels; "270" is sent for the counter-clockwise 90 degree option.
     */
    private val rotateCodes = listOf("90", "270", "180")

    /**
     * Set once in onCreate from the JSON "data" extra. buildUploadRequest and every file-size
     * check read its path, and onCreate dereferences its size with !!, so the extra must parse to
     * a non-null bean.
     */
    var file: FileInForBean? = null
    var titleName = ""
    /**
     * Copied from the "password" intent extra and sent only for the PDF to image, PDF rotation and
     * PDF image extraction titles.
     */
    var password = ""
    /**
     * Written by the option grid. For the rotation title the grid writes an angle code here as
     * well, but buildUploadRequest sends no page_type for that title.
     */
    var pageType = "all"
    var pageRange = ""
    // merge_all：0=一页一图 1=横向拼接 2=纵向拼接
    var mergeAll = "0"
    var dataQuality = "100"
    var imageFormat = "jpg"
    /**
     * Written by the same grid handlers that set pageType. For non-rotation titles it ends up
     * holding a page code such as "odd", which is harmless because only the "PDF旋转" branch reads
     * it.
     */
    var rotateAngle = "90"
    /**
     * Passed unchanged to analytics, openVipPage and the upload dialog; nothing in this class
     * inspects its value.
     */
    var fileType = ""

    override fun createPresenter(): ActivityPresenter {
        return ActivityPresenter()
    }

    /** 会员查询已用次数，未达上限则开始转换，否则提示升级 */
    fun checkFreeQuota() {
        // The four string arguments select which count the server returns. The callback compares
        // that count against App.vipLevel rather than against a fixed limit.
        ApiClient.getApi().getFileCount(app.token, "0", "0", "1", "1")
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .onErrorReturn { FileCountBean() }
                .doOnNext {
                    // The caller showed a loading dialog before calling in, so the dialog is
                    // closed first on every branch. Branches that go on to convert open a new one.
                    dismissLoadingDialog()
                    if (it != null) {
                        if (it.code == 1) {
                            // Strictly less than: with data 3 and vipLevel 5 conversion starts,
                            // but with data 5 the upgrade dialog is shown instead.
                            if (it.data < App.vipLevel) {
                                showLoadingDialog()
                                startConversion()
                            } else {
                                showVipUpgradeDialog()
                            }
                        } else {
                            ToastUtils.show(it.msg)
                        }
                    } else {
                        ToastUtils.show("服务异常!")
                    }
                }
                .doOnError {
                    dismissLoadingDialog()
                    ToastUtils.show("服务异常!")
                }
                .subscribe()
    }

    /** 获取用户信息后按会员状态、剩余次数和文件大小决定后续流程 */
    fun fetchUserInfo() {
        // Refreshes the cached account fields in App on every OK press, then picks one of three
        // outcomes: convert now, check the used count first, or show a size or upgrade prompt.
        ApiClient.getApi().getUserInfo(app.token)
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .onErrorReturn {
                    val bean = MyBean()
                    // A network error is turned into a blank MyBean. If the error text mentions
                    // 401, the bean gets code 401 so the guest branch below runs instead of the
                    // failure toast.
                    if (it.toString().contains("401")) {
                        bean.code = 401
                    }
                    bean
                }
                .doOnNext {
                    dismissLoadingDialog()
                    if (it != null) {
                        if (it.code == 1) {
                            if (it.data != null) {
                                // These assignments overwrite global App state that other screens
                                // read, and the "isVip" preference keeps the paid flag after the
                                // process ends.
                                App.payStatus = it.data.isvip
                                App.vipStatus = it.data.vip_type
                                App.memberStatus = it.data.vip_times
                                App.expireStatus = it.data.free_times
                                App.getInstance().userType = it.data.user_id
                                App.userName = it.data.nickname
                                App.balance = it.data.have_singleday_package
                                App.userAvatar = it.data.avatar
                                App.token = it.data.mobile
                                prefs.put("isVip", App.payStatus)
                                if (it.data.isvip == "1") {// 是VIP会员
                                    if (it.data.vip != null) App.productId = it.data.vip.name
                                    if (it.data.vip != null && it.data.vip.package_auth != null) {
                                        // Each package_auth value is a string parsed with toInt(),
                                        // so a non-numeric value throws inside doOnNext. quota is
                                        // read as megabytes in the size check below.
                                        App.quota = it.data.vip.package_auth.file_maxsize.toInt()
                                        App.vipLevel = it.data.vip.package_auth.file_limit_num.toInt()
                                        App.haveWatermark = it.data.vip.package_auth.have_watermark.toInt()
                                        App.shareCount = it.data.vip.package_auth.table_merge.toInt()
                                        App.downloadCount = it.data.vip.package_auth.batch_process.toInt()
                                    }
                                    if (it.data.vip != null && App.vipStatus == "1") {
                                        val format = SimpleDateFormat("yyyy-MM-dd")
                                        // exptime is in seconds and is multiplied by 1000 for
                                        // millis2String. For example, 1700000000 becomes
                                        // 1700000000000 ms and is shown as a yyyy-MM-dd date plus
                                        // "到期".
                                        val d = DateFormatUtils.millis2String(it.data.vip.exptime.toLong() * 1000, format)
                                        App.userPhone = it.data.vip.exptime
                                        App.notMemberText = d + "到期"
                                    } else {
                                        App.notMemberText = "会员：" + "<font color=\"#FB4F4B\">剩余" + App.memberStatus + "次</font>"
                                    }
                                    // quota is in megabytes: a quota of 200 allows up to 200 ×
                                    // 1024 × 1024 = 209,715,200 bytes, and anything larger opens
                                    // the size dialog with the real size.
                                    if (FileSizeUtil.getFileSize(file?.path) > App.quota * 1024 * 1024) {
                                        showFileSizeDialog(FileSizeUtil.getFileSize(file?.path))
                                    } else {
                                        // A vipLevel of 0 skips the count request and converts
                                        // directly. Any other value goes through checkFreeQuota,
                                        // which compares the server count against vipLevel.
                                        if (App.vipLevel == 0) {
                                            showLoadingDialog()
                                            startConversion()
                                        } else {
                                            showLoadingDialog()
                                            checkFreeQuota()
                                        }
                                    }
                                } else {// 不是VIP会员
                                    // Logged-in non-VIP users may convert while the stored
                                    // "usercishu" count is below App.startCount and App.loginType
                                    // is at most pageIndex − 1. With pageIndex 3, loginType must
                                    // be 0, 1 or 2.
                                    if (prefs.getInt("usercishu", 0) < App.startCount && App.loginType <= App.pageIndex - 1) {
                                        if (FileSizeUtil.getFileSize(file?.path) > 100 * 1024 * 1024) {// 非会员的文件大小限制为100M
                                            showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                                        } else {
                                            showLoadingDialog()
                                            startConversion()
                                        }
                                    } else {
                                        if (FileSizeUtil.getFileSize(file?.path) > 100 * 1024 * 1024) {
                                            showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                                        } else {
                                            openVipPage(fileType)
                                        }
                                    }
                                }
                            } else {
                                ToastUtils.show("获取我的信息失败!")
                            }
                        } else if (it.code == 401) {
                            // The 401 path uses the same guest rules as a user with no token: the
                            // "youkecishu" count must be below pageIndex and loginType at most
                            // pageIndex − 1. Otherwise the VIP hint is logged before the size
                            // check.
                            if (prefs.getInt("youkecishu", 0) < App.pageIndex && App.loginType <= App.pageIndex - 1) {
                                if (FileSizeUtil.getFileSize(file?.path) > 100 * 1024 * 1024) {// 非会员的文件大小限制为100M
                                    showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                                } else {
                                    showLoadingDialog()
                                    startConversion()
                                }
                            } else {
                                Analytics.getInstance().logVipHint(this, fileType)
                                if (FileSizeUtil.getFileSize(file?.path) > 100 * 1024 * 1024) {
                                    showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                                } else {
                                    openVipPage(fileType)
                                }
                            }
                        } else {
                            ToastUtils.show(it.msg)
                        }
                    } else {
                        ToastUtils.show("获取我的信息失败!")
                    }
                }
                .doOnError {
                    dismissLoadingDialog()
                    ToastUtils.show("获取我的信息失败!")
                }
                .subscribe({ }, { })
    }

    /** 按页面标题组装上传表单 */
    fun buildUploadRequest(bean: ServiceAddressBean): MultipartBody {
        // Builds a 20-digit decimal string, one SecureRandom digit 0–9 per loop pass, then sends
        // it through EncryptUtils.encryptMD5ToString as file_key, so each upload carries a fresh
        // key.
        var key = ""
        val random = SecureRandom()
        for (i in 0..19) {
            key += random.nextInt(10)
        }
        val multipartBody = MultipartBody.Builder().setType(MultipartBody.FORM)
        multipartBody.addFormDataPart("userid", app.userType)
        multipartBody.addFormDataPart("AppSecret", bean.data.appSecret)
        multipartBody.addFormDataPart("serverid", bean.data.serverid)
        multipartBody.addFormDataPart("file_key", EncryptUtils.encryptMD5ToString(key))
        // Only on page-limited devices for non-paying users (payStatus "0"). It adds a page_value
        // part carrying App.pageSize before any title-specific parts are added.
        if (DeviceFlags.isPageLimited(this) && App.payStatus == "0") {
            multipartBody.addFormDataPart("page_value", App.pageSize.toString())
        }
        // The title picks which parts follow. A title that matches none of these branches gets
        // only the common fields and the file part.
        when (titleName) {
            "PDF转图片" -> {
                multipartBody.addFormDataPart("data_format", "png")
                multipartBody.addFormDataPart("page_type", pageType)
                // Only the "appoint" page type reads the page edit text, and it reads it at the
                // moment the form is built. Every other page type sends an empty page_value.
                if (pageType == "appoint") {
                    multipartBody.addFormDataPart("page_value", findViewById<EditText>(R.id.activity_pdf_to_image_yemaedit).text.toString())
                } else {
                    multipartBody.addFormDataPart("page_value", "")
                }
                multipartBody.addFormDataPart("merge_all", mergeAll)
                multipartBody.addFormDataPart("data_quality", dataQuality)
                multipartBody.addFormDataPart("password", password)
            }
            "PPT转图片" -> {
                multipartBody.addFormDataPart("data_format", "jpg")
                multipartBody.addFormDataPart("page_type", pageType)
                if (pageType == "appoint") {
                    multipartBody.addFormDataPart("page_value", findViewById<EditText>(R.id.activity_pdf_to_image_yemaedit).text.toString())
                } else {
                    multipartBody.addFormDataPart("page_value", "")
                }
                multipartBody.addFormDataPart("merge_all", mergeAll)
                multipartBody.addFormDataPart("data_quality", dataQuality)
            }
            "Word转图片" -> {
                multipartBody.addFormDataPart("data_format", "jpg")
                multipartBody.addFormDataPart("page_type", pageType)
                if (pageType == "appoint") {
                    multipartBody.addFormDataPart("page_value", findViewById<EditText>(R.id.activity_pdf_to_image_yemaedit).text.toString())
                } else {
                    multipartBody.addFormDataPart("page_value", "")
                }
                multipartBody.addFormDataPart("merge_all", mergeAll)
                multipartBody.addFormDataPart("data_quality", dataQuality)
            }
            "PDF旋转" -> {
                // For rotation, data_format carries the angle code ("90", "270" or "180") chosen
                // in the grid. No page or quality fields are sent.
                multipartBody.addFormDataPart("data_format", rotateAngle)
                multipartBody.addFormDataPart("password", password)
            }
            "PDF图片获取" -> {
                multipartBody.addFormDataPart("data_format", imageFormat)
                multipartBody.addFormDataPart("page_type", pageType)
                if (pageType == "appoint") {
                    multipartBody.addFormDataPart("page_value", findViewById<EditText>(R.id.activity_pdf_to_image_yemaedit).text.toString())
                } else {
                    multipartBody.addFormDataPart("page_value", "")
                }
                multipartBody.addFormDataPart("password", password)
            }
            "Excel转图片" -> {
                multipartBody.addFormDataPart("data_format", "jpg")
                multipartBody.addFormDataPart("page_type", pageType)
                if (pageType == "appoint") {
                    multipartBody.addFormDataPart("page_value", findViewById<EditText>(R.id.activity_pdf_to_image_yemaedit).text.toString())
                } else {
                    multipartBody.addFormDataPart("page_value", "")
                }
                multipartBody.addFormDataPart("merge_all", mergeAll)
                multipartBody.addFormDataPart("data_quality", dataQuality)
            }
        }
        // File(file?.path) takes a non-null path, so a null bean or path throws here. The file is
        // sent as the "file" part with octet-stream type and its own name.
        val f = File(file?.path)
        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), f)
        multipartBody.addFormDataPart("file", f.name, requestBody)
        return multipartBody.build()
    }

    /** 获取转换服务地址后上传文件 */
    fun startConversion() {
        // The hint view is hidden while the request runs. Every failure branch below makes it
        // visible again.
        findViewById<TextView>(R.id.activity_pdf_to_image_hint).visibility = View.GONE
        ApiClient.getApi().getServiceAddress().subscribeOn(IoScheduler.io()).observeOn(MainScheduler.mainThread())
                .onErrorReturn { ServiceAddressBean() }
                .doOnNext {
                    dismissLoadingDialog()
                    if (it != null) {
                        if (it.code == 1) {
                            if (it.data != null) {
                                // buildUploadRequest runs here, when the address arrives, so it
                                // captures the option fields and page text as they are at that
                                // moment. The request is sent to the server address from the
                                // response together with convertPath, which is "" for an unknown
                                // title.
                                FileConvertManager.getInstance().showUploadDialog(this, file, it,
                                        findViewById<TextView>(R.id.activity_pdf_to_image_hint), titleName,
                                        buildUploadRequest(it), convertPath,
                                        fileType, findViewById<TextView>(R.id.activity_pdf_to_image_redown))
                            } else {
                                findViewById<TextView>(R.id.activity_pdf_to_image_hint).visibility = View.VISIBLE
                                ToastUtils.show("获取转换地址失败!")
                            }
                        } else {
                            findViewById<TextView>(R.id.activity_pdf_to_image_hint).visibility = View.VISIBLE
                            ToastUtils.show(it.msg)
                        }
                    } else {
                        findViewById<TextView>(R.id.activity_pdf_to_image_hint).visibility = View.VISIBLE
                        ToastUtils.show("服务异常!")
                    }
                }.doOnError {
                    findViewById<TextView>(R.id.activity_pdf_to_image_hint).visibility = View.VISIBLE
                    dismissLoadingDialog()
                    ToastUtils.show("服务异常!")
                }.subscribe()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.example.yinleme.ysds.R.layout.activity_pdf_to_image)
        StatusBarHelper.setTransparent(this)
        findViewById<View>(R.id.layout_status_height).layoutParams.height =
            CommonUtils.getStatusBarHeightFrom(this)
        // Each getStringExtra(...).toString() turns a missing extra into the text "null". A
        // missing title then matches no branch here, in buildUploadRequest or in convertPath.
        val json = intent.getStringExtra("data")
        file = Gson().fromJson(json, FileInForBean::class.java)
        titleName = intent.getStringExtra("title").toString()
        fileType = intent.getStringExtra("type").toString()
        password = intent.getStringExtra("password").toString()
        // Only these two titles change the default layout. The four image-conversion titles keep
        // the conversion mode and quality panels and hide the format panel.
        if (titleName == "PDF图片获取") {
            // 图片格式选择，隐藏转换方式和图片质量
            findViewById<LinearLayout>(R.id.activity_pdf_to_image_fangshi_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.activity_pdf_to_image_zhiliang_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.activity_pdf_to_image_geshi_layout).visibility = View.VISIBLE
        } else if (titleName == "PDF旋转") {
            // 旋转方向选择，隐藏转换方式、图片质量和输出格式，隐藏页码范围输入
            findViewById<LinearLayout>(R.id.activity_pdf_to_image_fangshi_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.activity_pdf_to_image_zhiliang_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.activity_pdf_to_image_geshi_layout).visibility = View.GONE
            findViewById<EditText>(R.id.activity_pdf_to_image_yemaedit).visibility = View.GONE
            findViewById<TextView>(R.id.activity_pdf_to_image_yema_title).text = "方向选择"
        }
        findViewById<TextView>(R.id.activity_pdf_to_image_name).text = file?.name
        // formatFileSize gets file.size through !!, so onCreate throws if the data extra did not
        // produce a bean with a size.
        findViewById<TextView>(R.id.activity_pdf_to_image_size).text = CommonUtils.formatFileSize(file?.size!!)
        findViewById<TextView>(R.id.activity_pdf_to_image_name).isSelected = true
        findViewById<ImageView>(R.id.activity_pdf_to_image_image).let {
            val extension = CommonUtils.getFileExtension(file?.path)
            val fileIcon =
                FileTypeHelper.getInstance().getFileIcon(this, extension, 2)
            ImageLoader2.load(fileIcon, it, com.example.yinleme.ysds.R.drawable.image_default)
        }
        findViewById<TextView>(R.id.activity_pdf_to_image_title).text = titleName
        findViewById<ImageView>(R.id.activity_pdf_to_image_back).setOnClickListener {
            onBackClick(it)
        }
        // Three columns, with a 15 dp divider set through RecycleGridDivider. The four page
        // options therefore wrap to a second row, while the three rotation options fill one row.
        val manager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.activity_pdf_to_image_rv).addItemDecoration(
            RecycleGridDivider(DensityUtils.dp2px(15f))
        )
        findViewById<RecyclerView>(R.id.activity_pdf_to_image_rv).layoutManager = manager
        // Exactly one entry starts checked, the first one, which matches the field defaults
        // pageType "all" and rotateAngle "90".
        val list = ArrayList<GuGeTypeBean>()
        if (titleName == "PDF旋转") {
            for (i in rotateLabels.indices) {
                val guGeTypeBean = GuGeTypeBean()
                guGeTypeBean.name = rotateLabels[i]
                guGeTypeBean.code = rotateCodes[i]
                if (i == 0) {
                    guGeTypeBean.isCheck = true
                }
                list.add(guGeTypeBean)
            }
        } else {
            for (i in pageLabels.indices) {
                val guGeTypeBean = GuGeTypeBean()
                guGeTypeBean.name = pageLabels[i]
                guGeTypeBean.code = pageCodes[i]
                if (i == 0) {
                    guGeTypeBean.isCheck = true
                }
                list.add(guGeTypeBean)
            }
        }
        // The adapter's list is the same ArrayList the handlers below modify. Changing isCheck on
        // it and calling notifyDataSetChanged is how the checked row moves.
        findViewById<RecyclerView>(R.id.activity_pdf_to_image_rv).adapter =
            object : BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(com.example.yinleme.ysds.R.layout.item_guge_list, list) {
                // Runs for every bound row. Along with the radio state it also shows the page edit
                // text or clears and hides it, so the page input depends on how each row is bound.
                override fun convert(helper: BaseViewHolder?, item: GuGeTypeBean?) {
                    helper?.setText(com.example.yinleme.ysds.R.id.item_guge_list_text, item?.name)
                    val check = helper?.getView<RadioButton>(com.example.yinleme.ysds.R.id.item_guge_list_check)
                    check?.isChecked = item?.isCheck!!
                    // item?.isCheck!! throws if isCheck is null; the list built in onCreate only
                    // ever stores true or false.
                    if (item?.code == "appoint" && item?.isCheck!!) {
                        findViewById<EditText>(R.id.activity_pdf_to_image_yemaedit).visibility =
                            View.VISIBLE
                    } else {
                        findViewById<EditText>(R.id.activity_pdf_to_image_yemaedit).setText("")
                        findViewById<EditText>(R.id.activity_pdf_to_image_yemaedit).visibility =
                            View.GONE
                    }
                    // The isPressed test makes the listener act only on a real user tap. Setting
                    // isChecked above while rebinding a recycled row would otherwise fire the
                    // listener left over from the earlier binding.
                    check?.setOnCheckedChangeListener { button, ischeck ->
                        if (button.isPressed && ischeck) {
                            // Both fields take the same code, and each title reads only one of
                            // them. For rotation, choosing "180度" sets rotateAngle to "180" and
                            // also puts "180" into the unused pageType.
                            pageType = item!!.code
                            rotateAngle = item.code
                            // Clears every row and checks only the tapped position, which keeps
                            // exactly one option selected.
                            for (i in list.indices) {
                                list[i].isCheck = helper != null && i == helper.layoutPosition
                            }
                            val rv = this@PdfToImageActivity.findViewById<RecyclerView>(R.id.activity_pdf_to_image_rv)
                            // RecyclerView throws if it is told to refresh while computing a
                            // layout, which can happen when a listener fires during binding, so
                            // the refresh is posted to run afterwards.
                            if (rv?.isComputingLayout!!) {
                                rv?.post { notifyDataSetChanged() }
                            } else {
                                notifyDataSetChanged()
                            }
                        }
                    }
                    // Tapping anywhere on the row does the same as tapping its radio button,
                    // including the deferred refresh, so the whole cell selects the option.
                    helper?.itemView?.setOnClickListener {
                        pageType = item!!.code
                        rotateAngle = item.code
                        for (i in list.indices) {
                            list[i].isCheck = helper != null && i == helper.layoutPosition
                        }
                        val rv = this@PdfToImageActivity.findViewById<RecyclerView>(R.id.activity_pdf_to_image_rv)
                        if (rv?.isComputingLayout!!) {
                            rv?.post { notifyDataSetChanged() }
                        } else {
                            notifyDataSetChanged()
                        }
                    }
                }
            }
        // 图片质量：0=低质 50=中质 100=高质
        findViewById<RadioGroup>(R.id.activity_pdf_to_image_zhiliang).setOnCheckedChangeListener { radioGroup, i ->
            dataQuality = when (i) {
                com.example.yinleme.ysds.R.id.activity_pdf_to_image_gaozhiliang -> "100"
                com.example.yinleme.ysds.R.id.activity_pdf_to_image_zhongzhiliang -> "50"
                com.example.yinleme.ysds.R.id.activity_pdf_to_image_dizhixiang -> "0"
                else -> dataQuality
            }
        }
        // Each checked id maps to a merge_all value. An unknown id keeps the current value, so the
        // default "0" holds until the user picks another option.
        findViewById<RadioGroup>(R.id.activity_pdf_to_image_fangshi).setOnCheckedChangeListener { radioGroup, i ->
            // merge_all: 0=一页一图 1=横向拼接 2=纵向拼接
            mergeAll = when (i) {
                com.example.yinleme.ysds.R.id.activity_pdf_to_image_yiye -> "0"
                com.example.yinleme.ysds.R.id.activity_pdf_to_image_hexiang -> "1"
                com.example.yinleme.ysds.R.id.activity_pdf_to_image_zongxiang -> "2"
                else -> mergeAll
            }
        }
        // Only the PDF image extraction title shows this group and sends imageFormat; the default
        // is "jpg".
        findViewById<RadioGroup>(R.id.activity_pdf_to_image_geshi).setOnCheckedChangeListener { radioGroup, i ->
            // PDF图片获取功能图片格式：jpg/png/bmp
            imageFormat = when (i) {
                com.example.yinleme.ysds.R.id.activity_pdf_to_image_geshi_jpg -> "jpg"
                com.example.yinleme.ysds.R.id.activity_pdf_to_image_geshi_png -> "png"
                com.example.yinleme.ysds.R.id.activity_pdf_to_image_geshi_bmp -> "bmp"
                else -> imageFormat
            }
        }
        // One file-details analytics event per screen creation, tagged with the type extra.
        Analytics.getInstance().logFileDetails(this, fileType)
        findViewById<TextView>(R.id.activity_pdf_to_image_ok).setOnClickListener {
            onOkClick(it)
        }
        // 提示文案含“联系客服”时点击进入客服页
        findViewById<TextView>(R.id.activity_pdf_to_image_hint).setOnClickListener {
            if (findViewById<TextView>(R.id.activity_pdf_to_image_hint).text.toString().contains("联系客服")) {
                val intent = Intent(this, CustomerServiceActivity::class.java)
                startActivity(intent)
            }
        }
        // Runs only when App.loginType is still 0 and the device flag is on. It uses mode "1",
        // which only refreshes App.loginType and starts no conversion.
        if (App.loginType == 0 && DeviceFlags.isCountCheckEnabled()) {
            checkCountAndRoute("1")
        }
    }

    /** 查询已转换次数；mType 为 "2" 时继续走转换流程 */
    fun checkCountAndRoute(mType: String) {
        // Mode "1" (from onCreate) only stores the server count. Mode "2" (from the OK button)
        // then continues with the same account or guest routing that onOkClick uses.
        ApiClient.getApi().getFileCount(app.token, "0", "1", "", "0").subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread()).onErrorReturn { FileCountBean() }
                .doOnNext {
                    dismissLoadingDialog()
                    if (it != null) {
                        // A code other than 1 (a failed request gives a blank bean) shows a
                        // service error when it comes from the OK button.
                        if (it.code == 1) {
                            // The count from the server is stored in App.loginType. Later guest
                            // checks compare it against pageIndex − 1, and onOkClick skips this
                            // request once the value is non-zero.
                            App.loginType = it.data
                            if (mType == "2") {
                                // A non-empty token takes the logged-in path through
                                // fetchUserInfo; otherwise the guest rules below apply.
                                if (app.token.isNotEmpty()) {
                                    showLoadingDialog()
                                    fetchUserInfo()
                                } else {
                                    if (prefs.getInt("youkecishu", 0) < App.pageIndex && App.loginType <= App.pageIndex - 1) {
                                        if (FileSizeUtil.getFileSize(file?.path) > 100 * 1024 * 1024) {
                                            showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                                        } else {
                                            // A page-limited guest sees a two-button prompt: the
                                            // left button opens OpenVipActivity and the right one
                                            // converts. buildUploadRequest then limits the pages
                                            // to App.pageSize because payStatus is "0".
                                            if (DeviceFlags.isPageLimited(this)) {
                                                val leftListener = View.OnClickListener {
                                                    val intent = Intent(this, OpenVipActivity::class.java)
                                                    startActivity(intent)
                                                }
                                                val rightListener = View.OnClickListener {
                                                    showLoadingDialog()
                                                    startConversion()
                                                }
                                                showHintDialog("非会员用户仅支持转换文档前" + App.pageSize + "页,<br />如需转换全部内容请开通会员。", leftListener, rightListener)
                                            } else {
                                                showLoadingDialog()
                                                startConversion()
                                            }
                                        }
                                    } else {
                                        Analytics.getInstance().logVipHint(this, fileType)
                                        if (FileSizeUtil.getFileSize(file?.path) > 100 * 1024 * 1024) {
                                            showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                                        } else {
                                            openVipPage(fileType)
                                        }
                                    }
                                }
                            }
                        } else if (mType == "2") {
                            ToastUtils.show("服务异常!")
                        }
                    }
                }.doOnError {
                    dismissLoadingDialog()
                }.subscribe()
    }

    /**
     * Starts the gate chain. It asks the server for the count first only while App.loginType is 0
     * and the flag is on; otherwise it goes straight to the account or guest checks.
     */
    private fun onOkClick(it: View) {
        if (App.loginType == 0 && DeviceFlags.isCountCheckEnabled()) {
            showLoadingDialog()
            checkCountAndRoute("2")
        } else {
            if (app.token.isNotEmpty()) {
                showLoadingDialog()
                fetchUserInfo()
            } else {
                // Guests get through only while the stored "youkecishu" count is below
                // App.pageIndex and loginType is at most pageIndex − 1. A file over 100 MB
                // (104,857,600 bytes) is refused on both branches before converting or opening the
                // VIP page.
                if (prefs.getInt("youkecishu", 0) < App.pageIndex && App.loginType <= App.pageIndex - 1) {
                    if (FileSizeUtil.getFileSize(file?.path) > 100 * 1024 * 1024) {
                        showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                    } else {
                        showLoadingDialog()
                        startConversion()
                    }
                } else {
                    Analytics.getInstance().logVipHint(this, fileType)
                    if (FileSizeUtil.getFileSize(file?.path) > 100 * 1024 * 1024) {
                        showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                    } else {
                        openVipPage(fileType)
                    }
                }
            }
        }
    }

    /** 各功能对应的上传接口地址 */
    val convertPath: String
        get() = when (titleName) {
            "PDF转图片" -> "/doc/pdf2img"
            "PPT转图片" -> "/doc/ppt2img"
            "Word转图片" -> "/doc/word2img"
            "PDF旋转" -> "/pdf/pdfrotate"
            "PDF图片获取" -> "/pdf/extractimage"
            "Excel转图片" -> "/doc/excel2img"
            else -> ""
        }

    /**
     * Closes the screen without cancelling an upload; cleanup happens in onDestroy.
     */
    private fun onBackClick(it: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the shared FileConvertManager singleton so the next screen starts without this
        // upload's state.
        FileConvertManager.getInstance().resetState()
        // File.delete on a directory only succeeds when it is empty, so temp files left inside
        // keep the folder in place.
        File(PathUtils.getTempPath("")).delete()
    }
}
