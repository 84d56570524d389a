/*
 * Runs the launch screen. On the first run it shows a consent dialog, and only after the user
 * agrees does it start the analytics, sharing, web-view and network SDKs. On later runs it starts
 * them at once, because the "isXieYi" preference is already true. The last step of initSdks is
 * handleIncomingIntent, which turns a VIEW or SEND file Uri into a local path and sends it to
 * preview, video compression, unzip or a PDF password prompt. Any other intent opens MainActivity.
 * Every open* route finishes this activity, so it is never left on the back stack.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.bean.BannerBean
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.VideoOpenBean
import com.google.gson.Gson
import com.itextpdf.text.pdf.PdfReader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.smtt.sdk.a
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.youth.banner.Banner

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

import unnamed.ActivityTracker
import unnamed.AppConfig
import unnamed.ApiClient
import unnamed.CacheManager
import unnamed.CommonUtils
import unnamed.DeviceFlags
import unnamed.Disposable
import unnamed.DrawableRes
import unnamed.FileSizeUtil
import unnamed.IoScheduler
import unnamed.LinkSpan
import unnamed.LogUtil
import unnamed.MainScheduler
import unnamed.NetworkInterceptor
import unnamed.ResultConsumer
import unnamed.RxPlugins
import unnamed.SdCardUtils
import unnamed.SharedPrefs
import unnamed.StartupTasks
import kotlin.text.Charsets
import unnamed.ToastUtils
import unnamed.X5DownloadListener
import unnamed.X5Initializer

class StartPageActivity : AppCompatActivity() {

    /**
     * Created on first use and reused each time showPasswordDialog runs, so listeners and content
     * are set up again on each showing.
     */
    private var passwordDialog: AlertDialog? = null
    /**
     * Flips on each eye click. While it is false, the next click shows plain text with open_eye;
     * while it is true, the next click masks the text with close_eye.
     */
    private var hasHiddenPassword = false
    /**
     * Holds the last decoded eye icon. The password dialog's dismiss listener recycles it and sets
     * it to null.
     */
    private var bmp: Bitmap? = null
    private var drawable: BitmapDrawable? = null

    /**
     * Privacy-consent dialog, reused across calls to showPrivacyDialog and dismissed by onAgreed
     * or by the exit button of dialog1.
     */
    private var dialog: AlertDialog? = null
    /**
     * Confirmation dialog shown when the user refuses consent.
     */
    private var dialog1: AlertDialog? = null

    /**
     * Disposed in onDestroy when it is set and not already disposed.
     */
    private var disposable: Disposable? = null

    /**
     * While true, initSdks returns at once. The skip button sets it to false before it calls
     * initSdks.
     */
    private var canTiaoGuo:Boolean=false

    // 处理密码显示切换（切换眼睛icon）
    private fun setPasswordToggleIcon(
        resId: Int,
        transformationMethod: TransformationMethod,
        editText: EditText
    ) {
        // Decodes a new bitmap on every toggle and replaces both bmp and drawable. The click
        // handler then puts drawable into the icon view.
        bmp = BitmapFactory.decodeResource(
            resources,
            resId
        )
        drawable = BitmapDrawable(
            resources,
            bmp
        )
        // Changing the transformation method switches the EditText between masked and plain
        // display without changing its text.
        editText.transformationMethod =
            transformationMethod
    }
    private var spUtils:SharedPrefs =
        SharedPrefs.getInstance()

    fun getSpUtils(): SharedPrefs {
        return spUtils
    }

    /**
     * The three values travel as extras named "isFenXiang", "path" and "password". finish() takes
     * the splash off the back stack, so Back from MainActivity does not come here.
     */
    fun openMainActivity(
        isFenXiang: Boolean,
        path: String,
        password: String
    ) {
        val intent = Intent(this@StartPageActivity, MainActivity::class.java)
        intent.putExtra("isFenXiang", isFenXiang)
        intent.putExtra("path", path)
        intent.putExtra("password",password)
        startActivity(intent)
        finish()
    }

    /**
     * The file's path, name and size go as JSON in "data". The password is empty and the type is
     * "video", so PdfCompressActivity runs as "视频压缩".
     */
    fun openVideoCompress(path: String) {
        val fileBean = FileInForBean()
        fileBean.path = path
        fileBean.name = CommonUtils.getFileName(path)
        fileBean.size = FileSizeUtil.getFileSize(path)
        val intent = Intent(this@StartPageActivity, PdfCompressActivity::class.java)
        intent.putExtra("data", Gson().toJson(fileBean))
        intent.putExtra("password", "")
        intent.putExtra("type", "video")
        intent.putExtra("title", "视频压缩")
        startActivity(intent)
        finish()
    }

    /**
     * The password passed here is the one already checked by applyPdfPassword, or empty for files
     * that are not PDFs.
     */
    fun openPreview(path: String, password: String) {
        val intent = Intent(this@StartPageActivity, TbsWebviewActivity::class.java)
        intent.putExtra("path", path)
        intent.putExtra("password", password)
        intent.putExtra("title", "预览")
        startActivity(intent)
        finish()
    }

    /**
     * Reuses PdfToWordActivity with type "unzipfile" and isYuLan true, and passes the same JSON
     * file description as video compression.
     */
    fun openUnzip(path: String) {
        val fileBean = FileInForBean()
        fileBean.path = path
        fileBean.name = CommonUtils.getFileName(path)
        fileBean.size = FileSizeUtil.getFileSize(path)
        val intent = Intent(this@StartPageActivity, PdfToWordActivity::class.java)
        intent.putExtra("title", "解压文件")
        intent.putExtra("password", "")
        intent.putExtra("data", Gson().toJson(fileBean))
        intent.putExtra("type", "unzipfile")
        intent.putExtra("isYuLan", true)
        startActivity(intent)
        finish()
    }

    /**
     * The dialog is reused. setContentView is called after show(), so the custom layout replaces
     * the default AlertDialog content that is built on first show.
     */
    fun showPrivacyDialog() {
        if (dialog == null) {
            dialog = AlertDialog.Builder(this@StartPageActivity).create()
        }
        dialog!!.show()
        // Neither outside touches nor Back close this dialog. Only the agree button, or the exit
        // button in dialog1, can dismiss it.
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setCancelable(false)
        val window = dialog!!.window
        window?.setContentView(R.layout.dialog_yinsi_zhengce)
        window?.decorView?.setPadding(0, 0, 0, 0)
        val layoutParams = window?.attributes
        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT //设置宽和高
        layoutParams?.height = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams?.horizontalMargin = 0f //可能需要设置左边距
        window?.attributes = layoutParams
        window?.setBackgroundDrawableResource(R.color.transparency)
        // Clears these window flags so the dialog window can take focus and input.
        window?.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        )
        //布局延伸到状态栏，状态栏使用深色图标
        window?.decorView?.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        // Without this flag the statusBarColor set below would not be drawn.
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        //将状态栏改为透明
        window?.statusBarColor = resources.getColor(R.color.transparency)
        val select = window?.findViewById<TextView>(R.id.dialog_yinsi_selecttext)
        val tOk = window?.findViewById<TextView>(R.id.dialog_yinsi_ok)
        val tNoOk = window?.findViewById<TextView>(R.id.dialog_yinsi_nook)
        val statusHeight = window?.findViewById<View>(R.id.dialog_layout_status_height)
        val logo = window?.findViewById<ImageView>(R.id.dialog_yinsi_zhengce_logo)
        val bBg = window?.findViewById<RelativeLayout>(R.id.dialog_yinsi_zhengce_bg)

        val launchRes = DrawableRes.LAUNCH
        val logoRes = DrawableRes.LOGO2

        bBg?.background = ContextCompat.getDrawable(this, launchRes)
        logo!!.setImageDrawable(ContextCompat.getDrawable(this, logoRes))

        // The layout extends under the status bar, so this spacer is set to the bar's height to
        // push the content below it.
        statusHeight?.layoutParams?.height =
            CommonUtils.getStatusBarHeightFrom(this@StartPageActivity)
        // The span runs from index 0 to 6, which is all six characters of "《服务条款》". The privacy
        // span below uses the same range. A click opens LookTextActivity titled "用户协议".
        val spanTextClickUser = SpannableString("《服务条款》")
        val clickableSpanForUser = object : LinkSpan() {
            override fun onClick(view: View) {
                //跳转
                val agreementIntent = Intent(
                    this@StartPageActivity, LookTextActivity::class.java
                )
                agreementIntent.putExtra("title", "用户协议")
                startActivity(agreementIntent)
            }
        }
        spanTextClickUser.setSpan(
            clickableSpanForUser,
            0,
            6,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        //隐私政策
        val spanTextClickXieYi = SpannableString("《隐私政策》")
        val clickableSpanForXieYi = object : LinkSpan() {
            override fun onClick(view: View) {
                //跳转
                val privacyIntent = Intent(this@StartPageActivity, LookTextActivity::class.java)
                privacyIntent.putExtra("title", "隐私政策")
                startActivity(privacyIntent)
            }
        }
        spanTextClickXieYi.setSpan(
            clickableSpanForXieYi,
            0,
            6,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // The text is built in order: the notice paragraph with the app name, the terms link, "及",
        // the privacy link, then "）".
        select?.append("在您使用本软件前，请您认真阅读并了解相应的隐私服务协议，以了解我们的服务内容和您的相关个人信息的处理规则。我们将严格的按照隐私服务协议为您提供服务，保护您的个人信息。为了保证您可以正常使用本软件的各项基本工具，我们将根据您使用的不同功能，可能会分别向您申请所需权限。\n\n请您在使用" +
                resources.getString(R.string.title_name) + "前仔细阅读并同意")
        select?.append(spanTextClickUser)
        select?.append("及")
        select?.append(spanTextClickXieYi)
        select?.append("）")
        // Clickable spans only receive clicks when the TextView uses LinkMovementMethod.
        select?.setMovementMethod(LinkMovementMethod.getInstance())

        tOk?.setOnClickListener(View.OnClickListener {
            onAgreed()
        })
        // When the channel string equals "华为应用市场" or DeviceFlags.isFlagged() is true, "isAddCiShu"
        // is set to true. Once it is true it is left as is.
        if (App.getInstance().getUserIdOrDevice() == "华为应用市场" || DeviceFlags.isFlagged()) {
            if (!spUtils.getBoolean("isAddCiShu", false)) {
                spUtils.putBoolean("isAddCiShu", true)
            }
        }
        // Runs on every dismissal, whether by agreement or by exit, but the "isAdUp" flag limits
        // the "广告页" report to once per install.
        dialog?.setOnDismissListener(DialogInterface.OnDismissListener {
            if (!spUtils.getBoolean("isAdUp", false)) {
                spUtils.putBoolean("isAdUp", true)
                loadAdConfig("广告页")
            }
        })
        // Refusing only opens the confirmation dialog with type "1". The privacy dialog stays open
        // underneath it.
        tNoOk?.setOnClickListener(View.OnClickListener {
            showPermissionDialog("1")
        })
        // Reports "隐私政策页" the first time this dialog is ever shown, and "isYinSiUp" stops any
        // later report.
        if (!spUtils.getBoolean("isYinSiUp", false)) {
            spUtils.putBoolean("isYinSiUp", true)
            loadAdConfig("隐私政策页")

        }
    }

    /**
     * Without a network connection the whole block before the dismiss is skipped. Consent is still
     * recorded and initSdks still runs.
     */
    fun onAgreed() {
        if (CommonUtils.isNetworkConnected()) {
            //设置开启适配x5 的优化模式也就是优先使用x5 不使用系统webview
            val initSettings: MutableMap<String, Any> =
                HashMap()
            initSettings["use_speedy_classloader"] = true
            initSettings["use_dexloader_service"] = true
            a.I(
                initSettings
            )
            a.W(true)
            // Stores the boolean from a(b) as "isX5InItSuccess". b() only logs.
            val callback: a.f = object : a.f {
                override fun a(b: Boolean) {
                    LogUtil.log(
                        "isX5InItSuccess onViewInitFinished===" + b
                    )
                    spUtils.putBoolean("isX5InItSuccess", b)
                }

                override fun b() {
                    LogUtil.log("isX5InItSuccess onCoreInitFinished")
                }
            }
            a.Y(object : X5DownloadListener {
                override fun onDownloadProgress(i: Int) {
                    LogUtil.log(
                        "isX5InItSuccess onDownloadProgress==" + i
                    )
                }

                override fun onDownloadFinish(i: Int) {
                    LogUtil.log(
                        "isX5InItSuccess onDownloadFinish===" + i
                    )
                    // Only a finish code of exactly 100 records "isX5DownSuccess" as true. For
                    // example, 100 stores true, while 110 leaves the stored flag unchanged.
                    if (i == 100) {
                        spUtils.putBoolean("isX5DownSuccess", true)
                    }
                }

                // Records "isX5InstallSuccess" as true whatever code i carries.
                override fun onInstallFinish(i: Int) {
                    spUtils.putBoolean("isX5InstallSuccess", true)
                    LogUtil.log("isX5InItSuccess onInstallFinish==true")
                }
            })
            a.J(
                applicationContext,
                callback
            )
        }
        // Dismissing fires the privacy dialog's dismiss listener, which may send the one-time
        // "广告页" report.
        if (dialog != null) {
            dialog!!.dismiss()
        }
        // Set before initSdks, so the next launch goes straight to initSdks from onCreate.
        spUtils.putBoolean("isXieYi", true)
        initSdks()
    }

    /**
     * Type "2" swaps in the stronger warning text and the "直接退出" label. Any other type, such as
     * the "1" used by the refuse button, keeps the layout's own text.
     */
    fun showPermissionDialog(type: String) {
        if (dialog1 == null) {
            dialog1 = AlertDialog.Builder(this@StartPageActivity).create()
        }
        dialog1!!.show()
        dialog1!!.setCanceledOnTouchOutside(true)
        dialog1!!.setCancelable(true)
        val window = dialog1!!.window
        window?.setContentView(R.layout.dialog_hint2)
        window?.setBackgroundDrawableResource(R.color.transparency)
        window?.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
        val hint2Ok = window?.findViewById<TextView>(R.id.dialog_hint2_ok)
        val hint2No = window?.findViewById<TextView>(R.id.dialog_hint2_cancel)
        val title = window?.findViewById<TextView>(R.id.dialog_hint2_text)
        if (type == "2") {
            title?.text = "拒绝授权将不能正常使用本软件"
            hint2Ok?.text = "直接退出"
        }
        // Closes both dialogs and finishes the activity, which leaves the app without starting any
        // SDK.
        hint2Ok?.setOnClickListener(View.OnClickListener {
            dialog?.dismiss()
            dialog1?.dismiss()
            this@StartPageActivity.finish()
        })
        // Only this confirmation closes, so the user is back at the privacy dialog, which cannot
        // be cancelled.
        hint2No?.setOnClickListener(View.OnClickListener {
            dialog1?.dismiss()
        })
    }

    private var items: MutableList<Any> = ArrayList()

    private var countTime: Int = 4

    /**
     * Fire-and-forget report of a page type. onErrorReturn turns a network failure into an empty
     * BannerBean, so the stream ends normally, and the result is ignored.
     */
    fun loadAdConfig(type: String) {
        val userId = App.getInstance().getUserIdOrDevice()
        ApiClient.getApi().adConfig(userId, type)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { BannerBean() }
            .doOnNext { result: BaseSocketBean? -> }
            .doOnError { error: Throwable? -> }
            .subscribe()
    }

    /**
     * 调用广告视频开关接口。
     */
    fun requestVideoOpen() {
        // App.firstLaunch changes only for a successful reply. Any other reply, including the
        // empty bean returned on error, leaves it as it was.
        val userId = App.getInstance().getUserIdOrDevice()
        ApiClient.getApi().videoOpen(userId)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { VideoOpenBean() }
            .doOnNext { result: VideoOpenBean? ->
                if (result == null) {
                    return@doOnNext
                }
                // 解析响应码：code==1 且 data 非空 即视为成功
                if (result.code == 1 && result.data != null && result.data.size > 0) {
                    // 记录广告视频开关
                    App.firstLaunch =
                        (if (((result.data[0]) as VideoOpenBean.Data?)!!.is_ad == "1") true else false)
                }
            }
            .doOnError { error: Throwable? -> }
            .subscribe()
    }

    /**
     * 入口任务：处理冷启动 Intent
     */
    fun handleIncomingIntent() {
        // Each directory is built from the SAVE_PATH meta-data. For example, with SAVE_PATH "X"
        // the download directory is "<sd path>/X/down/". These are set on every call, before
        // routing.
        App.folderName = CommonUtils.getMetaData("SAVE_PATH")
        App.downDir = SdCardUtils.getSDCardPathByEnvironment() +
                "/" + App.folderName + "/down/"
        App.apkDir = SdCardUtils.getSDCardPathByEnvironment() +
                "/" + App.folderName + "/apk/"
        App.downZipDir = SdCardUtils.getSDCardPathByEnvironment() +
                "/" + App.folderName + "/down/zip/"
        App.ttfDir = SdCardUtils.getSDCardPathByEnvironment() +
                "/" + App.folderName + "/ttf/"
        App.imageCacheDir = SdCardUtils.getSDCardPathByEnvironment() +
                "/" + App.folderName + "/imagecache/"
        if (Intent.ACTION_VIEW == intent.action) {
            val path = intent.dataString
            val fileForLocal: String
            // The Uri is resolved three ways. API 29 and up reads a path from the Uri, API 24 to
            // 28 copies the content into the files directory, and older versions use a direct path
            // lookup.
            if (Build.VERSION.SDK_INT >= 29) {
                fileForLocal = CommonUtils.getFilePathFromUri(
                    this, Uri.parse(path)
                )
            } else {
                if (Build.VERSION.SDK_INT >= 24) {
                    fileForLocal = CommonUtils.copyUriToFilesDir(
                        this, Uri.parse(path)
                    )
                } else {
                    fileForLocal = CommonUtils.getPathFromUri(
                        this, Uri.parse(path)
                    )
                }
            }
            val fileExtension = CommonUtils.getFileExtension(fileForLocal)
            // The extension is uppercased and checked with contains, so "pdf", "Pdf" and "PDF" all
            // count as PDF.
            val suffix = fileExtension.uppercase(Locale.getDefault())
            if (suffix.contains("PDF")) {
                // Opening with an empty password checks whether the file needs one. An exception
                // whose message contains "password" leads to the password prompt. Any other
                // exception opens the main screen.
                try {
                    applyPdfPassword(fileForLocal, "")
                    openPreview(fileForLocal, "")
                } catch (e: Exception) {
                    if (e.message.toString().contains("password")) {
                        showPasswordDialog(fileForLocal)
                    } else {
                        openMainActivity(false, "", "")
                    }
                }
            } else {
                // Non-PDF files are routed by MIME type: "video" goes to compression, "zip" goes
                // to unzip, anything else, or no type, goes to preview.
                if (intent.type?.contains("video") == true) {
                    openVideoCompress(fileForLocal)
                } else if (intent.type?.contains("zip") == true) {
                    openUnzip(fileForLocal)
                } else {
                    openPreview(fileForLocal, "")
                }
            }
        } else if (Intent.ACTION_SEND == intent.action) {
            // The shared file comes from EXTRA_STREAM, which can be null when the sender attached
            // no stream.
            val fileUri: Uri? = intent.getParcelableExtra(Intent.EXTRA_STREAM)
            val path: String
            if (Build.VERSION.SDK_INT >= 29) {
                path = CommonUtils.getFilePathFromUri(this, fileUri)
            } else {
                if (Build.VERSION.SDK_INT >= 24) {
                    path = CommonUtils.copyUriToFilesDir(this, fileUri)
                } else {
                    path = CommonUtils.getPathFromUri(this, fileUri)
                }
            }
            // Routing waits 1000 ms on a Handler tied to the current thread's looper. It then uses
            // the same PDF-check and MIME rules as the VIEW branch.
            Handler().postDelayed({
                val fileExtension = CommonUtils.getFileExtension(path)
                val suffix = fileExtension.uppercase(Locale.getDefault())
                if (suffix.contains("PDF")) {
                    try {
                        applyPdfPassword(path, "")
                        openPreview(path, "")
                    } catch (e: Exception) {
                        if (e.message.toString().contains("password")) {
                            showPasswordDialog(path)
                        } else {
                            openMainActivity(false, "", "")
                        }
                    }
                } else {
                    if (intent.type?.contains("video") == true) {
                        openVideoCompress(path)
                    } else if (intent.type?.contains("zip") == true) {
                        openUnzip(path)
                    } else {
                        openPreview(path, "")
                    }
                }
            }, 1000)
        } else {
            // Any other action, such as a normal launcher start, goes straight to MainActivity
            // with no file.
            openMainActivity(false, "", "")
        }
    }

    /**
     * Steps run in a fixed order. It reads meta-data IDs, sets up analytics, web view, WeChat, QQ,
     * the HTTP cache manager, the tracker and the Rx error hook, then sets the user key, and
     * routes the intent last. Every call repeats all steps, including routing.
     */
    open fun initSdks() {
        if (canTiaoGuo) { return }
        requestVideoOpen() //请求是否开启广告开屏页视频
        val pm =
            packageManager
        val pkName =
            packageName
        // The package name read here is used for the log and for the QQ FileProvider authority
        // "<package>.fileprovider".
        val packageName = pm.getPackageInfo(pkName, 0).packageName
        LogUtil.log("包名====" + packageName + ".fileprovider")

        // Each ID comes from the manifest meta-data and is stored in DeviceFlags for later use.
        DeviceFlags.kaiPingId = CommonUtils.getMetaData("KAI_PING_ID")
        DeviceFlags.bannerId = CommonUtils.getMetaData("BANNER_ID")
        DeviceFlags.bannerTwo = CommonUtils.getMetaData("BANNER_TWO")
        DeviceFlags.chaPingId = CommonUtils.getMetaData("CHA_PING_ID")
        DeviceFlags.jiLiId = CommonUtils.getMetaData("JI_LI_ID")
        DeviceFlags.xinxiLiu = CommonUtils.getMetaData("XINXI_LIU")
        App.wxAppId = CommonUtils.getMetaData("WX_ID")
        App.qqAppId = CommonUtils.getMetaData("QQ_ID")

        //友盟注册
        UMConfigure.init(this, 1, null)
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        UMConfigure.setLogEnabled(true)

        //注册x5
        X5Initializer.init(this)

        //注册微信
        App.getInstance().setWxApi(WXAPIFactory.createWXAPI(this, null))
        // Two WeChat API objects are created and each is registered with its own app ID below.
        App.getInstance().setWxApiAlt(WXAPIFactory.createWXAPI(this, null))

        LogUtil.log("wxid==" + App.wxAppId)
        //将应用的appId注册到微信
        App.getInstance().getWxApi().registerApp(App.wxAppId)
        App.getInstance().getWxApiAlt().registerApp("YOUR_WX_APP_ID")

        // QQ is configured only when QQ is installed. Otherwise App keeps whatever config it
        // already had.
        if (CommonUtils.isQqInstalled(this)) {
            //注册qq,参数：appid和FileProvider所在的包名对应FileProvider所在目录
            App.getInstance().setConfig(
                AppConfig.fromProvider(
                    App.qqAppId,
                    applicationContext, packageName + ".fileprovider"
                )
            )
        }
        //初始化cackeManager
        App.getInstance().setCacheManager(
            CacheManager
                .Builder()
                .addInterceptor(NetworkInterceptor())
                .connectTimeout(20L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)
                .build()
        )
        // Registers this activity with the ActivityTracker singleton.
        ActivityTracker.getInstance()
            .register(this)
        val initSettings: MutableMap<String, Any> = HashMap() //设置开启适配x5 的优化模式也就是优先使用x5 不使用系统webview
        initSettings["use_speedy_classloader"] = true
        initSettings["use_dexloader_service"] = true
        a.I(
            initSettings
        )
        a.W(true)

        //敲蛋
        SmartRefreshLayout.setDefaultRefreshInitializer { context, layout -> layout.layout.tag = "close egg" }

        CommonUtils.getAppChannel()
        // Installs a global consumer that only logs any throwable it receives, with the prefix
        // "请求异常：".
        RxPlugins.setErrorConsumer(ResultConsumer { throwable ->
            LogUtil.log(
                "请求异常：" + throwable
            )
        })
        // The user key is fixed on the first run and reused afterwards. getDeviceId is tried
        // first, and if it returns empty, getPhoneImei is used instead. The result is stored under
        // "imei".
        val imei = spUtils.getString("imei")
        if (imei.isEmpty()) {
            var devId: String = CommonUtils.getDeviceId()
            if (devId.isEmpty()) {
                devId = CommonUtils.getPhoneImei()
            }
            spUtils.putString("imei", devId)
            App.getInstance().setUserKey(devId)
        } else {
            App.getInstance().setUserKey(spUtils.getString("imei"))
        }
        // Routing comes last so that every SDK and App field is ready before the target screen
        // starts.
        handleIncomingIntent()
    }

    // 显示密码输入框
    private fun showPasswordDialog(path: String) {
        // 密码弹窗
        if (passwordDialog == null) {
            // Reused across PDFs. The layout, listeners and dismiss handling are set again on each
            // call.
            passwordDialog = AlertDialog.Builder(this@StartPageActivity).create()
        }
        passwordDialog!!.show()
        passwordDialog!!.setCanceledOnTouchOutside(true)
        passwordDialog!!.setCancelable(true)
        val passwordWindow = passwordDialog!!.window
        passwordWindow!!.setContentView(R.layout.dialog_pwd_edit)
        passwordWindow.setBackgroundDrawableResource(R.color.transparency)
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the EditText inside the
        // custom layout.
        passwordWindow.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
        val passwordEditText = passwordWindow.findViewById<EditText>(R.id.dialog_pwd_edit_edit)
        val dialogImgBox = passwordWindow.findViewById<ImageView>(R.id.dialog_pwd_edit_image)
        val okBtn  = passwordWindow.findViewById<TextView>(R.id.dialog_pwd_edit_ok)
        val errorMsg = passwordWindow.findViewById<TextView>(R.id.dialog_pwd_edit_hint)
        val cancelBtn  = passwordWindow.findViewById<TextView>(R.id.dialog_pwd_edit_cancel)
        dialogImgBox.setOnClickListener {

            if (!hasHiddenPassword) {
                setPasswordToggleIcon(
                    R.drawable.open_eye,
                    HideReturnsTransformationMethod.getInstance(),
                    passwordEditText
                )
            } else {
                setPasswordToggleIcon(
                    R.drawable.close_eye,
                    PasswordTransformationMethod.getInstance(),
                    passwordEditText
                )
            }
            // Changing the transformation method can move the cursor, so it is put back at the end
            // of the text.
            passwordEditText.setSelection(passwordEditText.text.length)
            dialogImgBox.setImageDrawable(drawable)
            hasHiddenPassword = !hasHiddenPassword
        }
        // Cancel finishes the activity, so the shared file is not opened and the app closes from
        // this screen.
        cancelBtn.setOnClickListener {
            finish()
            passwordDialog?.dismiss()
        }
        // Frees the eye bitmap when the dialog closes. The image view is cleared so a recycled
        // bitmap is never drawn. The check on isRecycled stops the bitmap from being recycled
        // twice.
        passwordDialog?.setOnDismissListener {
            if (bmp != null && !bmp!!.isRecycled) {
                drawable?.callback = null
                bmp?.recycle()
                bmp = null
                dialogImgBox.setImageDrawable(null)
            }
        }
        // An empty entry only shows a toast. A password accepted by applyPdfPassword opens the
        // preview with that password. An exception whose message contains "password" reveals the
        // error hint. Any other exception does nothing visible.
        okBtn.setOnClickListener {
            if (passwordEditText.text.toString().isEmpty()) {
                ToastUtils.show("请输入密码!")
            } else {
                try {
                    applyPdfPassword(path, passwordEditText.text.toString())
                    openPreview(path, passwordEditText.text.toString())
                    passwordDialog?.dismiss()
                } catch (e: Exception) {
                    if (e.message.toString().contains("password")) {
                        errorMsg.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * requestWindowFeature must run before setContentView. Together with the fullscreen flag it
     * removes the title bar and the status bar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_start_page)

        //背景
        val image = findViewById<ImageView>(R.id.activity_start_page_image)
        image.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.LAUNCH))
        // Consent already given (isXieYi true) skips the dialog and starts the SDKs at once.
        if (spUtils.getBoolean("isXieYi",false)) {
            initSdks()
        } else {
            showPrivacyDialog()
        }

        // Only acts while the button reads exactly "跳过". It logs the "skip_page" event and runs
        // initSdks again.
        findViewById<TextView>(R.id.activity_start_page_in).setOnClickListener(View.OnClickListener {
            val click = findViewById<TextView>(R.id.activity_start_page_in)
            if (click.text!!.equals("跳过")) {
                MobclickAgent.onEvent(this@StartPageActivity, "skip_page")
                canTiaoGuo=false
                initSdks()
            }
        })
        // Runs after the consent branch, whichever way that branch went.
        StartupTasks.run()
    }

    /**
     * Opening the file with PdfReader is the check. An exception means it could not be opened with
     * these bytes, and on success the reader is closed at once. A null password passes null, while
     * "" passes an empty byte array.
     */
    private fun applyPdfPassword(dataPath: String,pwdStr: String?){
        // 打开 PDF 以校验密码，密码错误时抛出异常
        val bytes = if (pwdStr != null) pwdStr.toByteArray(Charsets.UTF_8) else null
        PdfReader(dataPath, bytes).close()
    }

    /**
     * Clears the half-size splash container and disposes the stored subscription before the
     * activity is destroyed.
     */
    override fun onDestroy() {
        findViewById<Banner>(R.id.activity_start_page_banner).B()
        findViewById<RelativeLayout>(R.id.splash_container_half_size).removeAllViews()
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        super.onDestroy()
    }

    /**
     * Re-routes the intent only when resumeStr is "2" and isFirst is false. With the starting
     * values "1" and true, nothing happens.
     */
    override fun onResume() {
        super.onResume()
        if (resumeStr == "2") {
            if (!isFirst) {
                handleIncomingIntent()
            }
        }
    }
    /**
     * Starts true and is read only by onResume.
     */
    private var isFirst = true
    /**
     * Starts as "1" and is read only by onResume.
     */
    private var resumeStr: String? = "1"

    /**
     * The empty override does not call super, so Back neither finishes the activity nor closes the
     * screen.
     */
    override fun onBackPressed() {
        // 屏蔽返回键
    }
}
