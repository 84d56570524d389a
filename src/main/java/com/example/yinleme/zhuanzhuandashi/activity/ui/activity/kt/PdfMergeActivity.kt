/*
 * Lets the user collect several PDF files in a three-column grid, then sends them one at a time to
 * a conversion server that merges them, polls for the result and downloads the merged PDF. A tap
 * on the start button runs an entitlement check (checkQuota or fetchUserInfo, then checkFileLimit
 * for members), then requestServiceAddress, then uploadFiles, which calls itself once per file
 * using the shared uploadIndex. After the last upload, submitMerge registers the task and
 * startConvertTimer polls through pollConvertResult until downloadMergedFile opens the success
 * screen. onCreate and onActivityResult keep a placeholder entry with an empty file at the end of
 * fileList, so the real file count is fileList.size - 1. Network subscriptions are gathered in
 * compositeDisposable, and the polling timer is held in disposable; onDestroy releases both.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import unnamed.Observable
import unnamed.MainScheduler
import unnamed.IoScheduler
import unnamed.Disposable
import unnamed.DisposableBag
import unnamed.Observer
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager

import com.blankj.utilcode.util.AppUtils
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.App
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

import java.io.File
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_pdf_merge.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import okhttp3.RequestBody
import okhttp3.MultipartBody
import okhttp3.MediaType
import unnamed.Analytics
import unnamed.ActivityPresenter
import unnamed.ApiClient
import unnamed.CommonUtils
import unnamed.DateFormatUtils
import unnamed.DensityUtils
import unnamed.DeviceFlags
import unnamed.FileDownloader
import unnamed.EncryptUtils
import unnamed.FileSizeUtil
import unnamed.MainEvent
import unnamed.StatusBarHelper
import unnamed.ToastUtils

/**
 * File: PdfMergeActivity.kt
 * Description: PDF合并
 */
class PdfMergeActivity : BaseActivity<ActivityPresenter>(), PdfMergeAdapter.ItemClickListener {
    /**
     * Holds the subscription of the 5-second polling timer from startConvertTimer.
     * pollConvertResult checks it to tell whether polling has stopped, and it is disposed on
     * conversion success, failure, timeout and in onDestroy.
     */
    var disposable: Disposable? = null
    /**
     * Index into fileList of the next file to upload. onStartClick resets it to 0, and uploadFiles
     * advances it once per request it builds.
     */
    var uploadIndex = 0
    /**
     * Tag passed to analytics, to the VIP page and as the "type" extra for the file picker and the
     * success screen.
     */
    val mergeType = "pdfmerge"
    var popupWindow: MyPopupWindow? = null
    var filePath = ""
    /**
     * file_key from the last upload response, sent by reportConvertStatus when the conversion
     * fails or times out.
     */
    var fileKey = ""

    var compositeDisposable: DisposableBag? = null
    /**
     * Real files in upload order, followed by the placeholder. Every change to this list in this
     * class is followed by adapter.notifyDataSetChanged.
     */
    var fileList: MutableList<FileBean> = ArrayList()
    var adapter: PdfMergeAdapter? = null
    var dragging = false
    /**
     * Set when a drop lands on the start button, so that ACTION_DRAG_ENDED knows the list was
     * already refreshed; cleared again there for the next drag.
     */
    var dropped = false
    lateinit var nowView: View
    override fun createPresenter(): ActivityPresenter {
        return ActivityPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_merge)
        StatusBarHelper.setTransparent(this)
        val height = CommonUtils.getStatusBarHeightFrom(this)
        layout_status_height.layoutParams.height = height
        activity_pdf_merge_back.setOnClickListener { this.onBackClick(it) }
        compositeDisposable = DisposableBag()
        // The first merge source comes from the "path" and "pwd" extras of the launching intent.
        filePath = "${intent.getStringExtra("path")}"
        val bean = FileBean()
        bean.file =File(filePath)
        bean.pwd = "${intent.getStringExtra("pwd")}"
        fileList.add(bean)
        // 末尾的空文件作为添加按钮
        val bean1 = FileBean()
        bean1.file = File("")
        fileList.add(bean1)
        // Three columns; the placeholder is always the last cell.
        val gridLayoutManager = GridLayoutManager(this, 3)
        activity_pdf_merge_rv.layoutManager = gridLayoutManager
        adapter = PdfMergeAdapter(this, fileList, "pdf")
        adapter!!.setItemClickListener(this)
        activity_pdf_merge_rv.adapter = adapter
        activity_pdf_merge_rv.addItemDecoration(RecycleGridDivider(DensityUtils.dp2px(10.0f)))
        val itemAnimator = activity_pdf_merge_rv.itemAnimator as DefaultItemAnimator
        // Turns off change animations so that the frequent notifyDataSetChanged calls do not make
        // cells cross-fade.
        itemAnimator.supportsChangeAnimations = false
        initPopupWindow()
        activity_pdf_merge_query.setOnClickListener { this.onQueryClick(it) }
        activity_pdf_merge_start_zhuanhuan.setOnClickListener { this.onStartClick(it) }
        Analytics.getInstance().logFileDetails(this, mergeType)
        // With mType "1", checkQuota only refreshes App.loginType from the server and does not
        // start a conversion.
        if (App.loginType == 0 && DeviceFlags.isCountCheckEnabled()) {
            checkQuota("1")
        }

        // The start button is also the drop target for deleting a file by dragging it onto the
        // button.
        activity_pdf_merge_start_zhuanhuan.setOnDragListener { v: View, event: DragEvent -> this.onDrag(v, event) }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onQueryClick(view: View) {
        // Anchors the 214dp-wide popup 202dp to the left of and 10dp below the query button.
        popupWindow?.showAsDropDown(
            activity_pdf_merge_query,
            -DensityUtils.dp2px(202.0f),
            DensityUtils.dp2px(10.0f)
        )
    }

    private fun onPopupDismiss() {}

    private fun onStartClick(view: View) {
        // Needs at least two real files plus the placeholder. For example, one file and the
        // placeholder give size 2, which shows the "add at least two files" toast.
        if (fileList.size > 2) {
            // The output path is App.downDir + typed name + ".pdf". An existing file with that
            // name blocks the start, so a finished merge is not overwritten.
            val myResultFile = File(App.downDir + activity_pdf_merge_name.text.toString() + ".pdf")
            if (activity_pdf_merge_name.text.toString().isEmpty()) {
                ToastUtils.show("请填写文件名!")
            } else if (myResultFile.exists()) {
                ToastUtils.show("自定义文件名已存在请修改!")
            } else {
                // Resets the index so that a retry uploads again from the first file.
                uploadIndex = 0
                // The same condition as in onCreate, but with mType "2": checkQuota refreshes
                // App.loginType and then continues the start flow itself.
                if (App.loginType == 0 && DeviceFlags.isCountCheckEnabled()) {
                    showLoadingDialog()
                    checkQuota("2")
                } else {
                    // A non-empty token means a signed-in user, whose limits come from
                    // fetchUserInfo.
                    if (mApp.token.isNotEmpty()) {
                        showLoadingDialog()
                        fetchUserInfo()
                    } else {
                        // Guests may continue only while both the stored "youkecishu" count and
                        // App.loginType are below App.pageIndex. Otherwise the VIP page
                        // opens.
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

    /**
     * Taps on grid cells do nothing here; adding and removing go through mainEvent and the drag
     * listener.
     */
    override fun onItemClick(bean: FileBean?) {}

    fun initPopupWindow() {
        val contentView = LayoutInflater.from(this).inflate(R.layout.view_mergefile_pop, null)
        val vipContent = contentView.findViewById<LinearLayout>(R.id.view_mergefile_pop_play)
        popupWindow = MyPopupWindow(contentView,
            DensityUtils.dp2px(214.0f),
            DensityUtils.dp2px(163.0f))
        popupWindow!!.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_transparency_bg))
        // Focusable plus outside-touchable lets a tap outside the popup close it.
        popupWindow!!.isFocusable = true
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.setOnDismissListener { this.onPopupDismiss() }
        vipContent.setOnClickListener { this.onPopupCloseClick(it) }
    }

    private fun onPopupCloseClick(view: View?) {
        popupWindow?.dismiss()
    }

    fun checkFileLimit() {
        // Runs only from fetchUserInfo for members whose App.vipLevel is non-zero. When the server
        // count in bean.data is below App.vipLevel, the flow continues to requestServiceAddress;
        // otherwise the upgrade dialog is shown. onErrorReturn turns a failed request into an
        // empty FileCountBean, so doOnError only sees exceptions thrown inside the doOnNext
        // handler.
        ApiClient.getApi()
            .getFileCount(mApp.userKey, "0", "0", "1", "1")
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { FileCountBean() }
            .doOnNext { bean ->
                dismissLoadingDialog()
                if (bean == null) {
                    ToastUtils.show("服务异常!")
                    return@doOnNext
                }
                if (bean.code == 1) {
                    if (bean.data < App.vipLevel) {
                        showLoadingDialog()
                        requestServiceAddress()
                    } else {
                        showVipUpgradeDialog()
                    }
                } else {
                    ToastUtils.show(bean.msg)
                }
            }
            .doOnError {
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }
            .subscribe()
    }

    fun checkQuota(mType: String) {
        // Uses different getFileCount arguments than checkFileLimit. The loading dialog is
        // dismissed on every result, because both call paths open it before calling.
        ApiClient.getApi()
            .getFileCount(mApp.userKey, "0", "1", "", "0")
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { FileCountBean() }
            .doOnNext { bean ->
                dismissLoadingDialog()
                if (bean != null) {
                    if (bean.code == 1) {
                        // App.loginType is overwritten by the server value before the guest gate
                        // below compares it with App.pageIndex.
                        App.loginType = bean.data
                        if (mType == "2") {
                            if (mApp.token.isNotEmpty()) {
                                showLoadingDialog()
                                fetchUserInfo()
                            } else {
                                if (prefs.getInt("youkecishu", 0) < App.pageIndex && App.loginType <= App.pageIndex - 1) {
                                    // On page-limited devices, guests first see a dialog: one
                                    // button opens OpenVipActivity, the other goes on with the
                                    // conversion of the limited pages.
                                    if (DeviceFlags.isPageLimited(this@PdfMergeActivity)) {
                                        showHintDialog("非会员用户仅支持转换文档前" + App.pageSize + "页,<br />如需转换全部内容请开通会员。",
                                                View.OnClickListener {
                                                    val toBuyIntent = Intent(this@PdfMergeActivity,
                                                        OpenVipActivity::class.java)
                                                    startActivity(toBuyIntent)
                                                },
                                                View.OnClickListener {
                                                    showLoadingDialog()
                                                    requestServiceAddress()
                                                })
                                    } else {
                                        showLoadingDialog()
                                        requestServiceAddress()
                                    }
                                } else {
                                    Analytics.getInstance().logVipHint(this@PdfMergeActivity, mergeType)
                                    openVipPage(mergeType)
                                }
                            }
                        }
                    } else if (mType == "2") {
                        ToastUtils.show("服务异常!")
                    }
                }
            }
            .doOnError { dismissLoadingDialog() }
            .subscribe()
    }

    fun requestServiceAddress() {
        // The loading dialog opened by the caller stays open through every upload and is closed
        // only by a failure or by the end of the conversion.
        Analytics.getInstance().logConvert(this, mergeType)
        ApiClient.getApi()
            .getServiceAddress()
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { ServiceAddressBean() }
            .doOnNext { serviceAddress ->
                if (serviceAddress == null) {
                    dismissLoadingDialog()
                    ToastUtils.show("服务异常!")
                    return@doOnNext
                }
                if (serviceAddress.code == 1) {
                    if (serviceAddress.data != null) {
                        // Starts with an empty key, so the first uploadFiles call generates the
                        // file_key that the remaining files share.
                        uploadFiles(serviceAddress, "")
                    } else {
                        dismissLoadingDialog()
                        ToastUtils.show("获取转换地址失败!")
                    }
                } else {
                    dismissLoadingDialog()
                    ToastUtils.show(serviceAddress.msg)
                }
            }
            .doOnError { throwable ->
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }
            .subscribe()
            .let { compositeDisposable?.add(it) }
    }

    fun fetchUserInfo() {
        // onErrorReturn maps any failure whose text contains "401" to a bean with code 401, which
        // sends it through the guest gate below instead of the failure toast. Other failures give
        // a bean with the default code and end in the msg toast. Because doOnError follows
        // doOnNext, exceptions thrown inside the handler, such as a non-numeric value in the toInt
        // calls, end in the "获取我的信息失败" toast, and subscribe's error consumer absorbs them.
        ApiClient.getApi()
            .getUserInfo(mApp.token)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { throwable ->
                val bean = MyBean()
                if (throwable.toString().contains("401")) {
                    bean.code = 401
                }
                bean
            }
            .doOnNext { myBean ->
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
                    // Copies the profile into App's static fields, which this class reads in later
                    // checks (payStatus in uploadFiles, vipLevel below).
                    App.payStatus = myBean.data.isvip
                    App.vipStatus = myBean.data.vip_type
                    App.memberStatus = myBean.data.vip_times
                    App.expireStatus = myBean.data.free_times
                    App.getInstance().userType = myBean.data.user_id
                    App.userName = myBean.data.nickname
                    App.userAvatar = myBean.data.avatar
                    App.token = myBean.data.mobile
                    App.balance = myBean.data.have_singleday_package
                    prefs.put("isVip", App.payStatus)
                    if (myBean.data.isvip == "1") {
                        if (myBean.data.vip != null) App.productId = myBean.data.vip.name
                        if (myBean.data.vip != null && myBean.data.vip.package_auth != null) {
                            // Each toInt throws if the server sends a non-numeric string; see the
                            // doOnError note at the top of this method.
                            App.quota = myBean.data.vip.package_auth.file_maxsize.toInt()
                            App.vipLevel = myBean.data.vip.package_auth.file_limit_num.toInt()
                            App.haveWatermark = myBean.data.vip.package_auth.have_watermark.toInt()
                            App.shareCount = myBean.data.vip.package_auth.table_merge.toInt()
                            App.downloadCount = myBean.data.vip.package_auth.batch_process.toInt()
                        }
                        if (myBean.data.vip != null && App.vipStatus == "1") {
                            val sdf = SimpleDateFormat("yyyy-MM-dd")
                            // exptime is in seconds and is multiplied by 1000 for milliseconds;
                            // for example "86400" becomes 86400000 before it is formatted as
                            // yyyy-MM-dd.
                            val date = DateFormatUtils.millis2String(myBean.data.vip.exptime.toLong() * 1000, sdf)
                            App.userPhone = myBean.data.vip.exptime
                            App.notMemberText = date + "到期"
                        } else {
                            App.notMemberText = "会员：<font color=\"#FB4F4B\">剩余" + App.memberStatus + "次</font>"
                        }
                        // A vipLevel of 0 skips the count check and goes straight to the upload;
                        // any other value is checked against the server count in checkFileLimit
                        // first.
                        if (App.vipLevel == 0) {
                            showLoadingDialog()
                            requestServiceAddress()
                        } else {
                            showLoadingDialog()
                            checkFileLimit()
                        }
                    } else {
                        // Signed-in non-members have their own gate, which compares the stored
                        // "usercishu" count with App.startCount.
                        if (prefs.getInt("usercishu", 0) < App.startCount && App.loginType <= App.pageIndex - 1) {
                            showLoadingDialog()
                            requestServiceAddress()
                        } else {
                            openVipPage(mergeType)
                        }
                    }
                } else if (myBean.code == 401) {
                    if (prefs.getInt("youkecishu", 0) < App.pageIndex && App.loginType <= App.pageIndex - 1) {
                        showLoadingDialog()
                        requestServiceAddress()
                    } else {
                        Analytics.getInstance().logVipHint(this, mergeType)
                        openVipPage(mergeType)
                    }
                } else {
                    ToastUtils.show(myBean.msg)
                }
            }
            .doOnError {
                dismissLoadingDialog()
                ToastUtils.show("获取我的信息失败!")
            }
            .subscribe({ }, { })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(mainEvent: MainEvent) {
        // Position -1 is the placeholder's signal to pick another file; the result returns in
        // onActivityResult under request code 10024.
        if (mainEvent.position == -1) {
            val intent = Intent(this@PdfMergeActivity, FileListActivity::class.java)
            intent.putExtra("type", mergeType)
            intent.putExtra("title", "PDF合并")
            intent.putExtra("isMerge", true)
            startActivityForResult(intent, 10024)
        } else {
            // Any other position removes that entry, but only when the index is below the list
            // size.
            if (fileList.size > mainEvent.position) {
                fileList.removeAt(mainEvent.position)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10024) {
                val paths = data?.getStringExtra("path")
                // Removes the placeholder, appends the picked file with its password, then re-adds
                // the placeholder so it stays last. For example, [a, placeholder] becomes [a, b,
                // placeholder].
                fileList.removeAt(fileList.size - 1)
                val bean = FileBean()
                bean.file = File(paths)
                bean.pwd = data?.getStringExtra("pwd")
                fileList.add(bean)
                val bean1 = FileBean()
                bean1.file = File("")
                fileList.add(bean1)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    fun uploadFiles(bean: ServiceAddressBean, file_key: String) {
        // Twenty random decimal digits, MD5-hashed, become the merge key; they are only used when
        // no key is passed in.
        var strRand = ""
        val random = SecureRandom()
        for (j in 0..19) {
            strRand += random.nextInt(10)
        }
        val multipartBodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
        // Each call sends exactly one file together with the shared merge fields; the server
        // groups the parts by file_key.
        multipartBodyBuilder.addFormDataPart("userid", mApp.userType)
        val fileName = activity_pdf_merge_name.text.toString()
        multipartBodyBuilder.addFormDataPart("file_name", fileName)
        // Page-limited devices whose user has not paid send App.pageSize, so that only that many
        // pages are converted.
        if (DeviceFlags.isPageLimited(this) && App.payStatus == "0") {
            multipartBodyBuilder.addFormDataPart("page_value", App.pageSize.toString())
        }
        // output_filename is the text before the first dot; for example "report.v2.pdf" gives
        // "report".
        if (fileName.contains(".")) {
            val name = fileName.substring(0, fileName.indexOf("."))
            multipartBodyBuilder.addFormDataPart("output_filename", name)
        } else {
            multipartBodyBuilder.addFormDataPart("output_filename", fileName)
        }
        multipartBodyBuilder.addFormDataPart("AppSecret", bean.data.appSecret)
        multipartBodyBuilder.addFormDataPart("serverid", bean.data.serverid)
        // The password goes with each file, taken from the entry being uploaded.
        multipartBodyBuilder.addFormDataPart("password", fileList[uploadIndex].pwd)
        multipartBodyBuilder.addFormDataPart("merge_all", "1")
        // Total number of real files, without the placeholder; for example three files plus the
        // placeholder give "3".
        multipartBodyBuilder.addFormDataPart("n", (fileList.size - 1).toString())
        val finalFile_key: String
        // Later calls receive the key generated by the first call, so every part carries the same
        // file_key.
        if (file_key.isEmpty()) {
            finalFile_key = EncryptUtils.encryptMD5ToString(strRand)
        } else {
            finalFile_key = file_key
        }
        multipartBodyBuilder.addFormDataPart("file_key", finalFile_key)
        if (fileList[uploadIndex].file != null) {
            val requestFile = fileList[uploadIndex].file
            val body = RequestBody.create(MediaType.parse("application/octet-stream"),
                requestFile)
            multipartBodyBuilder.addFormDataPart("file", requestFile.name, body)
        }
        val build = multipartBodyBuilder.build()
        // Advanced before the request runs, so the success handler compares the index of the next
        // file. With three files the calls use indices 0, 1 and 2; after the third, uploadIndex is
        // 3, which is not below 3, so the merge is submitted.
        uploadIndex++
        val flowableThread =
                ApiClient.getUploadApi().uploadFile(build, bean.data.server + "/pdf/merge",
                    bean.data.referer)
        val disposable = flowableThread.subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { UpFilesBean() }
            .doOnNext { upFilesBean ->
                if (upFilesBean != null) {
                    if (upFilesBean.isSuccess) {
                        if (uploadIndex < fileList.size - 1) {
                            uploadFiles(bean, finalFile_key)
                        } else {
                            // The last successful upload registers the task, remembers the
                            // server's file_key for status reports and starts polling.
                            submitMerge(upFilesBean, bean.data.server)
                            fileKey = upFilesBean.file_key
                            startConvertTimer(bean.data.server, upFilesBean)
                        }
                    } else {
                        // On failure the service-address bean is serialized into the error report,
                        // because the upload response carries nothing useful.
                        val json = Gson().toJson(bean)
                        reportErrorLog(json, "上传文件错误==接口错误")
                        dismissLoadingDialog()
                        ToastUtils.show("文件上传失败!")
                    }
                } else {
                    val json = Gson().toJson(bean)
                    reportErrorLog(json, "上传文件错误==接口错误")
                    dismissLoadingDialog()
                    ToastUtils.show("服务异常!")
                }
            }
            .doOnError { throwable ->
                dismissLoadingDialog()
                val json = Gson().toJson(bean)
                reportErrorLog(json, "上传文件错误==$throwable")
                ToastUtils.show("服务异常!")
            }
            .subscribe()
        compositeDisposable!!.add(disposable)
    }

    fun submitMerge(bean: UpFilesBean, server: String?) {
        // The task is registered with the first file's name and size; the response is ignored.
        val fileName = fileList[0].file.name
        val appPackageName = AppUtils.getAppPackageName()
        val flowable = ApiClient.getApi()
                .addTask(bean.file_key, fileName, server, bean.handle_type,
                        FileSizeUtil.getFileSize(fileList[0].file.absolutePath).toString(),
                        mApp.userIdOrDevice, mApp.userKey, CommonUtils.getAppChannel(), appPackageName)
        flowable.subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .onErrorReturn { BaseSocketBean() }
                .doOnNext { baseBean -> }
                .doOnError { throwable -> }
                .subscribe()
                .let { compositeDisposable!!.add(it) }
    }

    fun startConvertTimer(server: String?, bean: UpFilesBean) {
        // Ticks every 5 seconds, and the first tick (value 0) comes after 5 seconds. Ticks 0 to
        // 119 each start one poll; tick 120, about 605 seconds after the start, reports the
        // conversion as failed and stops the timer.
        Observable.interval(5L, TimeUnit.SECONDS)
            .observeOn(MainScheduler.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(disposable: Disposable) {
                    // Stored in the activity field so that pollConvertResult and onDestroy can
                    // stop the timer.
                    this@PdfMergeActivity.disposable = disposable
                }

                override fun onNext(aLong: Long) {
                    if (aLong>=120L){
                        if (disposable!=null && !disposable!!.isDisposed){
                            disposable!!.dispose()
                        }
                        ToastUtils.show("转换失败!")
                        dismissLoadingDialog()
                        reportConvertStatus("2", fileKey)
                        val json = Gson().toJson(bean)
                        reportErrorLog(json, "转换文件错误==超时")
                        Analytics.getInstance().logConvertFailureTimeout(this@PdfMergeActivity, mergeType)
                    }else{
                        pollConvertResult(server, bean)
                    }
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })
    }


    fun pollConvertResult(server: String?, bean: UpFilesBean) {
        // Captures the timer subscription when the poll starts. Once success or failure disposes
        // it, replies from polls still in flight are dropped, so the download or failure handling
        // runs only once.
        val poll = disposable
        ApiClient.getApi()
            .checkFileResult(server + "/pollings", bean.file_key, bean.handle_type)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { CheckFileResultBean() }
            .doOnNext { checkFileResultBean ->
                // Results that arrive after polling has stopped are ignored.
                if (checkFileResultBean == null || poll == null || poll.isDisposed) {
                    return@doOnNext
                }
                // Only the first data entry is read. State "2" is failure and "3" is done; any
                // other state keeps waiting for the next tick.
                if (checkFileResultBean.isSuccess) {
                    if (checkFileResultBean.data.get(0).state == "2") {
                        dismissLoadingDialog()
                        if (disposable !=null && !disposable!!.isDisposed){
                            disposable!!.dispose()
                        }
                        Analytics.getInstance().logConvertFailure(this, mergeType)
                        reportConvertStatus("2", fileKey)
                        ToastUtils.show("转换失败!")
                        val json = Gson().toJson(checkFileResultBean)
                        reportErrorLog(json, "转换文件错误==转换失败")
                    } else if (checkFileResultBean.data.get(0).state == "3") {
                        if (disposable !=null && !disposable!!.isDisposed){
                            disposable!!.dispose()
                        }
                        downloadMergedFile(bean.file_key)
                    }
                } else {
                    // A failed poll response is only logged, and the timer keeps polling.
                    val json = Gson().toJson(checkFileResultBean)
                    reportErrorLog(json, "转换文件错误==接口失败")
                }
            }
            .doOnError { throwable ->
            }
            .subscribe()
            .let { compositeDisposable!!.add(it) }
    }

    fun downloadMergedFile(file_key: String?) {
        // Each of the three checks below reports status "2" for fileKey, logs the response, closes
        // the dialog and tells the user, so that the server records the conversion as failed.
        ApiClient.getApi()
            .getDownloadInfo(file_key)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { DownFileInForBean() }
            .doOnNext { downFileInForBean ->
                if (downFileInForBean == null) {
                    val json = Gson().toJson(downFileInForBean)
                    reportErrorLog(json, "获取下载地址错误==数据为空")
                    reportConvertStatus("2", fileKey)
                    dismissLoadingDialog()
                    ToastUtils.show("服务异常!")
                    return@doOnNext
                }
                if (downFileInForBean.data == null) {
                    val json = Gson().toJson(downFileInForBean)
                    reportErrorLog(json, "获取下载地址错误==数据为空")
                    reportConvertStatus("2", fileKey)
                    dismissLoadingDialog()
                    ToastUtils.show("服务异常!")
                    return@doOnNext
                }
                if (downFileInForBean.data.fileurl.length <= 0) {
                    val json = Gson().toJson(downFileInForBean)
                    reportErrorLog(json, "获取下载地址错误==链接为空")
                    reportConvertStatus("2", fileKey)
                    dismissLoadingDialog()
                    ToastUtils.show("下载失败!")
                    return@doOnNext
                }
                // The local name is taken from the download URL and saved under App.downDir.
                val downOutPutFilePath = App.downDir + CommonUtils.getFileName(downFileInForBean.data.fileurl)
                // FileDownloader is a shared instance: setTask must come before start, and
                // onDestroy cancels it.
                FileDownloader.getInstance().setTask(downOutPutFilePath, downFileInForBean.data.fileurl)
                FileDownloader.getInstance().start(object : FileDownloader.Listener {
                    override fun onSuccess(resultPath: String?) {
                        dismissLoadingDialog()
                        val intent = Intent(this@PdfMergeActivity, ConvertSuccessActivity::class.java)
                        intent.putExtra("path", resultPath)
                        intent.putExtra("title", "PDF合并")
                        intent.putExtra("down", downFileInForBean.data.downloadurl)
                        intent.putExtra("filekey", downFileInForBean.data.file_key)
                        intent.putExtra("type", mergeType)
                        startActivity(intent)
                        // Closes this screen so that Back from the success screen does not return
                        // to a finished merge.
                        finish()
                    }

                    override fun onError(throwable: Throwable) {
                        val json = Gson().toJson(downFileInForBean)
                        reportErrorLog(json, "下载文件错误==$throwable")
                        reportConvertStatus("2", fileKey)
                        dismissLoadingDialog()
                        ToastUtils.show("下载失败!")
                    }
                })
            }
            .doOnError { throwable ->
                reportErrorLog(file_key!!, "获取下载地址错误==$throwable")
                reportConvertStatus("2", fileKey)
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }
            .subscribe()
            .let { compositeDisposable!!.add(it) }
    }

    /**
     * Every failure path in this class sends "2" as the state. The result is ignored.
     */
    fun reportConvertStatus(type: String?, file_key: String?) {
        ApiClient.getApi()
            .updateFileState(file_key, type)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { BaseSocketBean() }
            .doOnNext { baseBean -> }
            .doOnError { throwable -> }
            .subscribe()
            .let { compositeDisposable!!.add(it) }
    }

    fun reportErrorLog(data: String, error: String) {
        // Sends the app version name and device model along with the data and error label. This
        // subscription is not added to compositeDisposable, so onDestroy does not cancel it.
        val versionName = AppUtils.getAppVersionName()
        ApiClient.getApi()
                .reportError(versionName, Build.MODEL, data, error)
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .onErrorReturn { BaseSocketBean() }
                .doOnNext { }
                .doOnError { _ -> }
                .subscribe()
    }
    /**
     * 拖动文件到开始按钮上松手即删除该文件
     */
    private fun onDrag(v: View, event: DragEvent): Boolean {
        println("v = [" + v + "], event = [" + event + "]")
        // Returning true for every action, including ACTION_DRAG_STARTED, keeps this view
        // receiving the later events of the drag.
        when(event.action){
            // As soon as any drag starts, the start button becomes the delete target.
            DragEvent.ACTION_DRAG_STARTED -> {
                activity_pdf_merge_start_zhuanhuan.text = "拖动到此处删除"
                activity_pdf_merge_start_zhuanhuan.background = ContextCompat.getDrawable(this, R.drawable.btn_ff5563_bg_5)
            }
            DragEvent.ACTION_DROP -> {
                dropped = true
                // The drag's local state is the dragged cell's RelativeLayout; the list element
                // equal to its tag is removed.
                val vv = event.localState as RelativeLayout
                fileList.remove(vv.tag)
                adapter?.notifyDataSetChanged()
            }
            // Runs for every drag, dropped here or not: the cell is made visible again and the
            // button text and background are restored. If nothing was dropped, the adapter is
            // refreshed to restore the cell.
            DragEvent.ACTION_DRAG_ENDED -> {
                dragging = false
                if (!dropped) {
                    adapter?.notifyDataSetChanged()
                } else {
                    dropped = false
                }
                (event.localState as RelativeLayout).visibility = View.VISIBLE
                activity_pdf_merge_start_zhuanhuan.text = "开始转换"
                activity_pdf_merge_start_zhuanhuan.background = ContextCompat.getDrawable(this, R.drawable.btn_3c76f8_bg_5)
            }
            DragEvent.ACTION_DRAG_ENTERED -> {
                activity_pdf_merge_start_zhuanhuan.text = "松手即可删除"
            }
            DragEvent.ACTION_DRAG_EXITED -> {
                activity_pdf_merge_start_zhuanhuan.text = "拖动到此处删除"
                activity_pdf_merge_start_zhuanhuan.background = ContextCompat.getDrawable(this, R.drawable.btn_ff5563_bg_5)
            }
            else -> {
            }
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // The polling timer is not part of compositeDisposable, so it is disposed separately.
        if (disposable !=null ){
            if (!disposable!!.isDisposed){
                disposable!!.dispose()
            }
        }
        compositeDisposable!!.dispose()
        FileDownloader.getInstance().cancel()
    }
}
