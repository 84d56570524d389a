/*
 * Converts one selected image file to JPG, PNG, BMP or ICO through a remote service and shows its
 * name, size and preview. The file's description arrives as JSON in the launching Intent, and a
 * radio group picks the target by setting convertPath. The confirm button runs a gate: it may
 * first refresh App.loginType with fetchFileCount, then calls loadUserInfo when a token exists or
 * runs a local guest-count check. Each branch ends in a 100 MB size check, the membership page or
 * startConversion, which gets a service address and hands the file, a multipart body from
 * buildUploadBody and the chosen path to FileConvertManager. Network calls run on an IO scheduler
 * and are handled on the main thread, where the loading dialog shown before a call is dismissed in
 * its callbacks.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.google.gson.Gson

import java.io.File
import java.text.SimpleDateFormat

import unnamed.ActivityPresenter
import unnamed.Analytics
import unnamed.ApiClient
import unnamed.CommonUtils
import unnamed.DateFormatUtils
import unnamed.DeviceFlags
import unnamed.FileConvertManager
import okhttp3.RequestBody
import unnamed.FileSizeUtil
import unnamed.EncryptUtils
import unnamed.ImageLoader2
import unnamed.IoScheduler
import unnamed.MainScheduler
import okhttp3.MediaType
import okhttp3.MultipartBody
import unnamed.PathUtils
import unnamed.ToastUtils

class ImageGeShiActivity : BaseActivity<ActivityPresenter>() {

    /**
     * Parsed in onCreate from the "data" extra; the size checks and buildUploadBody read its path,
     * so it must be set before the button is pressed.
     */
    var fileInfo : FileInForBean?=null

    /**
     * Read from the "title" extra; shown in the header and passed to the upload dialog.
     */
    var title=""
    var password=""
    /**
     * Endpoint suffix sent to FileConvertManager; it starts as the JPG path and only the radio
     * group listener replaces it.
     */
    var convertPath="/img/img2jpg"
    /**
     * Screen key passed to analytics, openVipPage and the upload dialog.
     */
    var tag="imagegeshi"

    /**
     * 查询当前用户详细信息接口
     *
     */
    fun loadUserInfo() {
        // Fetches the profile for the stored token. onErrorReturn turns any request failure into a
        // MyBean, so doOnNext handles failures too, and doOnError mostly sees exceptions thrown
        // inside doOnNext, such as a failed toInt below.
        ApiClient.getApi().getUserInfo(app.token)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { throwable ->
                var myBean = MyBean()
                // A failure whose text contains "401" is given code 401, which routes the user
                // into the guest-count branch below instead of showing an error.
                if (throwable.toString().contains("401")) {
                    myBean.code = 401
                }
                myBean
            }
            .doOnNext { myBean ->
                dismissLoadingDialog()
                if (myBean != null) {
                    if (myBean!!.code == 1) {
                        if (myBean!!.data != null) {
                            // Copies the profile into App's static fields so other screens can
                            // read it; isVip is also kept in prefs.
                            App.payStatus = myBean.data.isvip
                            App.vipStatus = myBean.data.vip_type
                            App.getInstance().setUserType(myBean.data.user_id)
                            App.memberStatus = myBean.data.vip_times
                            App.expireStatus = myBean.data.free_times
                            App.userName = myBean.data.nickname
                            App.userAvatar = myBean.data.avatar
                            App.token = myBean.data.mobile
                            App.balance = myBean.data.have_singleday_package
                            prefs.putString("isVip", App.payStatus)
                            if (myBean.data.isvip == "1") {
                                if (myBean.data.vip!=null) App.productId=myBean.data.vip.name
                                if (myBean.data.vip!=null&&myBean.data.vip.package_auth!=null){
                                    // Package limits are numeric strings; quota is used as
                                    // megabytes at the size check, and vipLevel is the count limit
                                    // used by checkFileCountLimit.
                                    App.quota = myBean.data.vip.package_auth.file_maxsize.toInt()
                                    App.vipLevel = myBean.data.vip.package_auth.file_limit_num.toInt()
                                    App.haveWatermark = myBean.data.vip.package_auth.have_watermark.toInt()
                                    App.shareCount = myBean.data.vip.package_auth.table_merge.toInt()
                                    App.downloadCount = myBean.data.vip.package_auth.batch_process.toInt()
                                }

                                // exptime is in seconds, so it is multiplied by 1000 before
                                // formatting, e.g. "86400" becomes 86400000 ms.
                                if (myBean.data.vip != null && App.vipStatus == "1") {
                                    val df = SimpleDateFormat("yyyy-MM-dd")
                                    val date = DateFormatUtils.millis2String(java.lang.Long.parseLong(myBean.data.vip.exptime) * 1000, df)
                                    App.userPhone = myBean.data.vip.exptime
                                    App.notMemberText= "${date}到期"
                                } else {
                                    // HTML text showing the remaining member count instead of an
                                    // expiry date.
                                    App.notMemberText="会员：<font color=\"#FB4F4B\">剩余" + App.memberStatus + "次</font>"
                                }
                                // quota is in MB; a quota of 50 gives 50 * 1024 * 1024 = 52428800
                                // bytes, and a larger file opens the size dialog instead of
                                // converting.
                                if (FileSizeUtil.getFileSize(fileInfo?.path) > App.quota * 1024 * 1024){
                                    showFileSizeDialog(FileSizeUtil.getFileSize(fileInfo?.path))
                                }else {
                                    // A vipLevel of 0 skips the server count check and converts at
                                    // once; any other value must pass checkFileCountLimit first.
                                    if (App.vipLevel==0){
                                        showLoadingDialog()
                                        startConversion()
                                    }else{
                                        showLoadingDialog()
                                        checkFileCountLimit()
                                    }

                                }
                            } else {
                                // Free-trial rule for logged-in non-members: the stored
                                // "usercishu" count must be below App.startCount and App.loginType
                                // at most startCount - 1. With startCount 3, loginType 2 passes
                                // and loginType 3 goes to the membership page.
                                if (prefs.getInt("usercishu", 0) < App.startCount && App.loginType <= App.startCount - 1) {
                                    // Non-members have a fixed cap of 100 * 1024 * 1024 =
                                    // 104857600 bytes.
                                    if (FileSizeUtil.getFileSize(fileInfo?.path) > 100 * 1024 * 1024){
                                        showHintDialog(
                                            "您的文件大小已超过100M,<br />请选择其他文件。",
                                            null,
                                            null
                                        )
                                        // Ends only this emission's handler, so nothing after the
                                        // hint dialog runs.
                                        return@doOnNext
                                    }
                                    showLoadingDialog()
                                    startConversion()
                                } else {
                                    if (FileSizeUtil.getFileSize(fileInfo?.path) > 100 * 1024 * 1024){
                                        showHintDialog(
                                            "您的文件大小已超过100M,<br />请选择其他文件。",
                                            null,
                                            null
                                        )
                                        return@doOnNext
                                    }
                                    // Out of trial uses: the membership page opens instead of
                                    // converting.
                                    openVipPage(tag)
                                }
                            }
                        } else {
                            ToastUtils.show("获取我的信息失败!")
                        }
                    } else if (myBean.code == 401) {
                        // Guest rule: the same test as the member trial, but with the "youkecishu"
                        // pref and App.pageIndex as the limit.
                        if (prefs.getInt("youkecishu", 0) < App.pageIndex && App.loginType <= App.pageIndex - 1) {
                            if (FileSizeUtil.getFileSize(fileInfo?.path) > 100 * 1024 * 1024){
                                showHintDialog(
                                    "您的文件大小已超过100M,<br />请选择其他文件。",
                                    null,
                                    null
                                )
                                return@doOnNext
                            }
                            showLoadingDialog()
                            startConversion()
                        } else {
                            // Logged before the size check, so the hint is recorded even when the
                            // file is too large.
                            Analytics.getInstance().logVipHint(this, tag)
                            if (FileSizeUtil.getFileSize(fileInfo?.path) > 100 * 1024 * 1024){
                                showHintDialog(
                                    "您的文件大小已超过100M,<br />请选择其他文件。",
                                    null,
                                    null
                                )
                                return@doOnNext
                            }
                            openVipPage(tag)
                        }
                    } else {
                        // Any other code shows the server's message.
                        ToastUtils.show(myBean.msg)
                    }
                } else {
                    ToastUtils.show("获取我的信息失败!")
                }
            }
            .doOnError{
                dismissLoadingDialog()
                ToastUtils.show("获取我的信息失败!")
            }
            .subscribe({ }, { })
    }

    /**
     * Builds the multipart form for the upload. The key is 20 random digits, each (Math.random() *
     * 10).toInt() in 0..9 (0.37 gives 3), hashed with MD5 into file_key.
     */
    fun buildUploadBody(bean: ServiceAddressBean): MultipartBody {
        var fileName = ""
        for (i in 0..19) {
            val number = (Math.random() * 10).toInt()
            fileName += number
        }
        val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
        multipartBuilder.addFormDataPart("userid", app.userType)
        multipartBuilder.addFormDataPart("AppSecret", bean.data.appSecret)
        multipartBuilder.addFormDataPart("serverid", bean.data.serverid)
        multipartBuilder.addFormDataPart("file_key", EncryptUtils.encryptMD5ToString(fileName))
        // Both !! and a null fileInfo path throw here, before any form field is sent.
        val file = File(fileInfo?.path!!)
        // Sends the raw file bytes as application/octet-stream under the "file" part.
        val fileRequestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file)

        //第一个是key
        multipartBuilder.addFormDataPart("file", file.name, fileRequestBody)
        return multipartBuilder.build()
    }

    /**
     * Hides the hint first; every failure path below makes it visible again so the user can retry
     * or reach support.
     */
    fun startConversion() {
        findViewById<TextView>(R.id.activity_image_geshi_hint).visibility= View.GONE
        ApiClient.getApi().getServiceAddress()
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { ServiceAddressBean() }
            .doOnNext { bean ->
                dismissLoadingDialog()
                if (bean != null) {
                    if (bean!!.code == 1) {
                        if (bean!!.data != null) {
                            // On success, FileConvertManager takes over upload and progress;
                            // buildUploadBody runs here, so each attempt gets a fresh random
                            // file_key.
                            FileConvertManager.getInstance()
                                .showUploadDialog(
                                    this,
                                    fileInfo,
                                    bean,
                                    findViewById<TextView>(R.id.activity_image_geshi_hint),
                                    title,
                                    buildUploadBody(bean),
                                    convertPath,
                                    tag,
                                    findViewById<TextView>(R.id.activity_image_geshi_redown)
                                )
                        } else {
                            findViewById<TextView>(R.id.activity_image_geshi_hint).visibility= View.VISIBLE
                            ToastUtils.show("获取转换地址失败!")
                        }
                    } else {
                        findViewById<TextView>(R.id.activity_image_geshi_hint).visibility= View.VISIBLE
                        ToastUtils.show(bean.msg)
                    }
                }else{
                    findViewById<TextView>(R.id.activity_image_geshi_hint).visibility= View.VISIBLE
                    ToastUtils.show("服务异常!")
                }
            }
            .doOnError {
                findViewById<TextView>(R.id.activity_image_geshi_hint).visibility= View.VISIBLE
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }
            .subscribe()
    }

    /**
     * Supplies the presenter type BaseActivity is parameterised with.
     */
    public override fun createPresenter(): ActivityPresenter {
        return ActivityPresenter()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.example.yinleme.ysds.R.layout.activity_image_ge_shi)
        //状态栏间距处理
        findViewById<View>(R.id.layout_status_height).getLayoutParams().height = CommonUtils.getStatusBarHeightFrom(this)


        val stringExtra = intent.getStringExtra("data")
        // Gson returns null when the extra is missing, which leaves fileInfo null and makes the
        // size line below throw.
        fileInfo = Gson().fromJson(stringExtra, FileInForBean::class.java)
        // getStringExtra is nullable, and toString on null yields the text "null", so a missing
        // title shows as "null".
        title = intent.getStringExtra("title").toString()
        password = intent.getStringExtra("password").toString()
        findViewById<TextView>(R.id.activity_image_geshi_name).setText(fileInfo?.name)
        findViewById<TextView>(R.id.activity_image_geshi_size).setText(CommonUtils.formatFileSize(fileInfo?.size!!))
        findViewById<TextView>(R.id.activity_image_geshi_name).setSelected(true)
        ImageLoader2.load(
            fileInfo?.path,
            findViewById<ImageView>(R.id.activity_image_geshi_image),
            com.example.yinleme.ysds.R.drawable.image_default
        )
        findViewById<TextView>(R.id.activity_image_geshi_title).setText(title)
        findViewById<ImageView>(R.id.activity_image_geshi_back).setOnClickListener { v -> finish() }

        // Each format button sets its endpoint; ids not listed leave convertPath unchanged.
        findViewById<RadioGroup>(R.id.activity_image_geshi_geshi).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                com.example.yinleme.ysds.R.id.activity_image_geshi_jpg ->
                    convertPath = "/img/img2jpg"
                com.example.yinleme.ysds.R.id.activity_image_geshi_png ->
                    convertPath = "/img/img2png"
                com.example.yinleme.ysds.R.id.activity_image_geshi_bmp ->
                    convertPath = "/img/img2bmp"
                com.example.yinleme.ysds.R.id.activity_image_geshi_icon ->
                    convertPath = "/img/img2icon"
            }
        }
        Analytics.getInstance().logFileDetails(this, tag)

        // Confirm gate. When loginType is 0 and the count check is enabled, the count is refreshed
        // first and the same gate then runs inside fetchFileCount with mType "2".
        findViewById<TextView>(R.id.activity_image_geshi_ok).setOnClickListener { v ->
            if (App.loginType==0&&DeviceFlags.isCountCheckEnabled()){
                //查询历史转换次数
                showLoadingDialog()
                fetchFileCount("2")
            }else {
                // A non-empty token means a logged-in user whose profile decides the path.
                if (app.token.length > 0) {
                    showLoadingDialog()
                    loadUserInfo()
                } else {
                    // Guest without a token: the same rule and 100 MB cap used in the 401 branch
                    // of loadUserInfo.
                    if (prefs.getInt("youkecishu", 0) < App.pageIndex && App.loginType <= App.pageIndex - 1) {
                        if (FileSizeUtil.getFileSize(fileInfo?.path) > 100 * 1024 * 1024){
                            showHintDialog(
                                "您的文件大小已超过100M,<br />请选择其他文件。",
                                null,
                                null
                            )
                            return@setOnClickListener
                        }
                        showLoadingDialog()
                        startConversion()
                    } else {
                        Analytics.getInstance().logVipHint(this, tag)
                        if (FileSizeUtil.getFileSize(fileInfo?.path) > 100 * 1024 * 1024){
                            showHintDialog(
                                "您的文件大小已超过100M,<br />请选择其他文件。",
                                null,
                                null
                            )
                            return@setOnClickListener
                        }
                        openVipPage(tag)
                    }
                }
            }
        }

        // Prefetches the count on open with mType "1", which only stores it in App.loginType and
        // starts nothing.
        if (App.loginType==0&&DeviceFlags.isCountCheckEnabled()){
            //查询历史转换次数
            fetchFileCount("1")
        }

        // The hint text changes elsewhere; a click opens customer service only while it contains
        // that phrase.
        findViewById<TextView>(R.id.activity_image_geshi_hint).setOnClickListener {
            if (findViewById<TextView>(R.id.activity_image_geshi_hint).text.toString().contains("联系客服")) {
                val intent = Intent(
                    this@ImageGeShiActivity,
                    CustomerServiceActivity::class.java
                )
                startActivity(intent)
            }
        }
    }

    /**
     * Resets FileConvertManager's shared state and deletes the temp path; File.delete removes a
     * directory only when it is empty.
     */
    public override fun onDestroy() {
        super.onDestroy()
        FileConvertManager.getInstance().resetState()
        File(PathUtils.getTempPath("")).delete()
    }

    /**
     * 获取转换次数
     *
     */
    fun fetchFileCount(mType: String) {
        // Stores the returned count in App.loginType, which the trial rules compare. A failure
        // becomes an empty FileCountBean, and with mType "1" any failure stays silent.
        ApiClient.getApi().getFileCount(
            app.userKey,
            "0",
            "1",
            "",
            "0"
        )
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { FileCountBean() }
            .doOnNext {bean->
                dismissLoadingDialog()
                if (bean != null) {
                    if (bean!!.code == 1) {
                        App.loginType =bean.data
                        // With "2" the user pressed confirm, so the gate continues here once the
                        // count is known.
                        if (mType=="2"){
                            if (app.token.length > 0) {
                                showLoadingDialog()
                                loadUserInfo()
                            } else {
                                if (prefs.getInt("youkecishu", 0) < App.pageIndex && App.loginType <= App.pageIndex - 1) {
                                    if (FileSizeUtil.getFileSize(fileInfo?.path) > 100 * 1024 * 1024){
                                        showHintDialog(
                                            "您的文件大小已超过100M,<br />请选择其他文件。",
                                            null,
                                            null
                                        )
                                        return@doOnNext
                                    }
                                    showLoadingDialog()
                                    startConversion()
                                } else {
                                    Analytics.getInstance().logVipHint(this, tag)
                                    if (FileSizeUtil.getFileSize(fileInfo?.path) > 100 * 1024 * 1024){
                                        showHintDialog(
                                            "您的文件大小已超过100M,<br />请选择其他文件。",
                                            null,
                                            null
                                        )
                                        return@doOnNext
                                    }
                                    openVipPage(tag)
                                }
                            }
                        }
                    } else if (mType=="2") {
                        ToastUtils.show("服务异常!")
                    }
                }
            }
            .doOnError{
                dismissLoadingDialog()
            }.subscribe()
    }

    /**
     * 查询转换次数是否超出会员限制
     *
     */
    fun checkFileCountLimit() {
        // Compares the server's count with App.vipLevel: with vipLevel 10, a count of 9 starts the
        // conversion and a count of 10 opens the upgrade dialog.
        ApiClient.getApi().getFileCount(
            app.userKey,
            "0",
            "0",
            "1",
            "1"
        )
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { FileCountBean() }
            .doOnNext {bean->
                dismissLoadingDialog()
                if (bean != null) {
                    if (bean!!.code == 1) {
                        if (bean.data<App.vipLevel){
                            showLoadingDialog()
                            startConversion()
                        }else{
                            showVipUpgradeDialog()
                        }
                    }else{
                        ToastUtils.show(bean.msg)
                    }
                } else {
                    ToastUtils.show("服务异常!")
                }
            }
            .doOnError{
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }
            .subscribe()

    }
}
