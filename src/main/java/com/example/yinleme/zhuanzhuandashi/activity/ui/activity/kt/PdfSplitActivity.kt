/*
 * Shows one file passed in as JSON and lets the user choose between converting every page and
 * converting chosen pages. On confirmation it runs a chain of server checks and then uploads the
 * file for splitting. The grid adapter writes the selected code into pageType, and
 * buildMultipartRequest reads pageType and the page edit text when the upload body is built.
 * Depending on flags, the OK path runs requestFileCount("2"), then loadUserInfoAndSplit,
 * optionally requestFileCountLimit, and finally requestServiceAddressAndConvert. Each step
 * continues from its doOnNext on the main thread, and results are stored in static fields on App
 * that later steps read.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.google.gson.Gson
import java.io.File
import java.security.SecureRandom
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.activity_pdf_split.*
import unnamed.ActivityPresenter
import unnamed.Analytics
import unnamed.ApiClient
import unnamed.CommonUtils
import unnamed.DateFormatUtils
import unnamed.DeviceFlags
import unnamed.FileConvertManager
import unnamed.FileSizeUtil
import unnamed.FileTypeHelper
import unnamed.EncryptUtils
import unnamed.ImageLoader2
import unnamed.IoScheduler
import unnamed.MainScheduler
import okhttp3.MediaType
import unnamed.PathUtils
import unnamed.StatusBarHelper
import unnamed.ToastUtils
import okhttp3.RequestBody
import okhttp3.MultipartBody

class PdfSplitActivity : BaseActivity<ActivityPresenter>() {

    /**
     * Parsed from the "data" extra in onCreate. Every later size check and the upload read its
     * path, and buildMultipartRequest requires it to be non-null.
     */
    var fileInfo: FileInForBean? = null
    /**
     * Labels are paired with typeCodes by index, so both lists must keep the same length and
     * order. Entry 0 is the one marked checked in onCreate.
     */
    private val typeNames: List<String> = listOf(
        "转换每一页", "转换指定页"
    )
    /**
     * The adapter copies these codes into pageType. "appoint" is the code buildMultipartRequest
     * tests before sending the typed pages.
     */
    private val typeCodes: List<String> = listOf(
        "all", "appoint"
    )
    /**
     * Read from the "type" extra and passed unchanged to analytics, openVipPage and the upload
     * manager.
     */
    var type = ""
    /**
     * Sent as the "password" form field of the upload.
     */
    private var password = ""
    private var title = ""
    /**
     * Set by the grid's tap handlers; it starts as "all" to match the option drawn checked. It is
     * sent as "page_type".
     */
    var pageType = "all"

    override fun createPresenter(): ActivityPresenter = ActivityPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.example.yinleme.ysds.R.layout.activity_pdf_split)

        StatusBarHelper.setTransparent(this)
        layout_status_height.layoutParams.height = CommonUtils.getStatusBarHeightFrom(this)

        val fileData = intent.getStringExtra("data")
        // Gson returns null for a null string, so without a "data" extra fileInfo stays null and
        // the !! on the size below throws.
        fileInfo = Gson().fromJson(fileData, FileInForBean::class.java)
        // toString() on a missing extra gives the text "null" rather than an empty string. The
        // same holds for password and type.
        title = intent.getStringExtra("title").toString()
        password = intent.getStringExtra("password").toString()
        type = intent.getStringExtra("type").toString()

        activity_pdf_split_name.text = fileInfo?.name
        val size = fileInfo?.size!!
        activity_pdf_split_size.text = CommonUtils.formatFileSize(size)
        activity_pdf_split_name.isSelected = true
        val fileTypeHelper = FileTypeHelper.getInstance()
        val iconResId = fileTypeHelper.getFileIcon(
            this, CommonUtils.getFileExtension(fileInfo?.path), 2
        )
        ImageLoader2.load(iconResId, activity_pdf_split_image, com.example.yinleme.ysds.R.drawable.image_default)

        activity_pdf_split_title.text = title

        activity_pdf_split_back.setOnClickListener { view -> onBackClick(this, view) }

        // Three cells per row, so the two options fit on one row.
        val layoutManager = GridLayoutManager(this, 3)
        activity_pdf_split_rv.layoutManager = layoutManager

        val yemianList: MutableList<GuGeTypeBean> = ArrayList()
        for ((index, name) in typeNames.withIndex()) {
            val yemianBean = GuGeTypeBean()
            yemianBean.name = name
            yemianBean.code = typeCodes[index]
            // Only index 0 ("all") starts checked, which matches pageType's initial value.
            if (index == 0) {
                yemianBean.isCheck = true
            }
            yemianList.add(yemianBean)
        }

        // The adapter holds this list and the activity, and writes pageType and the edit's
        // visibility back through them.
        val guGeTypeAdapter = GuGeTypeAdapter(yemianList, this)
        activity_pdf_split_rv.adapter = guGeTypeAdapter

        // Both radio-group handlers are empty, so choices in these groups never reach the request.
        activity_pdf_split_top_radiogro.setOnCheckedChangeListener { group, checkedId ->
            onTopRadioChecked(group, checkedId)
        }
        activity_pdf_split_bottom_radiogro.setOnCheckedChangeListener { group, checkedId ->
            onBottomRadioChecked(group, checkedId)
        }

        Analytics.getInstance().logFileDetails(this, type)
        activity_pdf_split_ok.setOnClickListener { view -> onOkClick(this, view) }
        activity_pdf_split_hint.setOnClickListener { view -> onHintClick(this, view) }

        // At start the count is fetched in mode "1", which only refreshes App.loginType and starts
        // no conversion.
        if (App.loginType == 0 && DeviceFlags.isCountCheckEnabled()) {
            requestFileCount("1")
        }
    }

    private fun onBackClick(activity: PdfSplitActivity, view: View) {
        activity.finish()
    }

    private fun onTopRadioChecked(group: RadioGroup, checkedId: Int) {
    }

    private fun onBottomRadioChecked(group: RadioGroup, checkedId: Int) {
    }

    /**
     * Picks the first step of the conversion flow. With the count check active, it refreshes the
     * count and resumes in requestFileCount. Otherwise a non-empty token goes to
     * loadUserInfoAndSplit, and a guest is gated by the stored "youkecishu" count and
     * App.loginType against App.pageIndex.
     */
    private fun onOkClick(activity: PdfSplitActivity, view: View) {
        if (App.loginType == 0 && DeviceFlags.isCountCheckEnabled()) {
            activity.showLoadingDialog()
            activity.requestFileCount("2")
        } else {
            if (activity.app.token.isNotEmpty()) {
                activity.showLoadingDialog()
                activity.loadUserInfoAndSplit()
            } else if (activity.prefs.getInt("youkecishu", 0) < App.pageIndex && App.loginType <= App.pageIndex - 1) {
                // 100 * 1024 * 1024 is 104,857,600 bytes. Larger files get only the hint dialog,
                // and the same limit is repeated on the other non-VIP paths.
                if (FileSizeUtil.getFileSize(activity.fileInfo?.path) > 100 * 1024 * 1024) {
                    activity.showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                } else {
                    activity.showLoadingDialog()
                    activity.requestServiceAddressAndConvert()
                }
            } else {
                // Out of free uses: the VIP hint is logged, then the VIP page opens unless the
                // file is already over the size limit.
                Analytics.getInstance().logVipHint(activity, activity.type)
                if (FileSizeUtil.getFileSize(activity.fileInfo?.path) > 100 * 1024 * 1024) {
                    activity.showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                } else {
                    activity.openVipPage(activity.type)
                }
            }
        }
    }

    /**
     * Fetches the account, copies it into App's static fields, then picks a route. VIP users are
     * checked against their size quota and file limit. Non-VIP users are checked against
     * "usercishu" and App.startCount. A 401 follows the guest rules.
     */
    fun loadUserInfoAndSplit() {
        ApiClient.getApi().getUserInfo(app.token)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { error ->
                val myBean = MyBean()
                // Upstream failures become a MyBean here, coded 401 when the error text contains
                // "401". Because of this, doOnError below only sees exceptions thrown inside
                // doOnNext.
                if (error.toString().contains("401")) {
                    myBean.code = 401
                }
                myBean
            }
            .doOnNext { myBean ->
                dismissLoadingDialog()
                if (myBean == null) {
                    ToastUtils.show("获取我的信息失败!")
                    return@doOnNext
                }
                val code = myBean.code
                if (code == 1) {
                    if (myBean.data != null) {
                        // The response is copied into App before any branching, so these fields
                        // are updated even when the file is refused afterwards.
                        App.payStatus = myBean.data.isvip
                        App.vipStatus = myBean.data.vip_type
                        App.getInstance().setUserType(myBean.data.user_id)
                        App.memberStatus = myBean.data.vip_times
                        App.expireStatus = myBean.data.free_times
                        App.userName = myBean.data.nickname
                        App.userAvatar = myBean.data.avatar
                        App.token = myBean.data.mobile
                        App.balance = myBean.data.have_singleday_package
                        // Of these values, only the VIP flag is written to prefs here.
                        prefs.put("isVip", App.payStatus)
                        if ("1" == myBean.data.isvip) {
                            if (myBean.data.vip != null) App.productId = myBean.data.vip.name
                            if (myBean.data.vip != null && myBean.data.vip.package_auth != null) {
                                var quotaStr = ""
                                quotaStr = myBean.data.vip.package_auth.file_maxsize
                                // toInt() throws on an empty or non-numeric value. That exception
                                // leaves doOnNext and reaches doOnError, which shows the failure
                                // toast.
                                App.quota = quotaStr.toInt()
                                var vipLevelStr = ""
                                vipLevelStr = myBean.data.vip.package_auth.file_limit_num
                                App.vipLevel = vipLevelStr.toInt()
                                var haveWatermarkStr = ""
                                haveWatermarkStr = myBean.data.vip.package_auth.have_watermark
                                App.haveWatermark = haveWatermarkStr.toInt()
                                var shareCountStr = ""
                                shareCountStr = myBean.data.vip.package_auth.table_merge
                                App.shareCount = shareCountStr.toInt()
                                var downloadCountStr = ""
                                downloadCountStr = myBean.data.vip.package_auth.batch_process
                                App.downloadCount = downloadCountStr.toInt()
                            }
                            if (myBean.data.vip != null && App.vipStatus == "1") {
                                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                                // exptime is in seconds and is multiplied by 1000 to get
                                // milliseconds before it is formatted as yyyy-MM-dd.
                                val expTime = DateFormatUtils.millis2String(myBean.data.vip.exptime.toLong() * 1000, simpleDateFormat)
                                App.userPhone = myBean.data.vip.exptime
                                App.notMemberText = expTime + "到期"
                            } else {
                                // Without an expiry to show, the text gives the remaining
                                // vip_times count in red HTML.
                                App.notMemberText = "会员：<font color=\"#FB4F4B\">剩余" + App.memberStatus + "次</font>"
                            }
                            // App.quota is in megabytes: a quota of 50 allows up to 52,428,800
                            // bytes, and a larger file gets the size dialog instead.
                            if (FileSizeUtil.getFileSize(fileInfo?.path) > App.quota * 1024 * 1024) {
                                showFileSizeDialog(FileSizeUtil.getFileSize(fileInfo?.path))
                            } else if (App.vipLevel == 0) {
                                showLoadingDialog()
                                requestServiceAddressAndConvert()
                            } else {
                                showLoadingDialog()
                                requestFileCountLimit()
                            }
                        } else if (prefs.getInt("usercishu", 0) < App.startCount && App.loginType <= App.pageIndex - 1) {
                            if (FileSizeUtil.getFileSize(fileInfo?.path) > 100 * 1024 * 1024) {
                                showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                            } else {
                                showLoadingDialog()
                                requestServiceAddressAndConvert()
                            }
                        } else {
                            if (FileSizeUtil.getFileSize(fileInfo?.path) > 100 * 1024 * 1024) {
                                showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                            } else {
                                openVipPage(type)
                            }
                        }
                    } else {
                        ToastUtils.show("获取我的信息失败!")
                    }
                } else if (myBean.code == 401) {
                    if (prefs.getInt("youkecishu", 0) < App.pageIndex && App.loginType <= App.pageIndex - 1) {
                        if (FileSizeUtil.getFileSize(fileInfo?.path) > 100 * 1024 * 1024) {
                            showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                        } else {
                            showLoadingDialog()
                            requestServiceAddressAndConvert()
                        }
                    } else {
                        Analytics.getInstance().logVipHint(this@PdfSplitActivity, type)
                        if (FileSizeUtil.getFileSize(fileInfo?.path) > 100 * 1024 * 1024) {
                            showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                        } else {
                            openVipPage(type)
                        }
                    }
                } else {
                    ToastUtils.show(myBean.msg)
                }
            }
            .doOnError { error ->
                dismissLoadingDialog()
                ToastUtils.show("获取我的信息失败!")
            }
            .subscribe({ }, { })
    }

    /**
     * Acts only when the hint label's current text contains that phrase. With any other text the
     * tap does nothing.
     */
    private fun onHintClick(activity: PdfSplitActivity, view: View) {
        val hint = activity.activity_pdf_split_hint.text.toString()
        if (hint.contains("联系客服")) {
            startActivity(Intent(this@PdfSplitActivity, CustomerServiceActivity::class.java))
        }
    }

    /**
     * Fetches the conversion server's details and hands the upload to FileConvertManager. The hint
     * label is hidden while the request runs and shown again on each failure branch.
     */
    fun requestServiceAddressAndConvert() {
        activity_pdf_split_hint.visibility = View.GONE
        ApiClient.getApi().getServiceAddress()
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { error ->
                ServiceAddressBean()
            }
            .doOnNext { serviceAddressBean ->
                dismissLoadingDialog()
                if (serviceAddressBean == null) {
                    activity_pdf_split_hint.visibility = View.VISIBLE
                    ToastUtils.show("服务异常!")
                    return@doOnNext
                }
                if (serviceAddressBean.code == 1) {
                    if (serviceAddressBean.data != null) {
                        val convertManager = FileConvertManager.getInstance()
                        // The multipart body is built here on the main thread, so pageType and the
                        // page text are read at this moment. The manager also receives the
                        // "/pdf/split" path plus the hint and redown views.
                        convertManager.showUploadDialog(
                            this@PdfSplitActivity,
                            fileInfo,
                            serviceAddressBean,
                            activity_pdf_split_hint,
                            title,
                            buildMultipartRequest(serviceAddressBean),
                            "/pdf/split",
                            type,
                            activity_pdf_split_redown
                        )
                    } else {
                        activity_pdf_split_hint.visibility = View.VISIBLE
                        ToastUtils.show("获取转换地址失败!")
                    }
                } else {
                    activity_pdf_split_hint.visibility = View.VISIBLE
                    ToastUtils.show(serviceAddressBean.msg)
                }
            }
            .doOnError { error ->
                activity_pdf_split_hint.visibility = View.VISIBLE
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }
            .subscribe()
    }

    /**
     * Builds the upload form from a random file_key, the selected page_type with its page_value,
     * the password and the file itself.
     */
    fun buildMultipartRequest(bean: ServiceAddressBean): MultipartBody {
        var key = ""
        val random = SecureRandom()
        // 0..19 yields twenty digits, each 0–9, appended as text. Only the MD5 hex of that key is
        // sent as file_key.
        for (i in 0..19) {
            val randomNum = random.nextInt(10)
            key += randomNum
        }
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("userid", app.userType)
        builder.addFormDataPart("AppSecret", bean.data.appSecret)
        builder.addFormDataPart("serverid", bean.data.serverid)
        builder.addFormDataPart("file_key", EncryptUtils.encryptMD5ToString(key))
        builder.addFormDataPart("page_type", pageType)
        // When this holds, the form carries two page_value parts: this page-size one first, then
        // the one added below.
        if (DeviceFlags.isPageLimited(this) && App.payStatus == "0") {
            builder.addFormDataPart("page_value", App.pageSize.toString())
        }
        // Only "appoint" sends the typed page text. "all" sends an empty page_value.
        if (pageType == "appoint") {
            builder.addFormDataPart("page_value", activity_pdf_split_yemaedit.text.toString())
        } else {
            builder.addFormDataPart("page_value", "")
        }
        builder.addFormDataPart("password", password)

        // fileInfo must be set here. The file is attached as an octet-stream part under its own
        // name.
        val filePath = fileInfo!!.path
        val file = File(filePath)
        val fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file)
        builder.addFormDataPart("file", file.name, fileBody)
        return builder.build()
    }

    /**
     * Mode "1" only stores the count in App.loginType. Mode "2" then continues the OK flow with
     * the same token and guest checks as onOkClick, plus a page-limit dialog for guests.
     */
    fun requestFileCount(mType: String) {
        ApiClient.getApi().getFileCount(app.userKey, "0", "1", "", "0")
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { error ->
                FileCountBean()
            }
            .doOnNext { fileCountBean ->
                dismissLoadingDialog()
                // On failure or a non-1 code, loginType is unchanged; mode "2" shows a service error.
                if (fileCountBean != null && fileCountBean.code == 1) {
                    App.loginType = fileCountBean.data
                    if (mType == "2") {
                        if (app.token.isNotEmpty()) {
                            showLoadingDialog()
                            loadUserInfoAndSplit()
                        } else if (prefs.getInt("youkecishu", 0) < App.pageIndex && App.loginType <= App.pageIndex - 1) {
                            if (FileSizeUtil.getFileSize(fileInfo?.path) > 100 * 1024 * 1024) {
                                showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                            } else {
                                // On page-limited devices, the guest gets a dialog wired to
                                // OpenVipClickListener and RetryClickListener instead of
                                // converting directly.
                                if (DeviceFlags.isPageLimited(this)) {
                                    showHintDialog(
                                        "非会员用户仅支持转换文档前" + App.pageSize + "页,<br />如需转换全部内容请开通会员。",
                                        OpenVipClickListener(this),
                                        RetryClickListener(this)
                                    )
                                } else {
                                    showLoadingDialog()
                                    requestServiceAddressAndConvert()
                                }
                            }
                        } else {
                            Analytics.getInstance().logVipHint(this@PdfSplitActivity, type)
                            if (FileSizeUtil.getFileSize(fileInfo?.path) > 100 * 1024 * 1024) {
                                showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                            } else {
                                openVipPage(type)
                            }
                        }
                    }
                } else if (mType == "2") {
                    ToastUtils.show("服务异常!")
                }
            }
            .doOnError { error ->
                dismissLoadingDialog()
            }
            .subscribe()
    }

    /**
     * Called only after loadUserInfoAndSplit finds a VIP with a nonzero vipLevel. It fetches the
     * count that is compared with that level.
     */
    fun requestFileCountLimit() {
        ApiClient.getApi().getFileCount(app.userKey, "0", "0", "1", "1")
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { error ->
                FileCountBean()
            }
            .doOnNext { fileCountBean ->
                dismissLoadingDialog()
                if (fileCountBean == null) {
                    ToastUtils.show("服务异常!")
                    return@doOnNext
                }
                when (fileCountBean.code) {
                    1 -> {
                        // The conversion proceeds only below the level: with vipLevel 5, a count
                        // of 4 converts and a count of 5 opens the upgrade dialog.
                        if (fileCountBean.data < App.vipLevel) {
                            showLoadingDialog()
                            requestServiceAddressAndConvert()
                        } else {
                            showVipUpgradeDialog()
                        }
                    }
                    else -> ToastUtils.show(fileCountBean.msg)
                }
            }
            .doOnError { error ->
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }
            .subscribe()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The convert manager is a shared instance, so its state is reset when this screen closes.
        FileConvertManager.getInstance().resetState()

        val fileTest = File(PathUtils.getTempPath(""))
        // File.delete() returns false rather than throwing when nothing is removed.
        fileTest.delete()
    }
}
