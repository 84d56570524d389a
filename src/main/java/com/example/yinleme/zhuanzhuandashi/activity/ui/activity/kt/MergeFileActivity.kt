/*
 * Lets the user pick an ordered set of Word, Excel or PPT files, reorder or remove them in a grid,
 * and have a remote server merge them into one file that is downloaded into App.downDir. The files
 * list is shared by the grid adapter and the upload chain, and its last entry is a placeholder
 * holding File(""), so real files sit at indices 0 to size-2. The convert button runs an
 * entitlement gate (checkFileCount, fetchUserInfo, checkVipLimit) that may reach
 * requestServiceAddress, which starts uploadNextFile; uploadNextFile calls itself once per file,
 * reusing one file_key and advancing uploadIndex. After the last upload, startRemoteMerge
 * registers the task and startPolling calls pollConvertStatus every five seconds until success
 * leads to downloadResult and DownloadCallback, or failure or timeout reports state "2". Request
 * subscriptions go into compositeDisposable and the polling subscription into disposable, and
 * onDestroy disposes both.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.content.ClipData
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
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
import com.example.yinleme.zhuanzhuandashi.adapter.PdfMergeAdapter
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import com.example.yinleme.zhuanzhuandashi.bean.CheckFileResultBean
import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.FileBean
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.example.yinleme.zhuanzhuandashi.bean.UpFilesBean
import com.example.yinleme.zhuanzhuandashi.widget.MyPopupWindow
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.lang.ref.WeakReference
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.ActivityPresenter
import unnamed.Analytics
import unnamed.ApiClient
import unnamed.CommonUtils
import unnamed.DateFormatUtils
import unnamed.DensityUtils
import unnamed.DeviceFlags
import unnamed.FileDownloader
import unnamed.FileSizeUtil
import unnamed.MainEvent
import unnamed.StatusBarHelper
import unnamed.ToastUtils
import unnamed.Observable
import unnamed.MainScheduler
import unnamed.IoScheduler
import unnamed.Disposable
import unnamed.DisposableBag
import unnamed.Observer
import okhttp3.RequestBody
import okhttp3.MultipartBody
import okhttp3.MediaType
import unnamed.EncryptUtils

@Suppress("NAME_SHADOWING", "KotlinConstantConditions")
class MergeFileActivity : BaseActivity<ActivityPresenter>(), PdfMergeAdapter.ItemClickListener {
    /**
     * 轮询计时对象
     */
    var disposable: Disposable? = null

    override fun createPresenter() = ActivityPresenter()

    /**
     * 上传的文件下标
     */
    var uploadIndex = 0
    /**
     * 转换类型
     */
    var mergeType = ""
    /**
     * Filled from the "title" intent extra in onCreate. getInputExtension, getOfficeTypeName and
     * the data_format part of each upload all branch on it, and only the three exact merge titles
     * match; any other title gives an empty extension, the type name "word" and no data_format
     * part.
     */
    var pageTitle = ""
    /**
     * 右上角弹框
     */
    private var popupWindow: MyPopupWindow? = null

    /**
     * JSON array of absolute path strings from the "path" extra, parsed once in onCreate into
     * FileBean entries ahead of the placeholder.
     */
    private var filePathsJson: String = ""

    /**
     * Created in onCreate and disposed in onDestroy. uploadNextFile, startRemoteMerge,
     * downloadResult, updateFileState and pollConvertStatus add to it with !!, so none of them may
     * run before onCreate has assigned it.
     */
    private var compositeDisposable: DisposableBag? = null

    /**
     * Builds the help popup shown from the query icon, 214 by 163 dp. Tapping its play row only
     * dismisses it.
     */
    fun initPopup() {
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(com.example.yinleme.ysds.R.layout.view_mergefile_pop, null)
        val api = view.findViewById<LinearLayout>(
            com.example.yinleme.ysds.R.id.view_mergefile_pop_play
        )
        popupWindow =
        MyPopupWindow(view, DensityUtils.dp2px(214F), DensityUtils.dp2px(163F)).apply {
            // A background drawable together with isOutsideTouchable lets a touch outside the
            // popup dismiss it; isFocusable also lets the back key close it.
            setBackgroundDrawable(resources.getDrawable(com.example.yinleme.ysds.R.drawable.btn_transparency_bg))
            isFocusable = true
            isOutsideTouchable = true
            setOnDismissListener {}
            // The listener reads the popupWindow property, not the apply receiver. The property is
            // assigned as soon as apply returns, and a click can only come after that, so the
            // dismiss finds the popup.
            api.setOnClickListener {
                popupWindow?.dismiss()
            }
        }

    }

    /**
     * 用户选择的文件集合
     */
    var files = mutableListOf<FileBean>()
    /**
     * Wraps the same files instance that this class mutates. Every insert, remove or swap on files
     * must be followed by a notify call, or the grid and the list disagree.
     */
    var adapter: PdfMergeAdapter? = null
    /**
     * 拖拽到顶部删除
     */
    var inDeleteZone = false

    /**
     * 是否拖拽中
     */
    var dragging = false

    /**
     * Picks the output extension from mergeType so the convert button can check whether the result
     * file already exists. For example, with "wordmerge" and the name "report", it checks
     * App.downDir + "report.docx". An unknown type gives "", so only the bare name is checked.
     */
    fun getOutputExtension() = when (mergeType) {
        "excelmerge" -> ".xlsx"
        "wordmerge" -> ".docx"
        "pptmerge" -> ".pptx"
        else -> ""
    }

    /**
     * Gives the extension that startRemoteMerge appends to the task file name. It is keyed on
     * pageTitle, not mergeType, so both values must agree for the names to line up.
     */
    fun getInputExtension() = when (pageTitle) {
        "Excel合并" -> ".xlsx"
        "PPT合并" -> ".pptx"
        "Word合并" -> ".docx"
        else -> ""
    }

    /**
     * The type name passed to PdfMergeAdapter when the grid is built. Any unrecognised title falls
     * back to "word".
     */
    fun getOfficeTypeName() = when (pageTitle) {
        "Excel合并" -> "xls"
        "PPT合并" -> "ppt"
        "Word合并" -> "doc"
        else -> "word"
    }

    /**
     * With mType "1" (from onCreate) a successful reply only refreshes App.loginType. With "2"
     * (from the convert button) it goes on with the gate: a token leads to fetchUserInfo, and a
     * guest is checked against the stored "youkecishu" counter. An error is turned into an empty
     * FileCountBean by FileCountErrorMapper, so doOnNext still runs and hides the loading dialog.
     */
    fun checkFileCount(mType: String) {
        val api = ApiClient.getApi().getFileCount(mApp.userKey, "0", "1","","0")
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn(FileCountErrorMapper)
            .doOnNext { res: FileCountBean? ->
                dismissLoadingDialog()
                if (res != null) {
                    if (res.code == 1) {
                        App.loginType = res.data
                        // Only the convert-button path goes past storing loginType. The call made
                        // from onCreate stops here.
                        if (mType == "2") {
                            if (mApp.token.isNotEmpty()) {
                                showLoadingDialog()
                                fetchUserInfo()
                            } else {
                                // A guest goes on only while the stored "youkecishu" value is
                                // below App.pageIndex and App.loginType is at most App.pageIndex -
                                // 1. Otherwise a VIP hint is logged and the VIP page opens.
                                if (prefs.getInt("youkecishu", 0) < App.pageIndex && App.loginType <= App.pageIndex - 1) {
                                    // When DeviceFlags.isPageLimited(this) is true, the guest
                                    // first sees a dialog that says only the first App.pageSize
                                    // pages will be converted. OpenVipClickListener opens the VIP
                                    // page, and RetryClickListener goes on with the upload.
                                    if (DeviceFlags.isPageLimited(this)) {
                                        showHintDialog(
                                            "非会员用户仅支持转换文档前" + App.pageSize + "页,<br />如需转换全部内容请开通会员。",
                                            OpenVipClickListener(this),
                                            RetryClickListener(this)
                                        )
                                    } else {
                                        showLoadingDialog()
                                        requestServiceAddress()
                                    }
                                } else {
                                    Analytics.getInstance().logVipHint(this, this.mergeType)
                                    openVipPage(this.mergeType)
                                }
                            }
                        }
                    } else if (mType == "2") {
                        ToastUtils.show("服务异常!")
                    }
                }
            }
            .doOnError {
                dismissLoadingDialog()
            }.subscribe()
    }

    /**
     * Used only from fetchUserInfo for VIP users whose App.vipLevel is not zero. The count in
     * res.data must be below App.vipLevel to go on; for example, with a limit of 5, a count of 4
     * proceeds and 5 shows the upgrade dialog. A reply code other than 1 shows its msg.
     */
    fun checkVipLimit() {
        val api = ApiClient.getApi().getFileCount( mApp.userKey,"0","0","1","1")
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn(FileCountFallbackMapper)
            .doOnNext { res ->
                dismissLoadingDialog()
                if (res != null) {
                    if (res.code == 1) {
                        if (res.data < App.vipLevel) {
                            showLoadingDialog()
                            requestServiceAddress()
                        } else {
                            showVipUpgradeDialog()
                        }
                    } else {
                        ToastUtils.show(res.msg)
                    }
                } else {
                    ToastUtils.show("服务异常!")
                }
            }
            .doOnError {
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }.subscribe()
    }

    /**
     * 获取用户信息
     */
    fun fetchUserInfo(){
        ApiClient.getApi().getUserInfo(mApp.token)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn(UnauthorizedErrorMapper)
            .doOnNext { res ->
                dismissLoadingDialog()
                if (res != null) {
                    if (res.code== 1) {
                        if(res.data!=null){
                            App.payStatus = res.data.isvip
                            App.vipStatus = res.data.vip_type
                            App.memberStatus = res.data.vip_times
                            App.expireStatus = res.data.free_times
                            App.getInstance().userType = res.data.user_id
                            App.userName = res.data.nickname
                            App.userAvatar = res.data.avatar
                            App.token = res.data.mobile
                            App.balance = res.data.have_singleday_package
                            prefs.putString("isVip", res.data.isvip)
                            if (res.data.isvip == "1") {
                                if (res.data.vip != null) App.productId = res.data.vip.name
                                if (res.data.vip != null) {
                                    if(res.data.vip.package_auth != null){
                                        // The package limits are copied only when the vip block
                                        // and its package_auth are both present. Otherwise the
                                        // values left from before stay in App.
                                        App.quota = res.data.vip.package_auth.file_maxsize.toInt()
                                        App.vipLevel =res.data.vip.package_auth.file_limit_num.toInt()
                                        App.haveWatermark =res.data.vip.package_auth.have_watermark.toInt()
                                        App.shareCount =res.data.vip.package_auth.table_merge.toInt()
                                        App.downloadCount =res.data.vip.package_auth.batch_process.toInt()
                                    }
                                }
                                if (res.data.vip != null && App.vipStatus == "1") {
                                    // exptime is in seconds, so it is multiplied by 1000 to get
                                    // the milliseconds that millis2String expects, then formatted
                                    // as yyyy-MM-dd in front of the expiry suffix.
                                    val dateFormat = SimpleDateFormat("yyyy-MM-dd")
                                    val date = DateFormatUtils.millis2String(res.data.vip.exptime.toLong() * 1000, dateFormat)
                                    App.userPhone = res.data.vip.exptime
                                    App.notMemberText = date + "到期"

                                } else {
                                    // A VIP without a vip block, or with a vip_type other than
                                    // "1", sees the remaining count from vip_times as HTML with
                                    // the number in red.
                                    App.notMemberText = "会员：<font color=\"#FB4F4B\">剩余" + App.memberStatus + "次</font>"
                                }
                               // A limit of 0 skips the per-limit count query; any other value is
                               // checked by checkVipLimit before uploading.
                               if(App.vipLevel==0){
                                    showLoadingDialog()
                                    requestServiceAddress()
                                }else{
                                    showLoadingDialog()
                                    checkVipLimit()
                                }
                            } else {
                                // A logged-in non-VIP goes on only while the stored "usercishu"
                                // value is below App.startCount and App.loginType is at most
                                // App.pageIndex - 1. Otherwise the VIP page opens.
                                if(prefs.getInt("usercishu", 0) < App.startCount && App.loginType <= App.pageIndex-1){
                                    showLoadingDialog()
                                    requestServiceAddress()
                                }else{
                                    openVipPage(mergeType)
                                }
                            }
                        }else{
                            ToastUtils.show("获取我的信息失败!")
                        }
                    }else if(res.code==401){

                        // On a 401 the token is not accepted, so the same guest counter rule as
                        // for users without a token decides.
                        if(prefs.getInt("youkecishu", 0) < App.pageIndex && App.loginType <= App.pageIndex-1){
                            showLoadingDialog()
                            requestServiceAddress()
                        }else{
                            Analytics.getInstance().logVipHint(this,mergeType)
                            openVipPage(mergeType)
                        }

                    }else{
                        ToastUtils.show(res.msg)
                    }
                } else {
                    ToastUtils.show("获取我的信息失败!")
                }
            }
            .doOnError {
                dismissLoadingDialog()
                ToastUtils.show("获取我的信息失败!")
            }.subscribe({ }, { })
    }
    /**
     * 服务器地址
     */
    fun requestServiceAddress() {
        // The conversion analytics event is logged on every call, including retries from
        // RetryClickListener. On a usable reply the loading dialog stays up, because the upload
        // chain hides it later.
        Analytics.getInstance().logConvert(this, mergeType)
        //请求服务器地址
        val api = ApiClient.getApi().getServiceAddress()
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn(ServiceAddressErrorMapper)
            .doOnNext { res ->
                if (res != null) {
                    if (res.code == 1) {
                        if (res.data != null) {
                            // An empty file_key tells uploadNextFile to create a new key for this
                            // merge job.
                            uploadNextFile(res,  "")
                        } else {
                            dismissLoadingDialog()
                            ToastUtils.show("获取转换地址失败!")
                        }
                    } else {
                        dismissLoadingDialog()
                        ToastUtils.show(res.msg)
                    }
                } else {
                    dismissLoadingDialog()
                    ToastUtils.show("服务异常!")
                }
            }
            .doOnError {
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }.subscribe()
        compositeDisposable?.add(api)
    }

    /**
     * 上传下一个文件
     */
    fun uploadNextFile(
        bean: ServiceAddressBean,
        file_key: String
    ) {
        // Builds a 20-digit random decimal string on every call. It is hashed only on the first
        // call, when file_key is empty.
        val random = SecureRandom()
        var salt = ""
        for (i in 0 until 20) {
            val randomNumber = random.nextInt(10)
            salt = salt + randomNumber
        }
        //创建请求体
        val upFilesRequest = MultipartBody.Builder().setType(MultipartBody.FORM)
        upFilesRequest.addFormDataPart("userid", mApp.userType)
        // The user's name from the EditText is sent as-is and also, cut at the first dot, as
        // output_filename; for example, "a.b" becomes "a".
        val fileName = findViewById<EditText>(R.id.activity_merge_file_name).text.toString()
        upFilesRequest.addFormDataPart("file_name", fileName)
        //创建文件
        if (DeviceFlags.isPageLimited( this) && App.payStatus == "0") {
            upFilesRequest.addFormDataPart("page_value", App.pageSize.toString())
        }
        if (fileName.contains(".")) {
            val subName = fileName.substring(0, fileName.indexOf("."))
            upFilesRequest.addFormDataPart("output_filename", subName)
        } else {
            upFilesRequest.addFormDataPart("output_filename", fileName)
        }
        upFilesRequest.addFormDataPart("AppSecret", bean.data.appSecret)
        upFilesRequest.addFormDataPart("serverid", bean.data.serverid)
        // Each request carries the password and file of the entry at uploadIndex, so uploads
        // follow the order the user arranged in the grid.
        upFilesRequest.addFormDataPart("password", (files[uploadIndex] as FileBean).pwd)
        upFilesRequest.addFormDataPart("merge_all", "1")
        // "n" is the number of real files, leaving out the placeholder; three chosen files give
        // size 4 and "3".
        upFilesRequest.addFormDataPart("n", (files.size - 1).toString())
        when (pageTitle) {
            "Excel合并" -> upFilesRequest.addFormDataPart("data_format", "xlsx")
            "PPT合并" -> upFilesRequest.addFormDataPart("data_format", "pptx")
            "Word合并" -> upFilesRequest.addFormDataPart("data_format", "docx")
        }
        // The first call creates the key, and each later call gets it passed back in, so every
        // part of one merge shares a single file_key.
        val key = file_key.ifEmpty {
            EncryptUtils.encryptMD5ToString(salt)
        }
        upFilesRequest.addFormDataPart("file_key", key)
        (files[uploadIndex] as FileBean).file?.let {
            val create = RequestBody.create(MediaType.parse("application/octet-stream"), it)
            upFilesRequest.addFormDataPart("file", it.name, create)
        }
        val requestBody = upFilesRequest.build()
        // The index is advanced before the request, so in the reply it counts files already sent.
        // With three files (size 4), the replies see 1 and 2 and go on, then see 3 and start the
        // merge. The placeholder at index 3 is never uploaded.
        uploadIndex++
        val api = ApiClient.getUploadApi().uploadFile(
            requestBody,
            bean.data.server + "/doc/merge",
            bean.data.referer
        )
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn(UpFilesErrorMapper)
            .doOnNext { res ->
                if (res != null) {
                    if (res.isSuccess) {
                        if ((uploadIndex < files.size - 1)) {
                            // 继续上传
                            uploadNextFile(
                                bean,
                                key
                            )
                        } else {
                            //开始转换
                            startRemoteMerge(res, bean.data.server)
                            //开始计时
                            startPolling(bean.data.server, res)

                        }
                    } else {
                        // A failed upload reports the server info, hides the dialog and stops the
                        // chain. uploadIndex is reset only when the convert button is pressed
                        // again.
                        val json = Gson().toJson(bean)
                        reportError(json, "上传文件错误==接口错误")
                        dismissLoadingDialog()
                        ToastUtils.show("文件上传失败!")
                    }
                } else {
                    val json = Gson().toJson(bean)
                    reportError(json, "上传文件错误==接口错误")
                    dismissLoadingDialog()
                    ToastUtils.show("服务异常!")
                }
            }
            .doOnError {
                val json = Gson().toJson(bean)
                reportError(json, "上传文件错误==${it}")
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }.subscribe()
        compositeDisposable!!.add(api)
    }

    /**
     * Turns any upload error into a default UpFilesBean, so the failure is handled by the doOnNext
     * branches.
     */
    private object UpFilesErrorMapper : (Throwable) -> UpFilesBean {
        override fun invoke(throwable: Throwable): UpFilesBean {
            return UpFilesBean()
        }
    }

    /**
     * 报错上报
     * @param data 错误内容
     * @param error 提示内容
     */
    fun reportError(
        data:
        String, error: String
    ) {
        // Each report sends the app version name and the device model with the payload and the
        // message. Its own result is only logged, through the handlers at the bottom of this
        // class.
        val nowData = AppUtils.getAppVersionName()
        ApiClient.getApi().reportError(nowData,Build.MODEL,data, error)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn(SocketBeanFallbackMapper)
            .doOnNext(NoOpBeanAction)
            .doOnError(NoOpErrorListener)
            .subscribe()
    }

    /**
     * 提交合并转换
     * @param bean 上传结果
     * @param server 转换服务器地址
     */
    fun startRemoteMerge(
        bean: UpFilesBean,
        server: String,
    ) {
        val text = findViewById<EditText>(R.id.activity_merge_file_name).text
        // The task name is cut at the first dot and given the input extension; for example,
        // "report.v2" on the Word page becomes "report.docx".
        val finalName = if (text.toString().contains(".")) {
            val subName = text.toString().substring(0, text.toString().indexOf("."))
            subName + getInputExtension()
        } else {
            text.toString() + getInputExtension()
        }

        // The last addTask argument is the app package name, even though the variable is called
        // nowData.
        val nowData = AppUtils.getAppPackageName()
        // The size sent is that of the first file only, read from files[0], which needs at least
        // one real file with a non-null file.
        val api = ApiClient.getApi().addTask(
            bean.file_key,
            finalName,
            server,
            bean.handle_type,
            FileSizeUtil.getFileSize((files[0] as FileBean).file!!.absolutePath).toString(),
            mApp.userIdOrDevice,
            mApp.userKey,
            CommonUtils.getDeviceModel(),
            nowData
        )
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn(SocketBeanErrorMapper)
            .doOnNext(SocketBeanNoOpListener)
            .doOnError(NoOpErrorHandler)
            .subscribe()
        compositeDisposable!!.add(api)
    }

    /**
     * 下载结果
     * @param fileKey 文件的key
     */
    fun downloadResult(fileKey: String) {
        // Once the server gives a download link, the file is saved under App.downDir with the name
        // taken from the URL, and DownloadCallback finishes the job. Every failure branch reports
        // the error, marks the file state "2", hides the dialog and shows a toast.
        val api = ApiClient.getApi().getDownloadInfo(fileKey)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn(DownFileErrorMapper)
            .doOnNext { res ->
                if (res != null) {
                    if (res.data != null) {
                        if (res.data.fileurl.isNotEmpty()) {
                            FileDownloader.getInstance().setTask(
                                App.downDir + CommonUtils.getFileName(
                                    res.data.fileurl
                                ), res.data.fileurl
                            )
                            // The callback holds the activity weakly, so a download that outlives
                            // the screen does not keep it alive.
                            FileDownloader.getInstance().start(DownloadCallback(this,res))
                        } else {
                            val json = Gson().toJson(res)
                            reportError(json, "获取下载地址错误==链接为空")
                            updateFileState("2",res.data.file_key)
                            dismissLoadingDialog()
                            ToastUtils.show("下载失败!")
                        }
                    } else {
                        val json = Gson().toJson(res)
                        reportError(json, "获取下载地址错误==数据为空")
                        updateFileState("2",fileKey)
                        dismissLoadingDialog()
                        ToastUtils.show("服务异常!")
                    }
                } else {
                    val json = Gson().toJson(res)
                    reportError(json, "获取下载地址错误==数据为空")
                    updateFileState("2",fileKey)
                    dismissLoadingDialog()
                    ToastUtils.show("服务异常!")
                }
            }
            .doOnError { e ->
                reportError(fileKey, "获取下载地址错误==${e}")
                updateFileState("2",fileKey)
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }.subscribe()
        compositeDisposable!!.add(api)
    }

    /**
     * Callers pass "2" on every failure: upload, conversion, timeout, link lookup or download.
     * The "1" after a successful download goes through sendFileState.
     */
    fun updateFileState(state: String,fileKey: String){
        // The subscription is tracked in compositeDisposable, so onDestroy cancels a "2" report
        // that has not finished yet.
        compositeDisposable!!.add(sendFileState(state, fileKey))
    }

    /** Reports the file's state; the caller decides whether closing the screen cancels it. */
    fun sendFileState(state: String, fileKey: String): Disposable =
        ApiClient.getApi().updateFileState(fileKey,state)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn(SocketBeanRecoveryMapper)
            .doOnNext(SocketBeanSinkHandler)
            .doOnError(NoOpErrorSink)
            .subscribe()

    /**
     * 开始轮询转换状态
     */
    fun startPolling(server: String, bean: UpFilesBean) {
        // The interval emits 0, 1, 2, … every five seconds, starting five seconds after
        // subscription. Ticks 0 to 119 each send one status query, so the timeout branch runs at
        // tick 120, about ten minutes in. Replies are not awaited, so queries can overlap.
        Observable.interval(5, TimeUnit.SECONDS)
            .observeOn(MainScheduler.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    // The polling subscription is kept in the disposable field, not in
                    // compositeDisposable, so the status checks and onDestroy can stop it.
                    disposable = d
                }

                override fun onNext(msec: Long) {
                    // 轮询超过120次视为超时
                    if (msec >= 120) {
                        if (disposable != null && disposable?.isDisposed == false) {
                            disposable?.dispose()
                        }
                        ToastUtils.show("转换失败!")
                        dismissLoadingDialog()
                        // Marks the file as failed on the server, the same way a failed conversion
                        // reply does.
                        updateFileState("2",bean.file_key)
                        //异步事件
                        Analytics.getInstance().logConvertFailureTimeout(this@MergeFileActivity,mergeType)
                        val json = Gson().toJson(bean)
                        reportError(json, "转换文件错误==超时")
                        return
                    } else {
                        // Each tick sends one query; the result decides whether the interval is
                        // disposed.
                        pollConvertStatus(server, bean)
                    }
                }

                override fun onError(e: Throwable) {}

                override fun onComplete() {}
            })
    }


    /**
     * 检查转换状态
     */
    fun pollConvertStatus(server: String, bean: UpFilesBean) {
      // The first element of data carries the state. "2" means the conversion failed and "3" means
      // it is done; any other state, or a reply that is not successful, leaves the interval
      // running for the next tick.
      val api =  ApiClient.getApi().checkFileResult(server+"/pollings",bean.file_key,bean.handle_type)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn(CheckFileErrorMapper)
            .doOnNext { result: CheckFileResultBean? ->
                if (result != null) {
                    if (result.isSuccess) {
                        if ((result.data[0] as CheckFileResultBean.Data).state == "2") {
                            dismissLoadingDialog()
                            if (disposable != null) {
                                if (!disposable!!.isDisposed) {
                                    disposable!!.dispose()
                                }
                            }
                            //异步事件
                            Analytics.getInstance().logConvertFailure(this,mergeType)
                            updateFileState("2",bean.file_key)
                            ToastUtils.show("转换失败!")

                            val json = Gson().toJson(result)
                            reportError(json, "转换文件错误==转换失败")
                        } else if ((result.data[0] as CheckFileResultBean.Data).state == "3") {
                            if (disposable != null) {
                                if (!disposable!!.isDisposed) {
                                    disposable!!.dispose()
                                }
                            }
                            // Polling is disposed first, so a later tick cannot start a second
                            // download of the same file_key.
                            downloadResult(bean.file_key)

                        }
                    }
                }
            }
            .doOnError (NoOpErrorAction) .subscribe()
        compositeDisposable!!.add(api)
    }

    /**
     * 当前拖动的条目视图
     */
    lateinit var nowView: View

    /**
     * 正在移除的对象
     */
    private var removing = false

    /**
     * 拖动结束位置
     */
    var dragTo = 0

    /**
     * 拖动开始位置
     */
    var dragFrom = 0

    /**
     * Sets up the screen: reads the intent, builds the file list with its trailing placeholder,
     * sets up the grid with long-press reordering, turns the convert button into a drop target for
     * deleting files, and wires the entitlement gate to the button.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.example.yinleme.ysds.R.layout.activity_merge_file)
        StatusBarHelper.setTransparent(this)
        //处理状态栏
        val layoutStatusHeight = findViewById<View>(R.id.layout_status_height)
        // Sizes the spacer view to the status bar height, because the status bar is made
        // transparent just above.
        layoutStatusHeight.layoutParams.height = CommonUtils.getStatusBarHeightFrom(this)
        // The string templates turn a missing extra into the text "null" instead of a Kotlin null.
        mergeType = "${intent.getStringExtra("type")}"
        pageTitle = "${intent.getStringExtra("title")}"
        filePathsJson = "${intent.getStringExtra("path")}"
        findViewById<TextView>(R.id.activity_merge_file_title).text = pageTitle
        findViewById<ImageView>(R.id.activity_merge_file_back).setOnClickListener {
            finish()
        }
        // Created before any request can start; the checkFileCount("1") call below does not add
        // its subscription to it.
        compositeDisposable = DisposableBag()
        // 선택된 파일 데이터를 넣어준다.
        val listType = object : TypeToken<MutableList<String>>() {}.type
        val filePaths = Gson().fromJson<MutableList<String>>(filePathsJson, listType)
        for (filePath in filePaths) {
            files.add(
                FileBean().apply {
                    file = File(filePath)
                    pwd = ""
                }
            )
        }

//        마지막 항목은 추가 버튼문서
        files.add(
            FileBean().apply {
                // The placeholder must stay last. onActivityResult removes and re-adds it around
                // new files, the upload chain stops before it, and the convert button's size > 2
                // check counts it.
                file = File("")
            }
        )
        initPopup()
        // Three columns; the drag code below moves items in any of the four directions across this
        // grid.
        val layoutManager = GridLayoutManager(this, 3)
        val recyclerView = findViewById<RecyclerView>(R.id.activity_merge_file_rv)
        recyclerView.layoutManager = layoutManager
        val newAdapter = PdfMergeAdapter(this, files, getOfficeTypeName())
            .apply { setItemClickListener(this@MergeFileActivity) }
        adapter = newAdapter
        recyclerView.adapter = newAdapter
        // 添加分隔符
        recyclerView.addItemDecoration(RecycleGridDivider(DensityUtils.dp2px(10F)))

        (recyclerView.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun getAnimationDuration(
                recyclerView: RecyclerView,
                animationType: Int,
                animateDx: Float,
                animateDy: Float
            ): Long {
                return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy)
            }

            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // ViewHolder2 items cannot be dragged, and nothing can be dragged with fewer than
                // two real files; with size 2 there is one file plus the placeholder and nothing
                // to reorder.
                return if (viewHolder !is PdfMergeAdapter.ViewHolder2 && files.size >= 3) {
                    makeMovementFlags(dragFlags, 0)
                } else {
                    0
                }
            }

            // Declared after getMovementFlags uses it, but it is set when this callback object is
            // built, before ItemTouchHelper calls any method.
            val dragFlags =
                ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT

            // Moves the item by swapping with each neighbour in turn, so the items in between
            // shift by one. For example, from 0 to 2 on [a,b,c,+] it swaps (0,1) then (1,2),
            // giving [b,c,a,+]. A target of the add view type is skipped so the placeholder stays
            // last.
            override fun onMove(
                recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                val fromPosition = viewHolder.adapterPosition
                dragFrom = fromPosition
                val toPosition = target.adapterPosition
                dragTo = toPosition
                if (target.itemViewType != ImageToPdfAdapter.addViewType) {
                    if (fromPosition < toPosition) {
                        for (i in fromPosition until toPosition) {
                            Collections.swap(files, i, i + 1)
                        }
                    } else {
                        var i = fromPosition
                        while (i > toPosition) {
                            Collections.swap(files, i, i - 1)
                            i--
                        }
                    }
                    adapter?.notifyItemMoved(fromPosition, toPosition)
                }
                return true
            }

            override fun onChildDraw(
                c: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean
            ) {
                // Works out when a drag has gone far enough to change from reordering inside the
                // grid into a system drag that the convert button can receive as a drop.
                val recyclerViewHeight = recyclerView.height
                val editTextHeight = findViewById<EditText>(R.id.activity_merge_file_name).height
                val convertHeight = formatValue(24)
                val checkHeight =
                    recyclerViewHeight + editTextHeight + convertHeight - nowView.bottom
                val data2 = ClipData.newPlainText("", "")
                // Once the item's downward offset reaches the space below it in the RecyclerView
                // (for example, height 900 and item bottom 300 needs dY ≥ 600), a system drag
                // starts with the item view as localState. The dragging flag makes this happen
                // once per drag.
                if (dY >= recyclerView.height - nowView.bottom && !dragging) {
                    dragging = true
                    nowView.visibility = View.GONE
                    // startDragAndDrop exists from API 24; older devices use startDrag with the
                    // same arguments.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        nowView.startDragAndDrop(
                            data2,
                            View.DragShadowBuilder(nowView),
                            nowView,
                            View.DRAG_FLAG_OPAQUE
                        )
                    } else {
                        nowView.startDrag(
                            data2,
                            View.DragShadowBuilder(nowView),
                            nowView,
                            View.DRAG_FLAG_OPAQUE
                        )
                    }
                }
                // The first positive offset below checkHeight switches the button into its delete
                // look. inDeleteZone keeps it from being set again until clearView resets it.
                if (dY >= checkHeight || inDeleteZone || dY <= 0) {

                } else {
                    inDeleteZone = true
                    val convertView = findViewById<TextView>(R.id.activity_merge_file_start_zhuanhuan)
                    convertView.text = "拖动到此处删除"
                    convertView.background = ContextCompat.getDrawable(
                        this@MergeFileActivity,
                        com.example.yinleme.ysds.R.drawable.btn_ff5563_bg_5
                    )
                }
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            }

            override fun onSelectedChanged(
                viewHolder: RecyclerView.ViewHolder?,
                actionState: Int
            ) {
                if (ItemTouchHelper.ACTION_STATE_DRAG == actionState) {
                    // The dragged item view is stored here before onChildDraw runs. The lateinit
                    // nowView must be set before onChildDraw reads it.
                    nowView = viewHolder!!.itemView
                }
                super.onSelectedChanged(viewHolder, actionState)
            }

            // Swipe flags are always 0 in getMovementFlags, so nothing reaches this method.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

            override fun isLongPressDragEnabled(): Boolean {
                return true
            }

            // When the drag stayed inside the grid, the whole adapter is refreshed and the button
            // goes back to its normal look. A drag that became a system drag is instead reset by
            // ACTION_DRAG_ENDED.
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                inDeleteZone = false
                if (!dragging) {
                    val rv = findViewById<RecyclerView>(R.id.activity_merge_file_rv)
                    // RecyclerView rejects adapter notifications made while it is computing a
                    // layout, so the refresh is posted to run afterwards.
                    if (rv.isComputingLayout) {
                        rv.post(AdapterRefreshRunnable(this@MergeFileActivity))
                    } else {
                        adapter?.notifyDataSetChanged()
                    }
                    val convertButton = findViewById<TextView>(R.id.activity_merge_file_start_zhuanhuan)
                    convertButton.background = ContextCompat.getDrawable(
                        this@MergeFileActivity,
                        com.example.yinleme.ysds.R.drawable.btn_3c76f8_bg_5
                    )
                    convertButton.text = "开始转换"
                }
            }
        }).attachToRecyclerView(recyclerView)
        val convertView = findViewById<TextView>(R.id.activity_merge_file_start_zhuanhuan)
        // 开始转换
        convertView.setOnClickListener {
            // The list must hold at least two real files plus the placeholder.
            if (files.size > 2) {
                if (findViewById<EditText>(R.id.activity_merge_file_name).text.toString()
                        .isEmpty()
                ) {
                    ToastUtils.show("请填写文件名!")
                } else if (File(App.downDir + findViewById<EditText>(R.id.activity_merge_file_name).text + getOutputExtension()).exists()) {
                    ToastUtils.show("自定义文件名已存在请修改!")
                } else {
                    // Reset here so a new attempt uploads from the first file, even after an
                    // earlier chain stopped partway.
                    uploadIndex = 0
                    // The gate runs in this order: a fresh count check for loginType 0 when
                    // DeviceFlags.isCountCheckEnabled() is true, then fetchUserInfo for a
                    // logged-in user, then the guest counter rule.
                    if (App.loginType == 0 && DeviceFlags.isCountCheckEnabled()) {
                        showLoadingDialog()
                        checkFileCount("2")
                    } else {
                        if (mApp.token.isNotEmpty()) {
                            showLoadingDialog()
                            fetchUserInfo()
                        } else {
                            if (prefs.getInt("youkecishu", 0) < App.pageIndex && App.loginType <= App.pageIndex - 1) {
                                showLoadingDialog()
                                requestServiceAddress()
                            } else {
                                Analytics.getInstance().logVipHint(this, mergeType)
                                openVipPage(mergeType)
                            }
                        }
                    }


                }
            } else {
                ToastUtils.show("请添加至少两个文件!")
            }
        }
        //异步事件
        Analytics.getInstance().logFileDetails(this,mergeType)
        if (App.loginType == 0 && DeviceFlags.isCountCheckEnabled()) {
            // On opening, the count check only refreshes App.loginType and does not start any
            // upload.
            checkFileCount("1")
        }
        // 设置拖拽监听器
        convertView.setOnDragListener { v, event ->
            println("v = [" + v + "], event = [" + event + "]")
            // Returning true for every event, ACTION_DRAG_STARTED included, keeps the button
            // receiving the rest of the drag. DROP sets removing so ENDED does not refresh the
            // adapter a second time.
            when (event.action) {
                DragEvent.ACTION_DRAG_ENTERED -> convertView.text = "松手即可删除"

                DragEvent.ACTION_DRAG_EXITED -> {
                    convertView.text = "拖动到此处删除"
                    convertView.background = ContextCompat.getDrawable(
                        this@MergeFileActivity,
                        com.example.yinleme.ysds.R.drawable.btn_ff5563_bg_5
                    )
                }

                DragEvent.ACTION_DRAG_ENDED -> {
                    dragging = false
                    if (!removing) {
                        adapter?.notifyDataSetChanged()
                    } else {
                        removing = false
                    }
                    (event.localState as RelativeLayout).visibility = View.VISIBLE
                    convertView.text = "开始转换"
                    convertView.background = ContextCompat.getDrawable(
                        this@MergeFileActivity,
                        com.example.yinleme.ysds.R.drawable.btn_3c76f8_bg_5
                    )
                }

                DragEvent.ACTION_DRAG_STARTED -> {
                    convertView.text = "拖动到此处删除"
                    convertView.background = ContextCompat.getDrawable(
                        this@MergeFileActivity,
                        com.example.yinleme.ysds.R.drawable.btn_ff5563_bg_5
                    )
                }

                DragEvent.ACTION_DROP -> {
                    removing = true
                    // 获取拖拽事件中的项目
                    val draggedView = event.getLocalState() as RelativeLayout
                    // Removes the list entry equal to the tag stored on the dragged view, so the
                    // adapter must tag each item view with its FileBean.
                    files.remove(draggedView.tag)
                    adapter?.notifyDataSetChanged()
                }
            }
            true
        }
        findViewById<ImageView>(R.id.activity_merge_file_query).setOnClickListener {
            // Drops the popup 202 dp to the left of the icon and 10 dp below it.
            popupWindow?.showAsDropDown(
                findViewById<ImageView>(R.id.activity_merge_file_query),
                -DensityUtils.dp2px(202F),
                DensityUtils.dp2px(10F)
            )
        }
    }

    /**
     * mainEvent
     *
     * @param mainEvent 条目点击事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(mainEvent: MainEvent) {
        // 点击添加按钮
        if (mainEvent.position == -1) {
            // Position -1 is the add button. FileListActivity is opened in merge mode, and its
            // reply comes back through onActivityResult with request code 10024.
            val intent = Intent(this, FileListActivity::class.java).apply {
                putExtra("type", mergeType)
                putExtra("title", pageTitle)
                putExtra("isFileMerge", true)
            }
            startActivityForResult(intent, 10024)
        } else {
            // 点击删除按钮
            if (files.size > mainEvent.position) {
                // The bounds check skips stale positions that are already past the end of the
                // list.
                files.removeAt(mainEvent.position)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onItemClick(bean: FileBean) {

    }

    /**
     * Adds newly chosen files in front of the placeholder. All files from one pick get the single
     * "pwd" extra as their password.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 10024) {
            // 选择结果
            val listType = object : TypeToken<MutableList<String>>() {}.type
            val filePaths =
                Gson().fromJson<MutableList<String>>(data?.getStringExtra("path"), listType)
            // The placeholder is removed first and added back after the new paths, so it stays the
            // last entry.
            files.removeAt(files.size - 1)
            for (filePath in filePaths) {
                files.add(FileBean().apply {
                    file = File(filePath)
                    pwd = data?.getStringExtra("pwd")
                })
            }
            files.add(FileBean().apply { file = File("") })
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * The polling subscription sits outside compositeDisposable, so it is disposed on its own
     * here, and any download that is still running is cancelled.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null && !disposable!!.isDisposed) {
            disposable?.dispose()
        }
        compositeDisposable!!.dispose()
        // 取消下载
        FileDownloader.getInstance().cancel()
    }

    /**
     * Any fetchUserInfo error is passed on as an empty MyBean, which doOnNext then handles by its
     * default code.
     */
    private object UnauthorizedErrorMapper : (Throwable) -> MyBean {
        override fun invoke(it: Throwable): MyBean {
            return MyBean()
        }
    }

    /**
     * 获取文件数量局部映射器
     */
    private object FileCountErrorMapper : (Throwable) -> FileCountBean {

        /**
         * Used by checkFileCount, so an error still reaches doOnNext, which hides the loading
         * dialog.
         */
        override fun invoke(it: Throwable): FileCountBean {
            return FileCountBean()
        }
    }

    /**
     * 获取文件数量局部映射器
     */
    private object FileCountFallbackMapper : (Throwable) -> FileCountBean {

        /**
         * Used by checkVipLimit; the empty bean is handled by the same branches as a server reply.
         */
        override fun invoke(it: Throwable): FileCountBean {
            return FileCountBean()
        }
    }

    /**
     * Used by requestServiceAddress, so an error leads to one of its failure toasts.
     */
    private object ServiceAddressErrorMapper : (Throwable) -> ServiceAddressBean {

        override fun invoke(it: Throwable): ServiceAddressBean {
            return ServiceAddressBean()
        }
    }

    /**
     * Used by sendFileState, so a failed state report is passed on as an empty bean.
     */
    object SocketBeanRecoveryMapper : (Throwable) -> BaseSocketBean {
        override fun invoke(it: Throwable): BaseSocketBean = BaseSocketBean()
    }

    /**
     * Success handler for sendFileState; it only logs.
     */
    object SocketBeanSinkHandler : (BaseSocketBean?) -> Unit {
        override fun invoke(bean: BaseSocketBean?) {
            bean?.let {
                Log.d("Socket", "客户端发送socket成功")
            }
        }
    }

    /**
     * Error handler for sendFileState; it only logs.
     */
    object NoOpErrorSink : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            Log.e("Socket", "客户端发送socket失败$throwable")
        }
    }


    /**
     * Used by downloadResult; its data field then decides which failure branch runs.
     */
    private object DownFileErrorMapper : (Throwable) -> DownFileInForBean {

        override fun invoke(it: Throwable): DownFileInForBean {
            return DownFileInForBean()
        }
    }

    /**
     * Used by pollConvertStatus; the empty result is acted on only when its isSuccess is true.
     */
    object CheckFileErrorMapper : (Throwable) -> CheckFileResultBean {
        override fun invoke(it: Throwable): CheckFileResultBean = CheckFileResultBean()
    }

    /**
     * Logs a failed status query; polling goes on through the interval.
     */
    object NoOpErrorAction : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            Log.e("Polling", "查询转换状态失败$throwable")
        }
    }

    /**
     * Used by startRemoteMerge, so an addTask error is passed on as an empty bean.
     */
    object SocketBeanErrorMapper : (Throwable) -> BaseSocketBean {
        override fun invoke(it: Throwable): BaseSocketBean = BaseSocketBean()
    }

    /**
     * Success handler for startRemoteMerge; it only logs, and the merge outcome is learned by
     * polling.
     */
    object SocketBeanNoOpListener : (BaseSocketBean?) -> Unit {
        override fun invoke(bean: BaseSocketBean?) {
            bean?.let {
                Log.d("Socket", "客户端发送socket成功")
            }
        }
    }

    /**
     * Error handler for startRemoteMerge; it only logs.
     */
    object NoOpErrorHandler : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            Log.e("Socket", "客户端发送socket失败$throwable")
        }
    }

    /**
     * Used by reportError so that a failed report ends quietly.
     */
    object SocketBeanFallbackMapper : (Throwable) -> BaseSocketBean {
        override fun invoke(it: Throwable): BaseSocketBean = BaseSocketBean()
    }

    /**
     * Success handler for reportError; it only logs.
     */
    object NoOpBeanAction : (BaseSocketBean?) -> Unit {
        override fun invoke(bean: BaseSocketBean?) {
            bean?.let {
                Log.d("Socket", "自定义错误上报接口上报成功")
            }
        }
    }

    /**
     * A failed report is only logged, so reporting does not trigger further reports.
     */
    object NoOpErrorListener : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            Log.d("Socket", "自定义错误上报接口上报失败$throwable")
        }
    }

    /**
     * Positive action of the page-limit dialog in checkFileCount: opens the VIP page for the
     * current mergeType.
     */
    class OpenVipClickListener(private val activity: MergeFileActivity) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            activity.openVipPage(activity.mergeType)
        }
    }

    /**
     * Second action of that dialog: goes on with the merge; uploadNextFile then adds the
     * page_value limit.
     */
    class RetryClickListener(private val activity: MergeFileActivity) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            activity.showLoadingDialog()
            activity.requestServiceAddress()
        }
    }

    class DownloadCallback(
        activity: MergeFileActivity,
        private val res: DownFileInForBean
    ) : FileDownloader.Callback {
        /**
         * Each callback returns early once the activity has been collected, and it switches to the
         * UI thread before touching views.
         */
        private val activityRef = WeakReference(activity)

        override fun onProgress(downloadSize: Long, totalSize: Long, percentage: Float) {
            val activity = activityRef.get() ?: return
            activity.runOnUiThread {
                Log.e("DownloadCallback onProgress==", "$downloadSize")
            }
        }

        override fun onSuccess(path: String?) {
            val activity = activityRef.get() ?: return
            activity.runOnUiThread {
                activity.dismissLoadingDialog()
                ToastUtils.show("文件下载成功!")
                // Reports state "1" for the merged file's key.
                activity.sendFileState("1", res.data.file_key)
                // The "1" report stays out of compositeDisposable, so closing the screen does not
                // cancel it.
                activity.finish()
            }
        }

        /**
         * A failed download marks the key as state "2" through the tracked updateFileState and
         * logs a conversion failure.
         */
        override fun onFailed(e: Throwable?, errorMsg: String) {
            val activity = activityRef.get() ?: return
            activity.runOnUiThread {
                activity.dismissLoadingDialog()
                ToastUtils.show("文件下载失败:$errorMsg!")
                activity.updateFileState("2",res.data.file_key)
                //异步事件
                Analytics.getInstance().logConvertFailure(activity,activity.mergeType)
            }
        }
    }

    /**
     * Posted by clearView when the RecyclerView is mid-layout; it holds the activity until the
     * posted run finishes.
     */
    class AdapterRefreshRunnable(private val activity: MergeFileActivity) : Runnable {
        override fun run() {
            activity.adapter?.notifyDataSetChanged()
        }
    }
}
