/*
 * Shows one file, read from the "data" intent extra, and either uploads it for a server-side
 * conversion or unzips it on the device, depending on the "title" extra. A start click first
 * passes a storage-permission gate and then a quota check. Guests are measured against preference
 * counters, logged-in users are refreshed through fetchUserInfo, and members with a use cap also
 * go through checkRemainingCount. Every approved path ends in startUnzip or
 * fetchServiceAddressAndConvert, which builds the upload body and the API path from title.
 * Unzipping runs on a worker thread and reports back through handler messages 1 and 2. Each unzip
 * creates a server record keyed by fileKey.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.AppUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import com.google.gson.Gson
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import unnamed.ActivityHelper
import unnamed.ActivityPresenter
import unnamed.AppLogger
import unnamed.Analytics
import unnamed.ApiClient
import unnamed.CommonUtils
import unnamed.DateFormatUtils
import unnamed.DeviceFlags
import unnamed.FileConvertManager
import unnamed.PathUtils
import unnamed.FileSizeUtil
import unnamed.FilesChangedEvent
import unnamed.ImageLoader2
import unnamed.IoScheduler
import unnamed.MainScheduler
import unnamed.EncryptUtils
import okhttp3.MediaType
import unnamed.ToastUtils
import unnamed.FileTypeHelper
import okhttp3.MultipartBody
import unnamed.PasswordDialogs
import unnamed.PermissionManager
import okhttp3.RequestBody
import unnamed.UsageUpdatedEvent
import unnamed.ZipFileReader
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import com.example.yinleme.zhuanzhuandashi.bean.MyBean

class PdfToWordActivity : BaseActivity<ActivityPresenter>() {
    private var helper: ActivityHelper? = null
    /**
     * Parsed from the JSON "data" extra in onCreate. Gson returns null for a missing extra, and
     * the size line in onCreate then throws through getSize()!!.
     */
    var fileBean // com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
            : FileInForBean? = null
    private var tempFilePath = ""
    /**
     * Drives the whole screen: "解压文件" selects unzipping, and any other value selects the form
     * fields in buildUploadBody and the server path in getConvertApiPath.
     */
    private var title: String? = ""
    private var password = ""
    var type: String? = ""
    /**
     * Key of the server record for the current unzip attempt. startUnzip sets it, the handler
     * sends it with updateRecord when unzipping fails, and openUnzipList hands it to
     * UnZipListActivity.
     */
    var fileKey = ""
    override fun createPresenter(): ActivityPresenter {
        return ActivityPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.example.yinleme.ysds.R.layout.activity_pdf_to_word)
        val statusBarView = findViewById<View>(R.id.layout_status_height)
        var layoutParams = statusBarView.getLayoutParams()
        // Gives the top spacer view the status bar height so the header starts below it. The
        // params object is edited in place before the view is first laid out.
        layoutParams.height = CommonUtils.getStatusBarHeightFrom(this)
        helper = ActivityHelper()
        val data = getIntent().getStringExtra("data")
        fileBean = Gson().fromJson<FileInForBean?>(data, FileInForBean::class.java)
        // Kotlin's toString() on a missing extra gives the text "null", so title, password and
        // type are never null here. A missing title therefore matches none of the when branches in
        // this class.
        title = intent.getStringExtra("title").toString()
        password = intent.getStringExtra("password").toString()
        type = intent.getStringExtra("type").toString()
        val name = findViewById<TextView>(R.id.activity_pdf_to_word_name)
        name.text = fileBean?.getName()
        val size = findViewById<TextView>(R.id.activity_pdf_to_word_size)
        // The !! throws a NullPointerException when fileBean or its size is null.
        size.text = CommonUtils.formatFileSize(fileBean?.getSize()!!)
        name.setSelected(true)

        val mime = FileTypeHelper.getInstance()
        val image = findViewById<ImageView>(R.id.activity_pdf_to_word_image)
        ImageLoader2.load(
            mime.getFileIcon(this, CommonUtils.getFileExtension(fileBean?.getPath()), 2),
            image,
            com.example.yinleme.ysds.R.drawable.image_default
        )

        val tvTitle = findViewById<TextView>(R.id.activity_pdf_to_word_title)
        // The unzip title is shown as "ZIP解压"; every other title is shown unchanged.
        tvTitle.text = if (title == "解压文件") "ZIP解压" else title

        val back = findViewById<ImageView>(R.id.activity_pdf_to_word_back)
        back.setOnClickListener { view: View? -> onBackClick(view) }

        // Unzip mode shows the share button and renames the start button to "开始解压". The start
        // handlers compare that button text, not title, to choose between startUnzip and
        // fetchServiceAddressAndConvert, so the text acts as the mode flag.
        if (title == "解压文件") {
            findViewById<TextView>(R.id.activity_pdf_to_word_share)
                .setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.activity_pdf_to_word_start)
                .setText("开始解压")
            findViewById<LinearLayout>(R.id.activity_pdf_to_word_hint_text)
                .setVisibility(View.GONE)
            findViewById<TextView>(R.id.activity_pdf_to_word_service_hint)
                .setVisibility(View.GONE)
        }
        Analytics.getInstance()
            .logFileDetails(this, type)
        val start = findViewById<TextView>(R.id.activity_pdf_to_word_start)
        start.setOnClickListener { view: View? -> onStartClick(view) }

        val hint = findViewById<TextView>(R.id.activity_pdf_to_word_hint)
        hint.setOnClickListener { view: View? -> onHintClick(view) }

        // On open this only refreshes App.loginType. mType "1" makes checkFileCount stop after
        // storing the count, while onStartClick passes "2" to continue.
        if (App.loginType == 0 && DeviceFlags.isCountCheckEnabled()) {
            checkFileCount("1")
        }
        val share = findViewById<TextView>(R.id.activity_pdf_to_word_share)
        share.setOnClickListener { view: View? -> onShareClick(view) }
    }

    /**
     * Created while the activity is being built on the main thread, so handleMessage runs there
     * even though unzipFile and startUnzipThread send from worker threads. Each message carries
     * the unzip folder path in obj.
     */
    val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // On success, the trial version stores 1 under "isShiYong6" and posts
            // UsageUpdatedEvent, and then the result list opens with isKey true.
            if (msg.what == 1) {
                if (DeviceFlags.isTrialVersion()) {
                    mPrefs.putInt("isShiYong6", 1)
                    EventBus.getDefault().post(UsageUpdatedEvent())
                }
                dismissLoadingDialog()
                ToastUtils.show("解压成功!")
                openUnzipList(msg.obj as String, true)
            } else if (msg.what == 2) {
                dismissLoadingDialog()
                ToastUtils.show("解压失败!")
                updateRecord(fileKey, "2")
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Resets the FileConvertManager singleton that fetchServiceAddressAndConvert hands this
        // screen's upload to.
        FileConvertManager.getInstance().resetState()
        // File.delete() returns false instead of throwing when nothing exists at the resolved
        // path.
        val file = File(PathUtils.getRealPath(tempFilePath))
        file.delete()
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only results whose request code equals App.versionCode are handled. A grant creates
        // App.downDir if it is missing.
        if (requestCode == App.versionCode) {
            val permission = packageManager.checkPermission(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                packageName
            )
            if (permission == PackageManager.PERMISSION_GRANTED) {
                val dirFile = java.io.File(App.downDir)
                if (!dirFile.exists()) {
                    dirFile.mkdirs()
                }
            } else {
                // The first denial only records "isCheckPermissions", and a later denial shows the
                // permission dialog. onStartClick reads the same flag and stops asking the system
                // once it is set.
                if (mPrefs.getBoolean("isCheckPermissions", false)) {
                    showPermissionDialog()
                } else {
                    mPrefs.putBoolean("isCheckPermissions", true)
                }
            }
        }
        // Runs for every request code, including codes this screen does not handle.
        PermissionManager.getInstance().reset()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLogger.log("resultCode:" + resultCode + "----requestCode:" + requestCode)
        // For request code 30003, this re-checks all-files access on Android 11 and up and creates
        // App.downDir once it is granted. Nothing happens while access is still denied.
        if (requestCode == 30003) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                android.os.Environment.isExternalStorageManager()
            ) {
                //已获得授权
                val dirFile = java.io.File(App.downDir)
                if (!dirFile.exists()) {
                    dirFile.mkdirs()
                }
            }

        } else if (requestCode == 40001) {
            // For request code 40001, this re-checks the read-storage permission and creates
            // App.downDir when it is granted.
            val permission = ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_EXTERNAL_STORAGE
            )
            //已获得授权
            if (permission == PackageManager.PERMISSION_GRANTED) {
                val dirFile = java.io.File(App.downDir)
                if (!dirFile.exists()) {
                    dirFile.mkdirs()
                }
            }

        }
    }

    private fun onBackClick(view: View?) {
        finish()
    }

    private fun onStartClick(view: View?) {
        // The permission gate runs before any quota logic. On Android 11 and up, missing all-files
        // access shows the storage dialog and stops here, whatever "isRefusePermission" holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!android.os.Environment.isExternalStorageManager()) {
                if (mPrefs.getBoolean("isRefusePermission", false)) {
                    showStoragePermissionDialog()
                    return
                }
                showStoragePermissionDialog()
                return
            }
        } else {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Once onRequestPermissionsResult has recorded a denial, the dialog replaces a new
                // system request. Below Android M there are no runtime requests, so a missing
                // grant falls through to the checks below.
                if (mPrefs.getBoolean("isCheckPermissions", false)) {
                    showPermissionDialog()
                    return
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    CommonUtils.requestPermissions(
                        this, storagePermissions
                    )
                    return
                }
            }
        }
        // In the trial version, unzipping skips every count and login check below.
        if (DeviceFlags.isTrialVersion()) {
            if (title == "解压文件") {
                showLoadingDialog()
                startUnzip()
                return
            }
        }

        // There are three routes. With loginType 0 and the count check enabled,
        // checkFileCount("2") refreshes the count and repeats this decision. With a token,
        // fetchUserInfo decides. Otherwise the guest counters below decide.
        if (App.loginType == 0 && DeviceFlags.isCountCheckEnabled()) {
            showLoadingDialog()
            checkFileCount("2")
        } else {
            val account = mApp.getToken()
            if (account.length > 0) {
                showLoadingDialog()
                fetchUserInfo()
            } else {
                // Guest rule: "youkecishu" must be under App.pageIndex, and App.loginType at most
                // App.startCount - 1. For example, with startCount 3, loginType values 0, 1 and 2
                // pass, and 3 goes to the VIP branch.
                if (mPrefs
                        .getInt("youkecishu", 0) < App.pageIndex && App.loginType <= App.startCount - 1
                ) {
                    // 104857600 is 100 × 1024 × 1024 bytes, matching the 100M message. The unzip
                    // title is exempt from this limit.
                    if (FileSizeUtil.getFileSize(fileBean?.getPath()) > 104857600L && title != "解压文件") {
                        val str = "您的文件大小已超过100M,<br />请选择其他文件。"
                        showHintDialog(str, null, null)
                        return
                    }
                    // The button reads "开始解压" only when onCreate switched the screen to unzip
                    // mode.
                    if (findViewById<TextView>(R.id.activity_pdf_to_word_start).getText().toString() == "开始解压") {
                        startUnzip()
                    } else {
                        fetchServiceAddressAndConvert()
                    }

                } else {
                    // The size check still runs first, so an oversized file gets the size dialog
                    // instead of the VIP page.
                    Analytics.getInstance().logVipHint(this, type)
                    if (FileSizeUtil.getFileSize(fileBean?.getPath()) > 104857600L && title != "解压文件") {
                        val str = "您的文件大小已超过100M,<br />请选择其他文件。"
                        showHintDialog(str, null, null)
                        return
                    }
                    openVipPage(type)
                }
            }
        }
    }

    private fun onHintClick(view: View?) {
        val textView = findViewById<TextView>(R.id.activity_pdf_to_word_hint)
        // Acts only when the hint text contains "联系客服"; with any other hint text the tap does
        // nothing.
        if (textView.getText().toString().contains("联系客服")) {
            startActivity(Intent(this, CustomerServiceActivity::class.java))
        }
    }

    /**
     * Fetches the server count into App.loginType. With mType "2" it then re-runs the start
     * decision on the fresh value; with "1" it stops there. A failed request arrives as
     * FileCountErrorMapper's result and goes through the same code check. The loading dialog
     * closes first and reopens only before fetchUserInfo.
     */
    fun checkFileCount(mType: String) {
        ApiClient.getApi().getFileCount(
            mApp.getUserKey(), "0", "1",
            "", "0"
        ).subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { FileCountErrorMapper().invoke(it) }
            .doOnNext { bean ->
                val fileCountBean: FileCountBean? = bean as FileCountBean?
                dismissLoadingDialog()
                // The count is stored before branching, so every check below reads the value just
                // fetched.
                if (fileCountBean != null && fileCountBean.getCode() == 1) {
                    App.loginType = fileCountBean.getData()
                    if (mType == "2") {
                        val account = mApp.getToken()
                        if (account.length > 0) {
                            showLoadingDialog()
                            fetchUserInfo()
                        } else {
                            // Guest rule here: "youkecishu" must be under App.pageIndex, and the
                            // fresh loginType at most App.pageIndex - 1. For example, with
                            // pageIndex 5, counts 0 to 4 pass.
                            if (mPrefs
                                    .getInt("youkecishu", 0) < App.pageIndex && App.loginType <= App.pageIndex - 1
                            ) {
                                if (FileSizeUtil.getFileSize(fileBean?.getPath()) > 104857600L && title != "解压文件") {
                                    dismissLoadingDialog()
                                    val str = "您的文件大小已超过100M,<br />请选择其他文件。"
                                    showHintDialog(str, null, null)
                                    return@doOnNext
                                }
                                // With page limits on, the guest first sees a dialog saying that
                                // only App.pageSize pages will convert. The right button proceeds
                                // to the same unzip-or-convert choice, and the left one opens
                                // OpenVipActivity.
                                if (DeviceFlags.isPageLimited(this)) {
                                    dismissLoadingDialog()
                                    val rightOnClick: View.OnClickListener? =
                                        View.OnClickListener {
                                            if (findViewById<TextView>(R.id.activity_pdf_to_word_start).getText()
                                                    .toString() == "开始解压"
                                            ) {
                                                startUnzip()
                                            } else {
                                                fetchServiceAddressAndConvert()
                                            }
                                        }
                                    val leftOnClick: View.OnClickListener? =
                                        View.OnClickListener {
                                            startActivity(
                                                Intent(
                                                    this,
                                                    OpenVipActivity::class.java
                                                )
                                            )
                                        }
                                    val str =
                                        "非会员用户仅支持转换文档前" + App.pageSize + "页,<br />如需转换全部内容请开通会员。"
                                    showHintDialog(str, leftOnClick, rightOnClick)

                                } else {
                                    if (findViewById<TextView>(R.id.activity_pdf_to_word_start).getText()
                                            .toString() == "开始解压"
                                    ) {
                                        startUnzip()
                                    } else {
                                        fetchServiceAddressAndConvert()
                                    }
                                }
                            } else {
                                dismissLoadingDialog()
                                Analytics.getInstance().logVipHint(this, type)
                                if (FileSizeUtil.getFileSize(fileBean?.getPath()) > 104857600L && title != "解压文件") {
                                    val str = "您的文件大小已超过100M,<br />请选择其他文件。"
                                    showHintDialog(str, null, null)
                                    return@doOnNext
                                }
                                openVipPage(type)
                            }
                        }
                    }
                } else if (mType == "2") {
                    ToastUtils.show("服务异常!")
                }
            }
            .doOnError {
                dismissLoadingDialog()
            }.subscribe()
    }

    /**
     * Asks the server for the used count and goes on only while it is below App.vipLevel. For
     * example, a limit of 5 allows counts 0 to 4 and shows the upgrade dialog at 5. A code other
     * than 1 shows the server message.
     */
    fun checkRemainingCount() {
        ApiClient.getApi()
            .getFileCount(
                mApp.getUserKey(),
                "0",
                "0",
                "1",
                "1"
            )
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { QuotaErrorMapper().invoke(it) }
            .doOnNext { bean ->
                val fileCountBean: FileCountBean? = bean as FileCountBean?
                if (fileCountBean != null) {
                    if (fileCountBean.getCode() == 1) {
                        // A code-1 reply with null data throws at the !!, and that exception then
                        // reaches doOnError.
                        if (fileCountBean?.getData()!! < App.vipLevel) {
                            // The loading dialog stays up on this path; startUnzip and
                            // fetchServiceAddressAndConvert close it when they finish or fail.
                            if (findViewById<TextView>(R.id.activity_pdf_to_word_start).getText()
                                    .toString() == "开始解压"
                            ) {
                                startUnzip()
                            } else {
                                fetchServiceAddressAndConvert()
                            }
                        } else {
                            dismissLoadingDialog()
                            showVipUpgradeDialog()
                        }
                    } else {
                        dismissLoadingDialog()
                        ToastUtils.show(fileCountBean.getMsg())
                    }
                } else {
                    dismissLoadingDialog()
                    ToastUtils.show("服务异常!")
                }
            }
            .doOnError {
                // onErrorReturn sits upstream, so this block only sees exceptions thrown inside
                // doOnNext, such as one from the !! above.
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }
            .subscribe()
    }

    /**
     * The logged-in route. It refreshes the user's membership from the server and copies it into
     * App statics. It then applies member limits (size quota and use cap), the non-member
     * counters, or, on code 401, the guest counters. Each go-ahead ends in startUnzip or
     * fetchServiceAddressAndConvert, which close the loading dialog; each stop closes it here.
     */
    fun fetchUserInfo() {
        ApiClient.getApi().getUserInfo(mApp.getToken()).subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { UserInfoErrorMapper().invoke(it) }
            .doOnNext { bean ->
                val myBean: MyBean? = bean as MyBean?
                if (myBean != null) {
                    if (myBean.getCode() == 1) {
                        if (myBean.getData() != null) {
                            // The reply's fields go into App statics before any branching, so
                            // every check below reads the values just fetched. payStatus is also
                            // saved under "isVip".
                            App.payStatus = myBean.getData().isvip
                            App.vipStatus = myBean.getData().vip_type
                            App.memberStatus = myBean.getData().vip_times
                            App.expireStatus = myBean.getData().free_times
                            App.getInstance().setUserType(myBean.getData().user_id)
                            App.userName = myBean.getData().nickname
                            App.userAvatar = myBean.getData().avatar
                            App.balance = myBean.getData().have_singleday_package
                            App.token = myBean.getData().mobile
                            mPrefs.putString("isVip", App.payStatus)
                            // isvip "1" is the member branch. Limits come from
                            // vip.getPackage_auth(), and when that is null they keep their earlier
                            // App values.
                            if (myBean.getData().isvip == "1") {
                                if (myBean.getData().vip != null) {
                                    App.productId = myBean.getData().vip.getName()
                                    if (myBean.getData().vip
                                            .getPackage_auth() != null
                                    ) {
                                        // Member limits: quota is a size cap in megabytes, and
                                        // vipLevel is a use cap where 0 means no cap.
                                        App.quota = myBean.getData().vip
                                            .getPackage_auth()
                                            .getFile_maxsize().toInt()
                                        App.vipLevel = myBean.getData().vip
                                            .getPackage_auth()
                                            .getFile_limit_num().toInt()
                                        App.haveWatermark = myBean.getData().vip
                                            .getPackage_auth()
                                            .getHave_watermark().toInt()
                                        App.shareCount = myBean.getData().vip
                                            .getPackage_auth()
                                            .getTable_merge().toInt()
                                        App.downloadCount = myBean.getData().vip
                                            .getPackage_auth()
                                            .getBatch_process().toInt()
                                    }
                                }
                                if (myBean.getData().vip != null) {
                                    // vip_type "1" shows an expiry date. getExptime() is in
                                    // seconds, so it is multiplied by 1000 for millis2String and
                                    // formatted as yyyy-MM-dd. Any other type, or a missing vip
                                    // object, shows App.memberStatus as the remaining count in
                                    // HTML text.
                                    if (App.vipStatus == "1") {
                                        val simpleDateFormat =
                                            SimpleDateFormat("yyyy-MM-dd")
                                        val str2 = DateFormatUtils.millis2String(
                                            (myBean.getData().vip
                                                .getExptime().toLong()) * 1000,
                                            simpleDateFormat
                                        )
                                        App.userPhone = myBean.getData().vip.getExptime()
                                        App.notMemberText = ("${str2}到期")
                                    } else {
                                        App.notMemberText =
                                            ("会员：<font color=\"#FB4F4B\">剩余" + App.memberStatus + "次</font>")
                                    }
                                } else {
                                    App.notMemberText =
                                        ("会员：<font color=\"#FB4F4B\">剩余" + App.memberStatus + "次</font>")
                                }

                                // App.quota is in megabytes and is multiplied up to bytes. A quota
                                // of 50 allows up to 52428800 bytes, so a 60 MB file gets
                                // showFileSizeDialog. Unzipping is exempt.
                                if (FileSizeUtil.getFileSize(fileBean?.getPath()) > App.quota * 1024 * 1024 && title != "解压文件") {
                                    dismissLoadingDialog()
                                    showFileSizeDialog(FileSizeUtil.getFileSize(fileBean?.getPath()))
                                    return@doOnNext
                                }
                                //次卡不限量判断
                                if (App.vipLevel == 0) {
                                    if (findViewById<TextView>(R.id.activity_pdf_to_word_start).getText()
                                            .toString() == "开始解压"
                                    ) {
                                        startUnzip()
                                    } else {
                                        fetchServiceAddressAndConvert()
                                    }
                                } else {
                                    //判断今日剩余使用次数
                                    checkRemainingCount()
                                }
                            } else {
                                // Logged-in non-member rule: "usercishu" must be under
                                // App.startCount, and App.loginType at most App.pageIndex - 1.
                                // Otherwise the size check runs, then the VIP page opens.
                                if (mPrefs.getInt(
                                        "usercishu",
                                        0
                                    ) < App.startCount && App.loginType <= App.pageIndex - 1
                                ) {
                                    if (FileSizeUtil.getFileSize(fileBean?.getPath()) > 104857600L && title != "解压文件") {
                                        dismissLoadingDialog()
                                        val str = "您的文件大小已超过100M,<br />请选择其他文件。"
                                        showHintDialog(str, null, null)
                                        return@doOnNext
                                    }
                                    if (findViewById<TextView>(R.id.activity_pdf_to_word_start).getText()
                                            .toString() == "开始解压"
                                    ) {
                                        startUnzip()
                                    } else {
                                        fetchServiceAddressAndConvert()
                                    }
                                } else {
                                    dismissLoadingDialog()
                                    if (FileSizeUtil.getFileSize(fileBean?.getPath()) > 104857600L && title != "解压文件") {
                                        val str = "您的文件大小已超过100M,<br />请选择其他文件。"
                                        showHintDialog(str, null, null)
                                        return@doOnNext
                                    }
                                    openVipPage(type)
                                }
                            }
                        } else {
                            dismissLoadingDialog()
                            ToastUtils.show("获取我的信息失败!")
                        }
                    } else {
                        // Code 401 falls back to the guest counters. UserInfoErrorMapper gives
                        // this code to any failed request whose error text contains "401", so a
                        // rejected token also lands here. Other codes show the server message.
                        if (myBean.getCode() == 401) {
                            if (mPrefs.getInt(
                                    "youkecishu",
                                    0
                                ) < App.pageIndex && App.loginType <= App.pageIndex - 1
                            ) {
                                if (FileSizeUtil.getFileSize(fileBean?.getPath()) > 104857600L && title != "解压文件") {
                                    dismissLoadingDialog()
                                    val str = "您的文件大小已超过100M,<br />请选择其他文件。"
                                    showHintDialog(str, null, null)
                                    return@doOnNext
                                }
                                if (findViewById<TextView>(R.id.activity_pdf_to_word_start).getText()
                                        .toString() == "开始解压"
                                ) {
                                    startUnzip()
                                } else {
                                    fetchServiceAddressAndConvert()
                                }
                            } else {
                                dismissLoadingDialog()
                                Analytics.getInstance().logVipHint(this, type)
                                if (FileSizeUtil.getFileSize(fileBean?.getPath()) > 104857600L && title != "解压文件") {
                                    val str = "您的文件大小已超过100M,<br />请选择其他文件。"
                                    showHintDialog(str, null, null)
                                    return@doOnNext
                                }
                                openVipPage(type)
                            }
                        } else {
                            dismissLoadingDialog()
                            ToastUtils.show(myBean.getMsg())
                        }

                    }
                } else {
                    dismissLoadingDialog()
                    ToastUtils.show("获取我的信息失败!")
                }
            }
            .doOnError {
                // onErrorReturn already covers upstream errors, so only an exception thrown in
                // doOnNext ends up here. It then goes to the empty second consumer of subscribe,
                // which keeps it from reaching RxJava's global error handler.
                dismissLoadingDialog()
                ToastUtils.show("获取我的信息失败!")
            }
            .subscribe({ }, { })
    }

    private fun onShareClick(view: View?) {
        val packageName = packageManager.getPackageInfo(getPackageName(), 0).packageName
        val shareIntent = Intent(Intent.ACTION_SEND)
        val fileUri: Uri?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(
                this, packageName + ".fileprovider", File(
                    fileBean?.getPath()
                )
            )
        } else {
            fileUri = Uri.fromFile(File(fileBean?.getPath()))
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
        val mime = FileTypeHelper.getInstance()
        shareIntent.setType(mime.getMimeType(fileBean?.getPath()))
        startActivity(Intent.createChooser(shareIntent, "分享" + fileBean?.getPath() + "到"))
    }

    /**
     * Builds the multipart form for the conversion upload. It adds the common fields from the
     * service address reply, then the per-title fields, then the file itself as
     * application/octet-stream. fetchServiceAddressAndConvert builds it and passes it to
     * showUploadDialog.
     */
    fun buildUploadBody(bean: ServiceAddressBean): MultipartBody {
        var fileKey = ""
        // Makes 20 random decimal digits: 0..19 is inclusive, and 10 * random() truncates to 0..9.
        // Their MD5 string is sent as file_key. This local hides the fileKey property, which keeps
        // the unzip record key.
        for (i in 0..19) {
            fileKey += (10 * Math.random()).toInt()
        }
        val build = MultipartBody.Builder().setType(MultipartBody.FORM)
        build.addFormDataPart("userid", mApp.getUserType())
        build.addFormDataPart("AppSecret", bean.getData().getAppSecret())
        build.addFormDataPart("serverid", bean.getData().getServerid())
        build.addFormDataPart("file_key", EncryptUtils.encryptMD5ToString(fileKey))
        // Non-paying users (payStatus "0") under page limits send App.pageSize as page_value.
        if (DeviceFlags.isPageLimited(this) && App.payStatus == "0") {
            build.addFormDataPart("page_value", App.pageSize.toString() + "")
        }
        // Extra fields per title. Titles with no branch, such as "CAD转DWF" or "转成PDF", send only
        // the common fields, and "转成TXT" and "转成Word" add nothing.
        when (title) {
            "PDF转Excel" -> {
                build.addFormDataPart("data_format", "xlsx")
                build.addFormDataPart("page_type", "")
                build.addFormDataPart("page_value", "")
                build.addFormDataPart("password", password)
            }

            "PDF转CAD" -> {
                build.addFormDataPart("data_format", "dxf")
                build.addFormDataPart("page_type", "")
                build.addFormDataPart("page_value", "")
                build.addFormDataPart("merge_all", "")
                build.addFormDataPart("data_version", "")
                build.addFormDataPart("password", password)
            }

            "WPS转PDF" -> {
                build.addFormDataPart("page_type", "")
                build.addFormDataPart("page_value", "")
            }

            "PDF转PPT" -> {
                build.addFormDataPart("data_format", "pptx")
                build.addFormDataPart("page_type", "")
                build.addFormDataPart("page_value", "")
                build.addFormDataPart("password", password)
            }

            "PDF删减水印" -> {
                build.addFormDataPart("password", password)
            }

            "Excel转PDF", "PPT转PDF", "XPS转PDF", "Word转PDF" -> {
                build.addFormDataPart("page_type", "")
                build.addFormDataPart("page_value", "")
            }

            "CAD转PDF" -> {
                build.addFormDataPart("color_type", "")
                build.addFormDataPart("color_value", "")
            }

            "PDF转Word" -> {
                build.addFormDataPart("data_format", "docx")
                build.addFormDataPart("convert_format", "1")
                build.addFormDataPart("page_type", "")
                build.addFormDataPart("page_value", "")
                build.addFormDataPart("data_ocr", "")
                build.addFormDataPart("data_quality", "")
                build.addFormDataPart("password", password)
            }

            "TXT转PDF" -> {
                build.addFormDataPart("page_type", "")
                build.addFormDataPart("page_value", "")
            }

            "PDF转Html" -> {
                build.addFormDataPart("page_type", "")
                build.addFormDataPart("page_value", "")
                build.addFormDataPart("password", password)
            }

            "PDF转TXT" -> {
                build.addFormDataPart("page_type", "")
                build.addFormDataPart("page_value", "")
                build.addFormDataPart("password", password)
            }

            "PDF解密" -> {
                build.addFormDataPart("password", password)
            }

            "转成TXT", "转成Word" -> {
            }
        }

        val file = File(fileBean?.getPath())
        val body =
            RequestBody.create(MediaType.parse("application/octet-stream"), file)
        build.addFormDataPart("file", file.getName(), body)
        val requestBody = build.build()
        return requestBody
    }

    fun fetchServiceAddressAndConvert() {
        val textView = findViewById<TextView>(R.id.activity_pdf_to_word_hint)
        // The hint stays hidden while the address request runs; every failure branch below makes
        // it visible again.
        textView.setVisibility(View.GONE)
        ApiClient.getApi().getServiceAddress().subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { ServiceAddressErrorMapper().invoke(it) }
            .doOnNext { bean ->
                val serviceAddressBean: ServiceAddressBean? = bean as ServiceAddressBean?
                dismissLoadingDialog()
                if (serviceAddressBean != null) {
                    if (serviceAddressBean.getCode() == 1) {
                        if (serviceAddressBean.getData() != null) {
                            // On success, the file, the hint and redown views, the newly built
                            // upload body and the API path go to the FileConvertManager singleton,
                            // which onDestroy resets.
                            FileConvertManager.getInstance()
                                .showUploadDialog(
                                    this,
                                    fileBean,
                                    serviceAddressBean,
                                    findViewById<TextView>(R.id.activity_pdf_to_word_hint),
                                    title,
                                    buildUploadBody(serviceAddressBean),
                                    getConvertApiPath(),
                                    type,
                                    findViewById<TextView>(R.id.activity_pdf_to_word_redown)
                                )
                        } else {
                            val textView2 = findViewById<TextView>(
                                R.id.activity_pdf_to_word_hint
                            )
                            textView2.setVisibility(View.VISIBLE)
                            ToastUtils.show("获取转换地址失败!")
                        }
                    } else {
                        val textView3 = findViewById<TextView>(
                            R.id.activity_pdf_to_word_hint
                        )
                        textView3.setVisibility(View.VISIBLE)
                        ToastUtils.show(serviceAddressBean.getMsg())
                    }
                } else {
                    val textView4 = findViewById<TextView>(
                        R.id.activity_pdf_to_word_hint
                    )
                    textView4.setVisibility(View.VISIBLE)
                    ToastUtils.show("服务异常!")
                }
            }
            .doOnError {
                val textView2 = findViewById<TextView>(
                    R.id.activity_pdf_to_word_hint
                )
                textView2.setVisibility(View.VISIBLE)
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }
            .subscribe()
    }

    /*
   * 打开解压文件列表
   * */
    fun openUnzipList(unZipPath: String, isKey: Boolean) {
        // Closes the loading dialog and posts FilesChangedEvent to EventBus subscribers. It then
        // finishes, so Back does not return to this screen. isKey is true after a fresh unzip and
        // false when the folder already existed.
        dismissLoadingDialog()
        EventBus.getDefault().post(FilesChangedEvent())
        val intent = Intent(this, UnZipListActivity::class.java)
        intent.putExtra("path", unZipPath)
        intent.putExtra("isKey", isKey)
        intent.putExtra("fileKey", fileKey)
        startActivity(intent)
        finish()
    }


    /*
    * 开始执行解压
    * */
    fun startUnzip() {
        // The !! throws when there is no file path.
        val filePath = fileBean?.getPath()!!
        val zfile = File(filePath)
        // The folder name runs from just after the first "/" to the last "." (the extension). For example,
        // "/sdcard/Download/a.zip" gives "sdcard/Download/a". A path with no "." throws.
        val dirName = filePath.substring(filePath.indexOf("/") + 1, filePath.lastIndexOf("."))
        // App.downZipDir is joined to the folder name without adding a separator.
        val unZipPath = App.downZipDir + dirName
        AppLogger.log("unZipPath111：" + unZipPath)
        val targetFile = File(unZipPath)
        // An existing folder counts as already unzipped: no record is created, and the list opens
        // with isKey false.
        if (targetFile.exists()) {
            ToastUtils.show("已解压完成！")
            openUnzipList(unZipPath, false)
            return
        }
        val namename = CommonUtils.getFileName(filePath)
        // The key combines the user key, the file name, the current millis and 10 random
        // characters, then is MD5-hashed and lowercased. Each attempt on the same file therefore
        // gets a new key.
        val tstr = mApp.getUserKey() + namename + System.currentTimeMillis() + CommonUtils.getRandomCode(10)
        fileKey = EncryptUtils.encryptMD5ToString(tstr).lowercase(Locale.getDefault())
        // The record is created before the archive is opened, so it exists for both encrypted and
        // plain archives. Only unzipFile's failure path later updates it.
        createRecord(fileKey, "unzipfile", namename, filePath)
        AppLogger.log("namename:" + namename)
        AppLogger.log("filePath:" + filePath)
        val zipFile = ZipFileReader(zfile)
        val isEncrypt = zipFile.isEncrypted()
        // For encrypted archives, the loading dialog closes and the password dialog waits for
        // input; its callback result goes to startUnzipThread.
        if (isEncrypt) {
            dismissLoadingDialog()
            PasswordDialogs.showPasswordDialog(this, zfile, unZipPath) { pwd ->
                startUnzipThread(unZipPath, pwd)
            }
        } else {
            // Plain archives unzip on a new thread, so the blocking file I/O stays off the main
            // thread; the result comes back through handler.
            Thread { unzipFile(zfile, unZipPath, filePath) }.start()
        }
    }

    /*
     * 处理加密压缩包的解压结果
     * */
    private fun startUnzipThread(unZipPath: String, pwd: String) {
        // Only a result of "1" counts as success and is sent as message 1 with the folder path.
        // Any other result just closes the loading dialog, with no record update.
        Thread {
            if (pwd == "1") {
                val message = Message()
                message.what = 1
                message.obj = unZipPath
                handler.sendMessage(message)
            } else if (pwd == "2") {
                dismissLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
        }.start()
    }

    /*
     * 解压文件
     * */
    fun unzipFile(zfile: File, unZipPath: String, filePath: String) {
        // Android N and up use unzipGbk, and older versions use unzipFile. Both send message 1 on
        // success or 2 on an Exception, always with the folder path, so an Exception is reported
        // instead of ending the thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                CommonUtils.unzipGbk(zfile, unZipPath)
                val message = Message()
                message.what = 1
                message.obj = unZipPath
                handler.sendMessage(message)
            } catch (e: Exception) {
                val message = Message()
                message.what = 2
                message.obj = unZipPath
                handler.sendMessage(message)
                AppLogger.log("解压失败==" + e)
            }
        } else {
            //<N
            try {
                CommonUtils.unzipFile(File(filePath), unZipPath)
                val message = Message()
                message.what = 1
                message.obj = unZipPath
                handler.sendMessage(message)
            } catch (e: Exception) {
                val message = Message()
                message.what = 2
                message.obj = unZipPath
                handler.sendMessage(message)
                AppLogger.log("解压失败==" + e)
            }
        }
    }

    /*
   * 创建记录
   * */
    fun createRecord(key: String, type: String, name: String, path: String) {
        // Registers the task with the server. It sends the key, the file name, the source "local",
        // the type ("unzipfile" from startUnzip), the file size as text, the user and device ids,
        // the device model and the package name. Replies are logged as JSON, and failures become
        // an empty bean.
        AppLogger.log("createRecord:key$key")
        val appPackageName = AppUtils.getAppPackageName()
        ApiClient.getApi()
            .addTask(
                key,
                name,
                "local",
                type,
                FileSizeUtil.getFileSize(path).toString(),
                mApp.getUserIdOrDevice(),
                mApp.getUserKey(),
                CommonUtils.getDeviceModel(),
                appPackageName
            )
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread()).onErrorReturn { CreateRecordErrorMapper().invoke(it) }
            .doOnNext { bean -> CreateRecordLogger().invoke(bean as BaseSocketBean) }
            .doOnError { error -> CreateRecordErrorLogger().invoke(error) }
            .subscribe()
    }

    /*
  * 修改记录
  * */
    fun updateRecord(key: String?, operation: String?) {
        // Sends a state change for a record key; the handler passes operation "2" when unzipping
        // fails. Results and errors are only logged.
        ApiClient.getApi().updateFileState(key, operation)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { UpRecordErrorMapper().invoke(it) }
            .doOnNext { UpRecordLogger().invoke(it as BaseSocketBean) }
            .doOnError { UpRecordErrorLogger().invoke(it) }
            .subscribe()
    }

    /**
     * Maps title to the server path passed with the upload. Any other title, including "解压文件" and
     * the "null" from a missing extra, gives an empty string.
     */
    fun getConvertApiPath(): String {
        var apiPath = ""
        when (title) {
            "CAD转DWF" ->                 //CAD转DWF
                apiPath = "/cad/cad2dwf"

            "CAD转PDF" ->                 //CAD转PDF
                apiPath = "/cad/cad2pdf"

            "PDF删减水印" ->                 //PDF删减水印
                apiPath = "/pdf/deletewater"

            "PDF解密" ->                 //PDF解密
                apiPath = "/pdf/crack"

            "PDF转Excel" ->                 //PDF转Excel
                apiPath = "/doc/file2excel"

            "PDF转PPT" ->                 //PDF转PPT
                apiPath = "/doc/file2ppt"

            "PDF转CAD" ->                 //PDF转CAD
                apiPath = "/cad/pdf2cad"

            "PDF转Word" ->                 //PDF转Word
                apiPath = "/doc/pdf2word"

            "PDF转Html" ->                 //PDF转Html
                apiPath = "/doc/pdf2html"

            "WPS转PDF" ->                 //WPS转PDF
                apiPath = "/doc/wps2pdf"

            "PDF转TXT" ->                 //PDF转TXT
                apiPath = "/doc/pdf2txt"

            "PPT转PDF" ->                 //PPT转PDF
                apiPath = "/doc/ppt2pdf"

            "Excel转PDF" ->                 //Excel转PDF
                apiPath = "/doc/excel2pdf"

            "Word转PDF" ->                 //Word转PDF
                apiPath = "/doc/word2pdf"

            "TXT转PDF" ->                 //TXT转PDF
                apiPath = "/doc/txt2pdf"

            "XPS转PDF" ->                 //XPS转PDF
                apiPath = "/doc/xps2pdf"

            "转成PDF" ->                 //转成PDF
                apiPath = "/ebook/eb2pdf"

            "转成TXT" ->                 //转成TXT
                apiPath = "/ebook/eb2txt"

            "转成Word" ->                 //转成Word
                apiPath = "/ebook/eb2word"
        }

        return apiPath

    }
}
