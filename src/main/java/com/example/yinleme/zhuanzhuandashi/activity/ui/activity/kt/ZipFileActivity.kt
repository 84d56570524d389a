/*
 * Lets the user pack a list of files, passed in as JSON, into one zip in App.downDir, either
 * plainly or with an AES password. The files are shown in a three-column grid where they can be
 * removed. Pressing start checks quota and user status through server calls (checkQuota,
 * fetchUserInfo, checkFileLimit) or local counters, and each path ends in startZipping or a VIP
 * prompt. startZipping sets taskId and pageCount, reports the task, and zips on a worker thread
 * that stores the outcome in zipSuccess. It then posts message 1, and messageHandler reads
 * zipSuccess on the main thread to open the success page or report failure.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.AppUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import net.lingala.zip4j.model.enums.EncryptionMethod
import unnamed.ActivityPresenter
import unnamed.Analytics
import unnamed.ApiClient
import unnamed.CommonUtils
import unnamed.DateFormatUtils
import unnamed.DensityUtils
import unnamed.FileSizeUtil
import unnamed.FileTypeHelper
import unnamed.FileZipUtils
import unnamed.ImageLoader2
import unnamed.IoScheduler
import unnamed.MainScheduler
import unnamed.EncryptUtils
import unnamed.StatusBarHelper
import unnamed.ToastUtils
import unnamed.ZipFileReader
import unnamed.ZipParams
import java.io.File
import java.text.SimpleDateFormat

/**
 * Holds the state shared by the click handler, the server callbacks, the worker thread and the
 * handler: fileList, zipFileName, taskId, pageCount and zipSuccess.
 */
class ZipFileActivity : BaseActivity<ActivityPresenter>() {
    /**
     * Assigned once in onCreate before the adapter is built, so the grid and startZipping share
     * this same list instance; a delete in the grid removes the file from what gets zipped.
     */
    private var fileList: MutableList<FileInForBean> = mutableListOf()
    /**
     * Raw "data" extra; a missing extra becomes the text "null" through toString().
     */
    private var dataJson = ""

    /**
     * Set only by the start click, relative to App.downDir; it always contains ".zip" somewhere.
     */
    private var zipFileName = ""

    /**
     * Taken from the "type" extra and passed to the success page, the VIP page and the VIP-hint
     * log.
     */
    private var fileType = ""
    /**
     * New lowercase MD5 hex per startZipping call; it links addTask, updateFileState and the
     * "filekey" extra of the success page.
     */
    private var taskId = ""

    /**
     * Page count of the first file in the list only, sent with the task.
     */
    private var pageCount = 0

    /**
     * Written on the worker thread in startZipping and read by messageHandler only after message 1
     * arrives.
     */
    private var zipSuccess = false

    override fun createPresenter(): ActivityPresenter = ActivityPresenter()

    // 压缩结束后回到主线程处理结果
    private val messageHandler =
        object : Handler() {
            // Only message 1 is handled, and the worker posts it once per run after the outcome is
            // stored. The loading dialog is closed in both outcomes. Success hands the output
            // path, title, an empty "down", the task id and the type to ConvertSuccessActivity and
            // closes this screen. Failure sends status "2" for the current taskId and stays here
            // so the user can retry.
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == 1){
                    dismissLoadingDialog()
                    if (isZipSuccess()){
                        val intent = Intent(this@ZipFileActivity,ConvertSuccessActivity::class.java)
                        intent.putExtra("path", App.downDir+getZipFileName())
                        intent.putExtra("title", title)
                        intent.putExtra("down", "")
                        intent.putExtra("filekey", getFileKey())
                        intent.putExtra("type", getFileType())
                        startActivity(intent)
                        finish()
                    }else{
                        reportUploadStatus("2")
                        ToastUtils.show("保存失败!")
                    }
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.example.yinleme.ysds.R.layout.activity_zip_file)

        StatusBarHelper.setTransparent(this)
        // Sizes the status-bar spacer to the real status bar height so content sits below the
        // transparent bar.
        findViewById<View>(R.id.layout_status_height).layoutParams.height = CommonUtils.getStatusBarHeightFrom(this)

        dataJson = intent.getStringExtra("data").toString()
        fileType = intent.getStringExtra("type").toString()
        title = intent.getStringExtra("title").toString()

        // title is the Activity title, which messageHandler later forwards to the success page.
        findViewById<TextView>(R.id.activity_zip_file_title).text = title

        val token = object : TypeToken<List<FileInForBean>>(){}.type
        // The cast to a mutable list is what lets the grid's delete button call removeAt on it.
        fileList = Gson().fromJson<Any>(dataJson, token) as MutableList<FileInForBean>


        //返回
        findViewById<ImageView>(R.id.activity_zip_file_back).setOnClickListener {

            finish()
        }

        // Three columns with a 10dp gap between cells.
        val layoutManager = GridLayoutManager(this,3)
        val fileRv = findViewById<RecyclerView>(R.id.activity_zip_file_rv)
        fileRv.layoutManager = layoutManager
        fileRv.addItemDecoration(RecycleGridDivider(DensityUtils.dp2px(10f)))
        // The adapter is given fileList itself, not a copy, so notifyDataSetChanged after a
        // removal reflects the new list.
        val adapter = object : BaseQuickAdapter<FileInForBean, BaseViewHolder>(com.example.yinleme.ysds.R.layout.item_zip_yasuo, fileList) {
            override fun convert(helper: BaseViewHolder?, item: FileInForBean?) {
                val icon = helper?.getView<ImageView>(com.example.yinleme.ysds.R.id.item_pdf_merge_image)
                val iconDel = helper?.getView<ImageView>(com.example.yinleme.ysds.R.id.item_pdf_merge_del)
                helper?.setText(com.example.yinleme.ysds.R.id.item_pdf_merge_name, item?.name)
                // Item size is shown in readable units; the value is forced non-null here.
                helper?.setText(com.example.yinleme.ysds.R.id.item_pdf_merge_size, CommonUtils.formatFileSize(item?.size!!))
                helper?.setText(
                    com.example.yinleme.ysds.R.id.item_pdf_merge_pos,
                    StringBuilder().apply {
                        // Builds a two-digit position label: position 0 gives "01", position 8
                        // gives "09", position 9 gives "10".
                        if(helper.layoutPosition+1 <=9){
                            append("0")
                        }
                        append(helper.layoutPosition + 1)
                    }.toString()
                )
                // 删除功能
                iconDel?.setOnClickListener {
                    // layoutPosition is read when the click happens, not when the row was bound,
                    // so the right entry goes even after earlier deletions. The full refresh
                    // renumbers labels: removing "02" of three turns the old "03" into "02".
                    getFileList().removeAt(helper?.layoutPosition!!)
                    notifyDataSetChanged()
                }
                //设置文件图标
                if(CommonUtils.getFileType(item?.name).isNotEmpty() && FileTypeHelper.imageExtensions.uppercase().contains(CommonUtils.getFileType(item?.name).uppercase())){//文件是图片
                    ImageLoader2.load(item?.path,icon,com.example.yinleme.ysds.R.drawable.image_list_pic)
                }else{
                    icon?.setImageDrawable(FileTypeHelper.getInstance().getFileIcon(this@ZipFileActivity,
                        CommonUtils.getFileType(item?.name) , 2))
                }
            }
        }
        fileRv.adapter = adapter

        // Default output name stamped with the current time, so that repeated runs are less likely
        // to hit the duplicate-name check.
        findViewById<EditText>(R.id.activity_zip_file_name).setText("ZIP压缩_${CommonUtils.getCurrentTime()}.zip")

        //开始转换
        findViewById<TextView>(R.id.activity_zip_file_start_zhuanhuan).setOnClickListener {
            // Nothing to pack once every entry has been deleted.
            if(fileList.size == 0){
                ToastUtils.show("没有可打包的文件!")
                return@setOnClickListener
            }

            val name = findViewById<EditText>(R.id.activity_zip_file_name)
            // An empty name is refused. ".zip" is appended only if absent: "report" becomes
            // "report.zip", while "a.zip" stays as typed.
            if(name.text.toString().length >0){
                zipFileName = if(name.text.toString().contains(".zip")){
                    name.text.toString()
                }else{
                    "${name.text}.zip"
                }

                val file = File("${App.downDir}${zipFileName}")
                // Refuses to start if the target already exists, so a previous output is never
                // overwritten.
                if(file.exists()){
                    ToastUtils.show("存在重名文件请修改文件名!")
                    return@setOnClickListener
                }
                // When App.loginType is 0, the server count is fetched first; checkQuota("2")
                // stores it in App.loginType and then makes the same token/guest decision as
                // below.
                if(App.loginType == 0){
                    showLoadingDialog()
                    //检测用户类型及使用次数
                    checkQuota("2")
                }else{
                    // With a token, fetchUserInfo decides; without one, the guest counter
                    // "youkecishu" and App.loginType are compared locally.
                    val userAccount = app.getToken()
                    if (userAccount.isNotEmpty()) {
                        showLoadingDialog()
                        fetchUserInfo() //获取用户信息
                    }else {
                        if (prefs.getInt(
                                "youkecishu",
                                0
                            ) < App.pageIndex && App.loginType <= (App.startCount - 1)
                        ) {
                            //加密
                            if (findViewById<RadioGroup>(R.id.activity_zip_file_jiami_layout).visibility == View.VISIBLE) {
                                val password =
                                    findViewById<EditText>(R.id.activity_zip_file_pawword)
                                if (password.visibility == View.VISIBLE && password.text.toString().isEmpty()) {
                                    ToastUtils.show("请输入密码")
                                    return@setOnClickListener
                                }
                            }
                            showLoadingDialog()
                            startZipping() //开始压缩
                        } else {
                            // The guest limit is used up, so the VIP hint is logged and the VIP
                            // page opens.
                            Analytics.getInstance().logVipHint(this@ZipFileActivity, fileType)
                            openVipPage(fileType)
                        }
                    }
                }
            }else{
                ToastUtils.show("请输入文件名!")
                return@setOnClickListener
            }
        }

        findViewById<RadioGroup>(R.id.activity_zip_file_jiami_layout).setOnCheckedChangeListener(
            object : RadioGroup.OnCheckedChangeListener{
                override fun onCheckedChanged(
                    group: RadioGroup?,
                    checkedId: Int
                ) {
                    // The password field's visibility is what startZipping reads to pick AES or
                    // plain zipping, so this toggle is the real encryption switch.
                    when(checkedId){
                        com.example.yinleme.ysds.R.id.activity_zip_file_jiami ->{
                            val pawwordEt = findViewById<EditText>(R.id.activity_zip_file_pawword)
                            // The panel is resized only when the field is hidden, so reselecting
                            // the same option does nothing.
                            if(pawwordEt.visibility == View.GONE){
                                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                                params.height = formatValue(261)
                                findViewById<LinearLayout>(R.id.activity_zip_file_bottom_layout).layoutParams = params
                                pawwordEt.visibility = View.VISIBLE
                            }
                        }
                        com.example.yinleme.ysds.R.id.activity_zip_file_putong ->{
                            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                            // The plain option shrinks the bottom panel and hides the password
                            // field, which turns encryption off.
                            params.height = formatValue(223)
                            findViewById<LinearLayout>(R.id.activity_zip_file_bottom_layout).layoutParams = params
                            findViewById<EditText>(R.id.activity_zip_file_pawword).visibility = View.GONE
                        }
                    }
                }
            }
        )
    }
    /**
     * Fire-and-forget registration of the zip job; errors are swapped for an empty BaseSocketBean
     * and the reply is ignored. It must run after taskId and pageCount are set, which startZipping
     * does just before calling it.
     */
    fun submitZipTask(){
        val appPackageName = AppUtils.getAppPackageName()
        ApiClient.getApi().addTask(taskId, zipFileName,"local","pdf2zip",pageCount.toString(),app.getUserIdOrDevice(),
            app.getToken(), CommonUtils.getVersionName(),appPackageName)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { BaseSocketBean() }
            .doOnNext { }
            .doOnError { }
            .subscribe()
    }
    // 压缩文件
    fun startZipping(){
        // Paths and File objects are gathered in list order, so the zip follows the grid order.
        val inFileList: MutableList<File> = mutableListOf()
        val pathFileList: MutableList<String> = mutableListOf()

        for ((index, fileInForBean) in fileList.withIndex()){
            // Only the first file's page count is recorded.
            if(index == 0){
                pageCount = FileSizeUtil.getPageCount(fileInForBean.path)
            }
            pathFileList.add(fileInForBean.path)
            inFileList.add(File(fileInForBean.path))
        }
        // Token, file name, current millis and a 10-character random code are hashed, so two runs
        // with the same name still get different ids.
        taskId = EncryptUtils.encryptMD5ToString("${app.getToken()}$zipFileName${System.currentTimeMillis()}${CommonUtils.getRandomCode(10)}").lowercase()

        //提交任务
        submitZipTask()
        // Zipping runs off the main thread; the outcome is stored with setZipSuccess and handed
        // back through the handler. AES is used only when both the choice group and the password
        // field are visible; otherwise FileZipUtils reports its own boolean result.
        Thread(Runnable {
            try {
                val outFile = "${App.downDir}${zipFileName}"
                if(findViewById<RadioGroup>(R.id.activity_zip_file_jiami_layout).visibility == View.VISIBLE){
                    //加密
                    val pawwordEt = findViewById<EditText>(R.id.activity_zip_file_pawword)
                    if(pawwordEt.visibility == View.VISIBLE){
                        // 压缩参数
                        val parameters = ZipParams().apply {
                            setEncryptFiles(true)
                            setEncryptionMethod(EncryptionMethod.AES)
                        }
                        // 创建压缩文件
                        ZipFileReader(outFile,pawwordEt.text.toString().toCharArray()).addFiles(inFileList, parameters)
                        // The encrypted path counts as success whenever addFiles returns without
                        // throwing.
                        setZipSuccess(true)
                    }else{
                        //不加密
                        val isResult = FileZipUtils.zipFiles(pathFileList,outFile)
                        setZipSuccess(isResult)
                    }
                }else{
                    //不加密
                    val isResult = FileZipUtils.zipFiles(pathFileList,outFile)
                    setZipSuccess(isResult)
                }
            }catch (e: Exception){
                //失败 删除创建的文件
                val file = File("${App.downDir}${zipFileName}")
                if(file.exists()){
                    file.delete()
                }
                setZipSuccess(false)
            }
            // Sent on both success and failure, so the loading dialog is always closed.
            val msg = Message()
            msg.what = 1
            getMessageHandler().sendMessage(msg)
        }).start()
    }
    fun checkQuota(mType: String){
        // A failed request becomes an empty FileCountBean, so doOnNext still runs and closes the
        // dialog instead of leaving it open.
        ApiClient.getApi().getFileCount(app.getToken(),"0","1","","0")
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { FileCountBean() }
            .doOnNext { baseResponse ->
                dismissLoadingDialog()
                if (baseResponse != null) {
                    if (baseResponse.code == 1) { //接口请求成功
                        // The returned count replaces App.loginType, which the guest limit checks
                        // below compare against.
                        App.loginType = baseResponse.data
                        if(mType == "2"){
                            val userAccount = app.getToken()
                            if (userAccount.isNotEmpty()) {
                                showLoadingDialog()
                                fetchUserInfo() //获取用户信息
                            } else {
                                // Here the guest check compares App.loginType with App.pageIndex -
                                // 1, while the click handler compares it with App.startCount - 1.
                                if (prefs.getInt(
                                        "youkecishu",
                                        0
                                    ) < App.pageIndex && App.loginType <= (App.pageIndex - 1)
                                ) {
                                    //加密
                                    if (findViewById<RadioGroup>(R.id.activity_zip_file_jiami_layout).visibility == View.VISIBLE) {
                                        val password =
                                            findViewById<EditText>(R.id.activity_zip_file_pawword)
                                        if (password.visibility == View.VISIBLE && password.text.toString().isEmpty()) {
                                            ToastUtils.show("请输入密码")
                                            return@doOnNext
                                        }
                                    }
                                    showLoadingDialog()
                                    startZipping() //开始压缩
                                } else {
                                    Analytics.getInstance().logVipHint(this@ZipFileActivity, fileType)
                                    openVipPage(fileType)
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
                }
                .subscribe()
    }
    //用户信息
    fun fetchUserInfo(){
        ApiClient.getApi().getUserInfo(app.getToken())
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { throwable ->
                val bean = MyBean()
                if (throwable.toString().contains("401")) {
                    bean.code = 401
                }
                bean
            }
            .doOnNext { baseResponse ->
                dismissLoadingDialog()
                if (baseResponse != null) {
                    if (baseResponse.code == 1) { //接口请求成功
                        baseResponse.data?.let { data ->
                            App.payStatus = data.isvip
                            App.vipStatus = data.vip_type //会员剩余次数和无限次
                            App.memberStatus = data.vip_times //会员剩余次数
                            App.expireStatus = data.free_times
                            //记录用户标识
                            App.getInstance().setUserType(data.user_id)
                            App.userName = data.nickname
                            App.userAvatar = data.avatar
                            App.balance = data.have_singleday_package
                            App.token = data.mobile
                            prefs.putString("isVip", App.payStatus)
                            if (data.isvip == "1") {
                                if (data.vip != null) App.productId = data.vip.name
                                if (data.vip != null && data.vip.package_auth != null) {
                                    // Limits come from package_auth strings parsed as integers;
                                    // when package_auth is absent, App.vipLevel keeps its earlier
                                    // value.
                                    App.quota = Integer.parseInt(data.vip.package_auth.file_maxsize)
                                    App.vipLevel =
                                        Integer.parseInt(data.vip.package_auth.file_limit_num)
                                    App.haveWatermark = Integer.parseInt(data.vip.package_auth.have_watermark)
                                    App.shareCount =
                                        Integer.parseInt(data.vip.package_auth.table_merge)
                                    App.downloadCount =
                                        Integer.parseInt(data.vip.package_auth.batch_process)
                                }
                                if (data.vip != null && App.vipStatus == "1") {
                                    val dateFormat = SimpleDateFormat("yyyy-MM-dd")
                                    val datetime: String =
                                        DateFormatUtils.millis2String(java.lang.Long.parseLong(data.vip.exptime) * 1000, dateFormat)
                                    App.userPhone = data.vip.exptime //过期时间
                                    App.notMemberText = "${datetime}到期"
                                } else {
                                    // VIPs without the unlimited type see their remaining count
                                    // instead of an expiry date.
                                    App.notMemberText =
                                        "会员：<font color=\"#FB4F4B\">剩余${App.memberStatus}次</font>"
                                }

                                // 会员用户
                                if (App.vipLevel == 0) {
                                    //加密
                                    if (findViewById<RadioGroup>(R.id.activity_zip_file_jiami_layout).visibility == View.VISIBLE) {
                                        val password =
                                            findViewById<EditText>(R.id.activity_zip_file_pawword)
                                        if (password.visibility == View.VISIBLE && password.text.toString().isEmpty()) {
                                            ToastUtils.show("请输入密码")
                                            return@doOnNext
                                        }
                                    }
                                    showLoadingDialog()
                                    startZipping() //开始压缩
                                } else {
                                    showLoadingDialog()
                                    checkFileLimit()
                                }
                            } else { // 登录用户
                                // Non-VIP logged-in users are limited by the "usercishu" counter
                                // against App.startCount and by App.loginType.
                                if (prefs.getInt(
                                        "usercishu",
                                        0
                                    ) < App.startCount && App.loginType <= (App.pageIndex - 1)
                                ) {
                                    //加密
                                    if (findViewById<RadioGroup>(R.id.activity_zip_file_jiami_layout).visibility == View.VISIBLE) {
                                        val password =
                                            findViewById<EditText>(R.id.activity_zip_file_pawword)
                                        if (password.visibility == View.VISIBLE && password.text.toString().isEmpty()) {
                                            ToastUtils.show("请输入密码")
                                            return@doOnNext
                                        }
                                    }
                                    showLoadingDialog()
                                    startZipping() //开始压缩
                                } else {
                                    openVipPage(fileType) //打开会员页面
                                }
                            }
                        }?: run {
                            ToastUtils.show("获取我的信息失败!")
                        }
                    }else if(baseResponse.code == 401){ //游客用户
                        if (prefs.getInt(
                                "youkecishu",
                                0
                            ) < App.pageIndex && App.loginType <= (App.pageIndex - 1)
                        ) {
                            //加密
                            if (findViewById<RadioGroup>(R.id.activity_zip_file_jiami_layout).visibility == View.VISIBLE) {
                                val password =
                                    findViewById<EditText>(R.id.activity_zip_file_pawword)
                                if (password.visibility == View.VISIBLE && password.text.toString().isEmpty()) {
                                    ToastUtils.show("请输入密码")
                                    return@doOnNext
                                }
                            }
                            showLoadingDialog()
                            startZipping() //开始压缩
                        } else {
                            Analytics.getInstance().logVipHint(this@ZipFileActivity, fileType)
                            openVipPage(fileType)
                        }
                    }else{
                        // Any other code shows the server's own message.
                        ToastUtils.show(baseResponse.msg)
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
    fun checkFileLimit(){

        // Asks the server for the count compared with App.vipLevel; failures become an empty
        // FileCountBean so the dialog still closes.
        ApiClient.getApi().getFileCount(app.getToken(), "0","0","1","1")
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { FileCountBean() }
                .doOnNext { baseResponse ->
                    dismissLoadingDialog()
                    if (baseResponse != null) {
                        if (baseResponse.code == 1) {
                            // 请求成功
                            if (baseResponse.data < App.vipLevel) {
                                // A flag is used instead of an early return so the password check
                                // can share the single startZipping call below.
                                var canSplit = true
                                if (findViewById<RadioGroup>(R.id.activity_zip_file_jiami_layout).visibility == View.VISIBLE) {
                                    val password =
                                        findViewById<EditText>(R.id.activity_zip_file_pawword)
                                    if (password.visibility == View.VISIBLE && password.text.toString().isEmpty()) {
                                        canSplit = false
                                        ToastUtils.show("请输入密码")

                                    }
                                }
                                if(canSplit){
                                    showLoadingDialog()
                                    startZipping() //开始压缩
                                }
                            } else {
                                showVipUpgradeDialog()
                            }
                        } else {
                            ToastUtils.show(baseResponse.msg)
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
    fun reportUploadStatus(mStatus: String){
        // Fire-and-forget status report for the current taskId; here it is only sent with "2",
        // from messageHandler after a failed zip.
        ApiClient.getApi().updateFileState(taskId, mStatus)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { BaseSocketBean() }
            .doOnNext { }
            .doOnError { }
            .subscribe()
    }
    /**
     * Used by the worker thread in startZipping to post its result back to the main thread.
     */
    public fun getMessageHandler(): Handler {
        return messageHandler
    }
    fun getFileKey() = taskId
    fun getFileList() = fileList
    fun getZipFileName() = zipFileName
    fun getFileType() = fileType
    fun isZipSuccess() = zipSuccess

    /**
     * Called from the worker thread with the zip outcome before the message is posted.
     */
    fun setZipSuccess(success:Boolean){
        zipSuccess = success
    }
}
