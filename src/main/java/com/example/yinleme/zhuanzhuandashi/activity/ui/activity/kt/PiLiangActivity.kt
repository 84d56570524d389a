/*
 * Runs one batch job over a list of files passed in as JSON, handling them one at a time and
 * showing each file's progress in a RecyclerView, an overall bar and a countdown. processNextFile
 * picks the first file with status 0: default image compression and video compression run on a
 * worker thread that reports back through messageHandler, while every other title fetches a server
 * address, uploads a multipart form, polls the conversion state every 5 seconds and then asks for
 * a download link. The processing flag keeps a single file in flight, and markFileFailed and the
 * local-compression success path each schedule processNextFile again one second later.
 * progressValue and the per-stage Rx disposables belong to whichever file is in flight, so they
 * are only meaningful for that file. When every file has status 2 or -1, showSuccessState stops
 * the countdown and shows the success and failure counts.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ImageUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import com.example.yinleme.zhuanzhuandashi.bean.CheckFileResultBean
import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.example.yinleme.zhuanzhuandashi.bean.UpFilesBean
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.itextpdf.text.pdf.PdfReader
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_pi_liang.*
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.security.SecureRandom
import java.util.Locale
import java.util.concurrent.TimeUnit
import unnamed.ActivityPresenter
import unnamed.ApiClient
import unnamed.AppConfig
import unnamed.AppConstants
import unnamed.AppLogger
import okhttp3.MediaType
import unnamed.DensityUtils
import unnamed.DisposableBag
import unnamed.FfmpegRunner
import unnamed.FfprobeRunner
import unnamed.PathUtils
import unnamed.FileSizeUtil
import unnamed.FileTypeHelper
import okhttp3.RequestBody
import unnamed.ImageLoader2
import unnamed.IoScheduler as IoSchedulers
import unnamed.MainScheduler
import unnamed.EncryptUtils
import unnamed.ToastUtils
import okhttp3.MultipartBody
import unnamed.CommonUtils
import unnamed.QqShareListener
import unnamed.Disposable as RxDisposable
import unnamed.Observable as RxObservable
import unnamed.Observer as RxObserver
import unnamed.ZipUtil

/**
 * The presenter comes from createPresenter, and views are reached through Kotlin synthetic
 * properties of activity_pi_liang, so any view access must happen after setContentView in
 * onCreate.
 */
class PiLiangActivity : BaseActivity<ActivityPresenter>() {

    /**
     * The dialog fields are created lazily on first use and then reused; each show call sets the
     * content view again and binds new listeners to the file currently passed in.
     */
    private var passwordDialog: AlertDialog? = null
    private var shareDialog: AlertDialog? = null
    /**
     * Eye-icon bitmap and drawable decoded by togglePasswordVisibility; the password dialog's
     * dismiss listener recycles the bitmap and clears the reference.
     */
    private var previewBitmap: Bitmap? = null
    private var previewDrawable: BitmapDrawable? = null
    /**
     * Flipped on each eye tap; false means the password field is masked.
     */
    private var passwordVisible: Boolean = false
    /**
     * True while a file is in flight; processNextFile refuses to start another file while it is
     * set. Set by processFile, startImageCompress and startVideoCompress, and cleared by
     * markFileFailed and by the messageHandler success path.
     */
    internal var processing: Boolean = false
    /**
     * Subscription of the 5-second conversion poll; pollTaskStatus reads it so that responses
     * arriving after the poll is disposed are dropped.
     */
    internal var pollDisposable: RxDisposable? = null
    private var timerDisposable: RxDisposable? = null
    private var uploadDisposable: RxDisposable? = null
    private var downloadDisposable: RxDisposable? = null
    private var compressDisposable: RxDisposable? = null
    /**
     * Progress of the file in flight on a 0–360 scale: upload ticks up to 120, conversion polling
     * up to 240, download from 240 to 358, and local compression up to 360, with 360 written on
     * local success. One field serves all files because only one file runs at a time, and each
     * stage starts by resetting or overwriting it.
     */
    internal var progressValue = 0
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Estimated seconds left, counted down once per second by the timer started in onCreate; it
     * starts at 120 seconds per file.
     */
    private var remainingTime: Long = 0
    /**
     * Overall progress bar units: every file is worth 20, so maxProgress is 20 times the file
     * count and totalProgress adds 20 per finished file.
     */
    private var maxProgress = 0
    private var totalProgress = 0
    private var exitDialog: AlertDialog? = null
    private var bigImageDialog3: AlertDialog? = null
    /**
     * Set by showSuccessState once the batch is finished, and then read by the back and file
     * buttons to skip the exit dialog. The local compression worker threads also write it as their
     * success flag, and processNextFile resets it to false before each file, so messageHandler
     * reads a per-file result.
     */
    private var allDone: Boolean = false
    /**
     * Holds the network subscriptions; it is created in onCreate, so every method that calls
     * disposables!! must run after onCreate.
     */
    private var disposables: DisposableBag? = null
    private var compressBitmap: Bitmap? = null
    private var destroyed: Boolean = false
    /**
     * Read from the "ismoren" extra, and only for "图片压缩"; when true, images are compressed on the
     * device instead of being uploaded.
     */
    private var useDefault: Boolean = false
    internal var adapter: BaseQuickAdapter<*, *>? = null
    /**
     * Initial countdown in milliseconds, used only for the first countdown text.
     */
    private var totalTimeMillis: Long = 0

    private var title = ""
    /**
     * Replaced in onCreate by the list parsed from the "data" extra, and shared with
     * PiLiangAdapter, so changing a bean's status or progress and then calling notifyItemChanged
     * redraws its row. Status values used here: 0 waiting, 5 PDF check, 3 uploading, converting or
     * compressing, 4 downloading, 2 success, -1 failure.
     */
    private var fileList: MutableList<FileInForBean> = ArrayList()
    private var type = ""
    /**
     * Server file_key of the most recent successful upload; used to mark the record failed on poll
     * failure, timeout, download error or exit, so it always points at the latest uploaded file.
     */
    internal var fileKey = ""
    private var pageType = ""
    private var mergeAll = ""
    private var dataQuality = ""
    private var pageValue = ""
    private var dataFormat = ""
    private var colorType = ""
    private var colorValue = ""
    private var colorQuality = ""
    private var geShiPath = ""
    /**
     * Percentage kept as a string; "70" becomes 0.7 through toInt() * 0.01 for local compression,
     * and it is sent unchanged as the quality field for server compression. A non-numeric extra
     * would throw NumberFormatException at toInt().
     */
    private var sizeQuality = "70"
    /**
     * Defaults to "dxf" unless the intent for "PDF转CAD" or "CAD版本转换" supplies data_format.
     */
    private var cadDataFormat = "dxf"
    private var dataVersion = ""
    /**
     * outputName and outputPath describe the local output of the file in flight;
     * compressImageAndSave reads outputName, which processNextFile sets just before it.
     */
    private var outputName = ""
    private var outputPath = ""
    /**
     * Record key built for locally compressed files; it is also stored into the bean's key so
     * later record updates use it.
     */
    private var md5Key = ""
    private var folderPath = ""

    // 压缩线程结束后回到主线程更新状态
    private val messageHandler: Handler = object : Handler() {
        // Receives what == 1 from the worker threads of startImageCompress and startVideoCompress,
        // with the file bean as obj. The no-argument Handler is bound to the thread that builds
        // the activity, so this runs on the main looper. The worker sends the message even when
        // its work threw, so the allDone flag the worker set decides between success (progress
        // 360, status 2, record state "3", next file after one second) and failure
        // (markFileFailed, record state "2").
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val bean = msg.obj as FileInForBean
            if (msg.what == 1) {
                // Stops the simulated progress ticker of the compression, whichever branch
                // follows.
                disposeQuietly(compressDisposable)
                if (allDone) {
                    setProgressValue(360)
                    bean.progress = progressValue
                    bean.status = 2
                    // The local record key becomes the file key, because a locally produced file
                    // never got a server file_key.
                    bean.filekey = bean.key
                    // A locally produced file has no download link.
                    bean.downUrl = ""
                    // Output size is read after the worker finished writing newFilePath.
                    bean.newSize = FileSizeUtil.getFileSize(bean.newFilePath)
                    adapter?.notifyItemChanged(bean.mindex)
                    setProcessing(false)
                    updateRecordStatus("3", bean.key)
                    updateProgressBar()
                    // The one-second delay matches markFileFailed, so both end paths move to the
                    // next file at the same pace.
                    Handler().postDelayed({
                        processNextFile()
                    }, 1000L)
                } else {
                    markFileFailed(View(this@PiLiangActivity), bean)
                    updateProgressBar()
                    updateRecordStatus("2", bean.key)
                }
            }
        }
    }

    override fun createPresenter(): ActivityPresenter {
        return ActivityPresenter()
    }

    /**
     * Reads title and type first, then only the extras that belong to that title's group.
     * getStringExtra(...).toString() turns a missing extra into the text "null" rather than a
     * Kotlin null, so later comparisons such as pageType == "appoint" simply fail to match.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pi_liang)
        title = intent.getStringExtra("title").toString()
        type = intent.getStringExtra("type").toString()
        // The four "…转图片" document titles share the page_type, merge_all, data_quality and
        // page_value extras that buildUploadRequest sends for them.
        if (title == "PDF转图片" || title == "Excel转图片" || title == "Word转图片" || title == "PPT转图片") {
            pageType = intent.getStringExtra("page_type").toString()
            mergeAll = intent.getStringExtra("merge_all").toString()
            dataQuality = intent.getStringExtra("data_quality").toString()
            pageValue = intent.getStringExtra("page_value").toString()
        } else if (title == "CAD转图片") {
            dataFormat = intent.getStringExtra("data_format").toString()
            colorType = intent.getStringExtra("color_type").toString()
            colorValue = intent.getStringExtra("color_value").toString()
            colorQuality = intent.getStringExtra("data_quality").toString()
        } else if (title == "图片格式转换") {
            geShiPath = intent.getStringExtra("endPathGeShi").toString()
        } else if ("PDF压缩" == title || "Word压缩" == title || "PPT压缩" == title || "图片压缩" == title) {
            sizeQuality = intent.getStringExtra("sizeCompress").toString()
            if ("图片压缩" == title) {
                useDefault = intent.getBooleanExtra("ismoren", false)
            }
        } else if (title == "PDF转CAD" || title == "CAD版本转换") {
            cadDataFormat = intent.getStringExtra("data_format").toString()
            dataVersion = intent.getStringExtra("data_version").toString()
        }
        // Pads the top of the layout by the status bar height.
        layout_status_height.layoutParams.height = CommonUtils.getStatusBarHeightFrom(this)
        activity_piliang_title.text = title
        disposables = DisposableBag()
        MobclickAgent.onEvent(this, "piliang_number")
        // TypeToken keeps the generic element type, so Gson builds FileInForBean objects and not
        // maps.
        val listType = object : TypeToken<MutableList<FileInForBean>>() {}.type
        @Suppress("UNCHECKED_CAST")
        fileList = Gson().fromJson<Any>(intent.getStringExtra("data"), listType) as MutableList<FileInForBean>

        // Before the batch is finished, leaving goes through the confirmation dialog; 0 picks the
        // plain exit text and action.
        activity_piliang_back.setOnClickListener { v: View ->
            if (allDone) {
                finish()
            } else {
                showExitDialog(0)
            }
        }
        // Same rule, but the target is MainActivity with isFlies set to true; 1 picks the jump
        // text and action in showExitDialog.
        activity_piliang_file.setOnClickListener { v: View ->
            if (allDone) {
                val intent = Intent(this@PiLiangActivity, MainActivity::class.java)
                intent.putExtra("isFlies", true)
                startActivity(intent)
                finish()
            } else {
                showExitDialog(1)
            }
        }

        // The estimate is 120 seconds per file; for 3 files remainingTime is 360 and
        // totalTimeMillis is 360000.
        totalTimeMillis = fileList.size * 120L * 1000
        remainingTime = fileList.size * 120L
        updateTotals()

        activity_piliang_time.text =
            Html.fromHtml("预计剩余时间：<font color=\"#FF5563\">" + CommonUtils.formatDuration(totalTimeMillis) + "</font>")

        // Rows are separated by a 1 dp divider in the theme background colour.
        layoutManager = LinearLayoutManager(this)
        activity_piliang_rv.layoutManager = layoutManager
        activity_piliang_rv.addItemDecoration(
            MyRecyclerViewDivider(
                this, 0,
                DensityUtils.dp2px(1f),
                ContextCompat.getColor(applicationContext!!, R.color.theme_bg)
            )
        )

        // The adapter gets this activity and the same list instance, which is why status changes
        // made here show up in rows.
        adapter = PiLiangAdapter(this, fileList)
        activity_piliang_rv.adapter = adapter

        // 计时和剩余时间更新
        RxObservable.interval(1L, TimeUnit.SECONDS)
            .observeOn(MainScheduler.mainThread())
            .subscribe(object : RxObserver<Long> {
                // The countdown subscription is kept so that showSuccessState, onDestroy and the
                // observer itself can stop it.
                override fun onSubscribe(d: RxDisposable) {
                    setTimerDisposable(d)
                }

                // Each tick takes one second off; once the estimate reaches 0 the timer stops and
                // a waiting message replaces the countdown, even if files are still running.
                override fun onNext(aLong: Long) {
                    if (getRemainingTime() > 0L) {
                        setRemainingTime(getRemainingTime() - 1L)
                        updateTimeText(getRemainingTime())
                    } else {
                        disposeQuietly(getTimerDisposable())
                        activity_piliang_time.text = "正在最后处理中，请耐心等待..."
                    }
                }

                override fun onError(e: Throwable) {
                    disposeQuietly(getTimerDisposable())
                }

                override fun onComplete() {}
            })
    }

    /**
     * destroyed makes any processNextFile still posted through a delayed Handler return at once.
     * Then all stage tickers, network calls and any running FFmpeg job are cancelled. File.delete
     * on the temp path only removes a file or an empty directory.
     */
    override fun onDestroy() {
        super.onDestroy()
        destroyed = true
        disposeAll()
        disposeQuietly(timerDisposable)
        FfmpegRunner.cancel()
        File(PathUtils.getTempPath("")).delete()
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * This is what starts the first file, one second after the window gains focus. It fires again
     * on every focus change, such as dialogs opening or the user returning, so the processing flag
     * and the status-0 scan are what keep a second file from starting.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        Handler().postDelayed({
            processNextFile()
        }, 1000L)
    }

    /**
     * Back key follows the same rule as the title bar back button.
     */
    override fun onBackPressed() {
        if (allDone) {
            finish()
        } else {
            showExitDialog(0)
        }
    }

    /**
     * 取出下一个待处理的文件开始转换，全部处理完后显示结果
     */
    fun processNextFile() {
        // Stops the delayed callbacks posted by markFileFailed and messageHandler from working on
        // a destroyed activity.
        if (destroyed) return

        var item = FileInForBean()
        var index = 0
        var allFinished = true
        // Takes the first file with status 0 in list order; files at 2, -1 or an in-progress
        // status are skipped.
        for ((i, file) in fileList.withIndex()) {
            if (file.status == 0) {
                item = file
                index = i
                allFinished = false
                break
            }
        }
        // Three outcomes: a waiting file with nothing in flight starts it; a waiting file while
        // busy does nothing, since the running file will call back here; no waiting file hands
        // over to showSuccessState, which still checks that every file is 2 or -1.
        if (!allFinished && !processing) {
            // Cleared here because the local compression workers reuse allDone as their success
            // flag.
            allDone = false
            updateProgressBar()
            val layout = View(this@PiLiangActivity)
            // The row position is stored on the bean so every later notifyItemChanged targets the
            // right row.
            item.mindex = index
            // Drops only the last extension, so "a.b.png" becomes "a.b".
            val name = item.name.substring(0, item.name.lastIndexOf("."))
            // On-device image compression: the output goes to App.downDir, and
            // getNonConflictingName picks a name not already in use there.
            if (title == "图片压缩" && useDefault) {
                folderPath = App.downDir
                if (item.name!!.lowercase(Locale.getDefault()).endsWith(".png")) {
                    outputName = CommonUtils.getNonConflictingName(name + ".jpg", folderPath)
                } else if (item.name!!.lowercase(Locale.getDefault()).endsWith(".PNG")) {
                    outputName = CommonUtils.getNonConflictingName(name + ".jpg", folderPath)
                } else if (item.name!!.lowercase(Locale.getDefault()).endsWith(".jpeg")) {
                    // Only a ".jpeg" source keeps its extension; every other source gets ".jpg"
                    // because compressImageAndSave always writes JPEG. For example "photo.png"
                    // becomes "photo.jpg".
                    outputName = CommonUtils.getNonConflictingName(name + ".jpeg", folderPath)
                } else if (item.name!!.lowercase(Locale.getDefault()).endsWith(".jpg")) {
                    outputName = CommonUtils.getNonConflictingName(name + ".jpg", folderPath)
                } else {
                    outputName = CommonUtils.getNonConflictingName(name + ".jpg", folderPath)
                }
                // The record key is the lowercase MD5 of token, output name, current time and a
                // 10-character random code, so repeating the same file twice still gives different
                // keys.
                md5Key = EncryptUtils.encryptMD5ToString(
                    app.token + outputName + System.currentTimeMillis() + CommonUtils.getRandomCode(10)
                ).lowercase(Locale.getDefault())
                item.key = md5Key
                // Decodes the source with rotation applied before compression; the bitmap stays in
                // compressBitmap.
                compressBitmap = CommonUtils.decodeBitmapWithRotation(item.path!!, true)
                // The server-side record is created before compression starts, with type
                // "imagecompress".
                createLocalRecord(item, outputName, "imagecompress")
                // With the default "70", quality is 0.7, meaning the target is 70 percent of the
                // source size.
                startImageCompress(
                    compressBitmap!!,
                    sizeQuality.toInt() * 0.01f,
                    item
                )
            } else if (title == "视频压缩") {
                // Video compression always runs locally, whatever the on-device flag says.
                startVideoCompress(sizeQuality.toInt() * 0.01f, item)
            } else {
                // Every other title goes through the upload, poll and download path.
                processFile(item, layout)
            }
        } else if (allFinished) {
            showSuccessState()
        }
    }

    /**
     * 所有文件都处理完后显示成功和失败的数量
     */
    fun showSuccessState() {
        // A single file still at 0, 3, 4 or 5 keeps the summary from showing.
        var finished = true
        for (item in fileList) {
            if (item.status != 2 && item.status != -1) {
                finished = false
                break
            }
        }
        // Counts status 2 as success and -1 as failure; with 4 files, 3 done and 1 failed, the
        // text reports 3 and 1.
        if (finished) {
            allDone = true
            var successCount = 0
            var failCount = 0
            for (item in fileList) {
                if (item.status == 2) {
                    successCount++
                } else if (item.status == -1) {
                    failCount++
                }
            }
            AppLogger.print("success:")
            disposeQuietly(timerDisposable)
            activity_piliang_number.text = "转换成功" + successCount + "份 转换失败" + failCount + "份"
            activity_piliang_number.setTextColor(Color.parseColor("#333333"))
            val drawable = ContextCompat.getDrawable(this, R.drawable.piliang_success)
            CommonUtils.setDrawableByPosition(activity_piliang_number, drawable, App.drawableDirection)
            activity_piliang_time.visibility = View.GONE
            // The overall bar is filled to its max, whatever updateProgressBar last computed.
            activity_piliang_progressbar.progress = maxProgress
        }
    }

    /**
     * Marks the activity busy before any network call, so a focus change during the request cannot
     * start another file.
     */
    fun processFile(item: FileInForBean, layout: View) {
        setProcessing(true)
        val extension: String = CommonUtils.getFileType(item.path)
        // Any type containing "PDF" is first opened locally to find out whether it needs a
        // password.
        if (extension.uppercase(Locale.getDefault()).contains("PDF")) {
            try {
                // Status 5 shows the row in its checking state while the PDF is opened.
                item.status = 5
                adapter?.notifyItemChanged(item.mindex)
                // Throws if the document cannot be opened without a password; only then is the
                // upload skipped.
                setPdfPassword(item.path, "")
                processFileWithPassword(item, "", layout)
            } catch (e: Exception) {
                // An exception whose message mentions "password" asks the user; any other open
                // error fails the file at once.
                if (e.message.toString().contains("password")) {
                    showPasswordDialog(item, layout)
                } else {
                    markFileFailed(layout, item)
                }
            }
        } else {
            processFileWithPassword(item, "", layout)
        }
    }

    /**
     * 获取服务器地址后上传文件
     */
    fun processFileWithPassword(item: FileInForBean, password: String?, layout: View) {
        // Fetches the conversion server address first, then uploads with the given password:
        // processFile passes "", and the password dialog passes what the user typed. A failed
        // address request is turned into an empty ServiceAddressBean by onErrorReturn and still
        // reaches uploadFile.
        disposables!!.add(
            ApiClient.getApi().getServiceAddress()
                .subscribeOn(IoSchedulers.io())
                .observeOn(MainScheduler.mainThread())
                .onErrorReturn { ServiceAddressBean() }
                .doOnNext { serviceAddressBean: ServiceAddressBean ->
                    uploadFile(serviceAddressBean, item, password, layout)
                }
                .doOnError { e: Throwable ->
                    markFileFailed(layout, item)
                }
                .subscribe()
        )
    }

    /**
     * Starts a one-second ticker adding 3 until 360, which is 120 seconds for a full bar; it only
     * drives the row's progress, and the real end is the message the worker thread sends.
     */
    fun startImageCompress(mimage: Bitmap, quality: Float, b: FileInForBean) {
        setProcessing(true)
        b.status = 3
        adapter?.notifyItemChanged(b.mindex)
        progressValue = 0
        RxObservable.interval(1L, TimeUnit.SECONDS)
            .observeOn(MainScheduler.mainThread())
            .subscribe(object : RxObserver<Long> {
                override fun onSubscribe(d: RxDisposable) {
                    setCompressDisposable(d)
                }

                override fun onNext(aLong: Long) {
                    if (progressValue < 360) {
                        setProgressValue(progressValue + 3)
                        b.progress = progressValue
                        adapter?.notifyItemChanged(b.mindex)
                    } else {
                        disposeQuietly(getCompressDisposable())
                    }
                }

                override fun onError(e: Throwable) {
                    disposeQuietly(getCompressDisposable())
                }

                override fun onComplete() {}
            })
        // Compression runs off the main thread; the message is sent even after an exception, and
        // messageHandler then reads allDone to tell success from failure.
        Thread {
            try {
                compressImageAndSave(mimage, quality, b)
            } catch (e: Exception) {
                AppLogger.print("error==" + e.message)
            }
            val message = Message()
            message.what = 1
            message.obj = b
            messageHandler.sendMessage(message)
        }.start()
    }

    //视频压缩
    fun startVideoCompress(quality: Float, b: FileInForBean) {
        // Same output naming and record key scheme as the image path, but the output keeps the
        // source's extension and the record type is "videocompress".
        setProcessing(true)
        val name = b.name.substring(0, b.name.lastIndexOf("."))
        outputName = CommonUtils.getNonConflictingName(name + "." + CommonUtils.getFileType(b.name!!), App.downDir)
        md5Key = EncryptUtils.encryptMD5ToString(
            app.token + outputName + System.currentTimeMillis() + CommonUtils.getRandomCode(10)
        ).lowercase(Locale.getDefault())
        b.key = md5Key
        createLocalRecord(b, outputName, "videocompress")
        // outputPath is also stored on the bean so messageHandler can read the new size and the
        // share and open actions can find the file.
        outputPath = App.downDir + outputName
        b.newFilePath = outputPath
        try {
            // Reads the stream list from ffprobe's media information; if a stream or its width or
            // height is missing, the exception falls to the catch below and the file fails.
            val streams = FfprobeRunner.getMediaInformation(b.path!!).getMediaInformation().getAllProperties()
                .optJSONArray("streams")
            // 第一个流是音频时取第二个流的宽高
            val stream =
                if (streams.getJSONObject(0).optString("codec_name") != "aac"
                    && streams.getJSONObject(0).optString("codec_name") != "mp3"
                ) {
                    // When the first stream's codec is aac or mp3 it is taken to be audio, and the
                    // second stream supplies the size.
                    streams.getJSONObject(0)
                } else {
                    streams.getJSONObject(1)
                }
            val w = stream.optString("width").toInt()
            val h = stream.optString("height").toInt()
            // The FFmpeg -fs limit is the source size times quality, formatted by
            // CommonUtils.formatFileSize.
            val size = CommonUtils.formatFileSize((FileSizeUtil.getFileSize(b.path!!) * quality).toLong())
            // Output is half size, with each half rounded up to an even number: 1918×1080 gives
            // 959×540, which becomes 960×540.
            val halfW = w / 2
            val halfH = h / 2
            val finalW = if (halfW % 2 != 0) halfW + 1 else halfW
            val finalH = if (halfH % 2 != 0) halfH + 1 else halfH
            // Both paths are wrapped in double quotes so names containing spaces or an
            // apostrophe stay one argument.
            val comm =
                "-i \"" + b.path!! + "\" -fs " + size + " -vf scale=" + finalW + ":" + finalH + " -y \"" + outputPath + "\""
            // Logs the full FFmpeg command line.
            AppLogger.print("comm==$comm")
            // The row turns to status 3 only after the probe succeeded.
            b.status = 3
            adapter?.notifyItemChanged(b.mindex)
            progressValue = 0
            // Same simulated ticker as image compression: +3 per second up to 360.
            RxObservable.interval(1L, TimeUnit.SECONDS)
                .observeOn(MainScheduler.mainThread())
                .subscribe(object : RxObserver<Long> {
                    override fun onSubscribe(d: RxDisposable) {
                        setCompressDisposable(d)
                    }

                    override fun onNext(aLong: Long) {
                        if (progressValue < 360) {
                            setProgressValue(progressValue + 3)
                            b.progress = progressValue
                            adapter?.notifyItemChanged(b.mindex)
                        } else {
                            disposeQuietly(getCompressDisposable())
                        }
                    }

                    override fun onError(e: Throwable) {
                        disposeQuietly(getCompressDisposable())
                    }

                    override fun onComplete() {}
                })
            // allDone is set only when FFmpeg returns code 0; a non-zero code or an exception
            // leaves it false, so messageHandler treats the file as failed.
            Thread {
                try {
                    if (FfmpegRunner.execute(comm).getReturnCode().getValue() == 0) {
                        allDone = true
                    }
                } catch (e: Exception) {
                    AppLogger.print("error==" + e.message)
                }
                val message = Message()
                message.what = 1
                message.obj = b
                messageHandler.sendMessage(message)
            }.start()
        } catch (e: Exception) {
            // Probe or parsing failures fail the file right away; messageHandler is not involved,
            // so the record is updated here.
            markFileFailed(View(this@PiLiangActivity), b)
            updateRecordStatus("2", b.key)
        }
    }

    /**
     * 轮询任务状态
     */
    fun pollTaskStatus(
        url: String?,
        res: UpFilesBean,
        layout: View,
        b: FileInForBean
    ) {
        // The poll subscription is captured when this request starts; a response is only used if
        // that same poll is still running.
        val poll = getPollDisposable()
        disposables!!.add(
            ApiClient.getApi().checkFileResult(url + "/pollings", res.file_key, res.handle_type)
                .subscribeOn(IoSchedulers.io())
                .observeOn(MainScheduler.mainThread())
                .onErrorReturn { CheckFileResultBean() }
                .doOnNext { bean: CheckFileResultBean? ->
                    // Results that arrive after polling has stopped are ignored.
                    if (bean != null && poll != null && !poll.isDisposed) {
                        if (bean.isSuccess) {
                            // State "2" stops polling and fails the file; state "3" stops polling
                            // and moves to download. Any other state is left alone, and the next
                            // 5-second tick asks again.
                            if (bean.data[0].state == "2") {
                                // 停止轮询并标记失败
                                disposeQuietly(getPollDisposable())
                                markFileFailed(layout, b)
                                updateRecordStatus("2", getFileKey())
                                AppLogger.log("tag", "5")
                                reportErrorLog(Gson().toJson(bean), "转换文件错误==转换失败")
                            } else if (bean.data[0].state == "3") {
                                disposeQuietly(getPollDisposable())
                                // Conversion done: progress jumps to 240, the start of the
                                // download stage, and the row goes to status 4.
                                setProgressValue(240)
                                b.status = 4
                                b.progress = progressValue
                                adapter?.notifyItemChanged(b.mindex)
                                startDownloadTask(res.file_key, layout, b)
                            }
                        } else {
                            // A response that is not a success is reported but does not stop
                            // polling, so the file then runs until the poll times out.
                            reportErrorLog(Gson().toJson(bean), "转换文件错误==接口失败")
                            AppLogger.log("tag", "1")
                        }
                    }
                }
                .doOnError { e: Throwable -> }
                .subscribe()
        )
    }

    /**
     * 获取下载地址
     */
    fun startDownloadTask(
        downKey: String?,
        layout: View,
        b: FileInForBean
    ) {
        // Download ticker: +2 per second from 240 up to 358, which keeps the bar just short of
        // full until the result is handled.
        RxObservable.interval(1L, TimeUnit.SECONDS)
            .observeOn(MainScheduler.mainThread())
            .subscribe(object : RxObserver<Long> {
                override fun onSubscribe(d: RxDisposable) {
                    setDownloadDisposable(d)
                }

                override fun onNext(aLong: Long) {
                    if (progressValue < 358) {
                        setProgressValue(progressValue + 2)
                        b.progress = progressValue
                        adapter?.notifyItemChanged(b.mindex)
                    } else {
                        disposeQuietly(getDownloadDisposable())
                    }
                }

                override fun onError(e: Throwable) {
                    disposeQuietly(getDownloadDisposable())
                }

                override fun onComplete() {}
            })
        // The ticker is disposed as soon as the download info arrives, whatever its outcome.
        disposables!!.add(
            ApiClient.getApi().getDownloadInfo(downKey)
                .subscribeOn(IoSchedulers.io())
                .observeOn(MainScheduler.mainThread())
                .onErrorReturn { DownFileInForBean() }
                .doOnNext { downFileInForBean: DownFileInForBean? ->
                    disposeQuietly(getDownloadDisposable())
                    // Success hands the link to DownloadUrlCallback, which saves the result, moves
                    // the file to status 2 and goes on to the next file.
                    if (downFileInForBean != null && downFileInForBean.isSuccess) {
                        DownloadUrlCallback(b, this, layout).invoke(downFileInForBean)
                    } else {
                        markFileFailed(layout, b)
                    }
                }
                .doOnError { e: Throwable ->
                    reportErrorLog(downKey!!, "获取下载地址错误==" + e)
                    // On error the latest uploaded file key is marked failed ("2") and reported
                    // before the file itself is failed.
                    updateRecordStatus("2", getFileKey())
                    AppLogger.log("tag", "10")
                    disposeQuietly(getDownloadDisposable())
                    markFileFailed(layout, b)
                }
                .subscribe()
        )
    }

    /**
     * 根据 title 转换为对应的 API 路径
     */
    fun getApiPathForType(): String {
        // Maps the title to the path appended to the server address in uploadFile. "图片格式转换" uses
        // the path from the endPathGeShi extra, and an unknown title gives "", so the upload goes
        // to the bare server address.
        return when (title) {
            "CAD版本转换" -> "/cad/cad2ver"
            "CAD转DWF" -> "/cad/cad2dwf"
            "CAD转PDF" -> "/cad/cad2pdf"
            "PDF转图片" -> "/doc/pdf2img"
            "PPT转图片" -> "/doc/ppt2img"
            "Word压缩" -> "/doc/wordcompress"
            "Word转图片" -> "/doc/word2img"
            "WPS转PDF" -> "/doc/wps2pdf"
            "PDF转Html" -> "/doc/pdf2html"
            "PDF转Word" -> "/doc/pdf2word"
            "图片格式转换" -> geShiPath
            "XPS转PDF" -> "/doc/xps2pdf"
            "PDF压缩" -> "/pdf/compress"
            "PPT压缩" -> "/doc/pptcompress"
            "PDF解密" -> "/pdf/crack"
            "Excel转PDF" -> "/doc/excel2pdf"
            "转成PDF" -> "/ebook/eb2pdf"
            "转成TXT" -> "/ebook/eb2txt"
            "转成Word" -> "/ebook/eb2word"
            "PDF转Excel" -> "/doc/file2excel"
            "PDF删减水印" -> "/pdf/deletewater"
            "图片压缩" -> "/img/compress"
            "TXT转PDF" -> "/doc/txt2pdf"
            "视频压缩" -> "/doc/videocompress"
            "PDF转CAD" -> "/cad/pdf2cad"
            "PDF转PPT" -> "/doc/file2ppt"
            "PDF转TXT" -> "/doc/pdf2txt"
            "Word转PDF" -> "/doc/word2pdf"
            "PPT转PDF" -> "/doc/ppt2pdf"
            "CAD转图片" -> "/cad/cad2img"
            "Excel转图片" -> "/doc/excel2img"
            else -> ""
        }
    }

    /**
     * 上传文件
     */
    fun uploadFile(
        bean: ServiceAddressBean,
        b: FileInForBean,
        password: String?,
        layout: View
    ) {
        // Upload stage: the row ticks +3 per second up to 120, reached after 40 ticks, while the
        // multipart upload runs.
        progressValue = 0
        RxObservable.interval(1L, TimeUnit.SECONDS)
            .observeOn(MainScheduler.mainThread())
            .subscribe(object : RxObserver<Long> {
                override fun onSubscribe(d: RxDisposable) {
                    setUploadDisposable(d)
                }

                override fun onNext(aLong: Long) {
                    if (progressValue < 120) {
                        setProgressValue(progressValue + 3)
                        b.progress = progressValue
                        adapter?.notifyItemChanged(b.mindex)
                    } else {
                        disposeQuietly(getUploadDisposable())
                    }
                }

                override fun onError(e: Throwable) {
                    disposeQuietly(getUploadDisposable())
                }

                override fun onComplete() {}
            })
        // The upload URL is server plus the title's path, and the referer comes from the same
        // address response.
        disposables!!.add(
            ApiClient.getUploadApi().uploadFile(
                buildUploadRequest(b, password, bean),
                bean.data.server + getApiPathForType(),
                bean.data.referer
            )
                .subscribeOn(IoSchedulers.io())
                .observeOn(MainScheduler.mainThread())
                .onErrorReturn { UpFilesBean() }
                .doOnNext { upFilesBean: UpFilesBean? ->
                    disposeQuietly(getUploadDisposable())
                    // On success progress jumps to 120 and the row goes to status 3; the task
                    // record, the stored file key and the 5-second poll all use the file_key the
                    // server returned.
                    if (upFilesBean != null) {
                        if (upFilesBean.isSuccess) {
                            setProgressValue(120)
                            b.status = 3
                            b.progress = progressValue
                            adapter?.notifyItemChanged(b.mindex)
                            // Records the upload; the result is ignored.
                            submitTask(upFilesBean, bean.data.server, b)
                            // Stored before polling starts, because poll failure and timeout mark
                            // the record through getFileKey.
                            setFileKey(upFilesBean.file_key)
                            AppLogger.log("upRecord", "上传文件key:" + upFilesBean.file_key)
                            pollUploadStatus(bean.data.server, upFilesBean, layout, b)
                        } else {
                            // A null or unsuccessful response reports the address bean, not the
                            // upload response, and then fails the file.
                            reportErrorLog(Gson().toJson(bean), "上传文件错误==接口错误")
                            markFileFailed(layout, b)
                        }
                    } else {
                        reportErrorLog(Gson().toJson(bean), "上传文件错误==接口错误")
                        markFileFailed(layout, b)
                    }
                }
                .doOnError { e: Throwable ->
                    reportErrorLog(Gson().toJson(bean), "上传文件错误==" + e)
                    // Stops the upload ticker on error so it cannot keep moving a failed row.
                    disposeQuietly(getUploadDisposable())
                    markFileFailed(layout, b)
                }
                .subscribe()
        )
    }

    /**
     * 构建上传请求参数
     */
    fun buildUploadRequest(
        b: FileInForBean,
        password: String?,
        bean: ServiceAddressBean
    ): MultipartBody {
        // 随机生成20位数字作为文件标识
        val random = SecureRandom()
        // Twenty iterations each append one digit from 0 to 9, so str is always 20 characters
        // long; its MD5 hex is sent as file_key.
        var str = ""
        for (i in 0 until 20) {
            str += random.nextInt(10)
        }

        // Every request carries userid, AppSecret, serverid and file_key before the title-specific
        // fields.
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("userid", app.userType)
        builder.addFormDataPart("AppSecret", bean.data.appSecret)
        builder.addFormDataPart("serverid", bean.data.serverid)
        builder.addFormDataPart("file_key", EncryptUtils.encryptMD5ToString(str))

        // Title-specific fields; titles that can take a protected PDF also send the password the
        // caller passed in.
        when (title) {
            "CAD版本转换" -> {
                builder.addFormDataPart("data_format", cadDataFormat)
                builder.addFormDataPart("data_version", dataVersion)
                AppLogger.log("data_format", cadDataFormat + ":" + dataVersion)
            }

            "CAD转PDF" -> {
                builder.addFormDataPart("color_type", "")
                builder.addFormDataPart("color_value", "")
            }

            "PDF转图片" -> {
                builder.addFormDataPart("data_format", "png")
                builder.addFormDataPart("page_type", pageType)
                // page_value is only sent filled when page_type is "appoint"; for any other page
                // type it is sent empty.
                builder.addFormDataPart("page_value", if (pageType == "appoint") pageValue else "")
                builder.addFormDataPart("merge_all", mergeAll)
                builder.addFormDataPart("data_quality", dataQuality)
                builder.addFormDataPart("password", password)
            }

            "PPT转图片" -> {
                builder.addFormDataPart("data_format", "jpg")
                builder.addFormDataPart("page_type", pageType)
                builder.addFormDataPart("page_value", if (pageType == "appoint") pageValue else "")
                builder.addFormDataPart("merge_all", mergeAll)
                builder.addFormDataPart("data_quality", dataQuality)
            }

            "Word压缩" -> {
                builder.addFormDataPart("quality", sizeQuality)
            }

            "Word转图片" -> {
                builder.addFormDataPart("data_format", "jpg")
                builder.addFormDataPart("page_type", pageType)
                builder.addFormDataPart("page_value", if (pageType == "appoint") pageValue else "")
                builder.addFormDataPart("merge_all", mergeAll)
                builder.addFormDataPart("data_quality", dataQuality)
            }

            "WPS转PDF" -> {
                builder.addFormDataPart("page_type", "")
                builder.addFormDataPart("page_value", "")
            }

            "PDF转Html" -> {
                builder.addFormDataPart("page_type", "")
                builder.addFormDataPart("page_value", "")
                builder.addFormDataPart("password", password)
            }

            "PDF转Word" -> {
                builder.addFormDataPart("data_format", "docx")
                builder.addFormDataPart("page_type", "")
                builder.addFormDataPart("page_value", "")
                builder.addFormDataPart("data_ocr", "")
                builder.addFormDataPart("data_quality", "")
                builder.addFormDataPart("password", password)
            }

            "XPS转PDF" -> {
                builder.addFormDataPart("page_type", "")
                builder.addFormDataPart("page_value", "")
            }

            "PDF压缩" -> {
                builder.addFormDataPart("quality", sizeQuality)
                builder.addFormDataPart("password", password)
            }

            "PPT压缩" -> {
                builder.addFormDataPart("quality", sizeQuality)
            }

            "PDF解密" -> {
                builder.addFormDataPart("password", password)
            }

            "Excel转PDF" -> {
                builder.addFormDataPart("page_type", "")
                builder.addFormDataPart("page_value", "")
            }

            "PDF转Excel" -> {
                builder.addFormDataPart("data_format", "xlsx")
                builder.addFormDataPart("page_type", "")
                builder.addFormDataPart("page_value", "")
                builder.addFormDataPart("password", password)
            }

            "PDF删减水印" -> {
                builder.addFormDataPart("password", password)
            }

            "图片压缩" -> {
                builder.addFormDataPart("data_quality", sizeQuality)
            }

            "TXT转PDF" -> {
                builder.addFormDataPart("page_type", "")
                builder.addFormDataPart("page_value", "")
            }

            "PDF转CAD" -> {
                builder.addFormDataPart("data_format", cadDataFormat)
                builder.addFormDataPart("page_type", "")
                builder.addFormDataPart("page_value", "")
                builder.addFormDataPart("merge_all", "")
                builder.addFormDataPart("data_version", dataVersion)
                builder.addFormDataPart("password", password)
            }

            "PDF转PPT" -> {
                builder.addFormDataPart("data_format", "pptx")
                builder.addFormDataPart("page_type", "")
                builder.addFormDataPart("page_value", "")
                builder.addFormDataPart("password", password)
            }

            "PDF转TXT" -> {
                builder.addFormDataPart("page_type", "")
                builder.addFormDataPart("page_value", "")
                builder.addFormDataPart("password", password)
            }

            "Word转PDF" -> {
                builder.addFormDataPart("page_type", "")
                builder.addFormDataPart("page_value", "")
            }

            "PPT转PDF" -> {
                builder.addFormDataPart("page_type", "")
                builder.addFormDataPart("page_value", "")
            }

            "CAD转图片" -> {
                builder.addFormDataPart("data_format", dataFormat)
                builder.addFormDataPart("color_type", colorType)
                builder.addFormDataPart("color_value", colorValue)
                builder.addFormDataPart("data_quality", colorQuality)
            }

            "Excel转图片" -> {
                builder.addFormDataPart("data_format", "jpg")
                builder.addFormDataPart("page_type", pageType)
                builder.addFormDataPart("page_value", if (pageType == "appoint") pageValue else "")
                builder.addFormDataPart("merge_all", mergeAll)
                builder.addFormDataPart("data_quality", dataQuality)
            }

            else -> {
            }
        }
        // The whole file goes as an application/octet-stream part named "file" with the file's own
        // name, and it is added last.
        val f = File(b.path)
        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), f)
        builder.addFormDataPart("file", f.name, requestBody)
        return builder.build()
    }

    /**
     * 每5秒轮询一次转换结果，超时后标记失败
     */
    fun pollUploadStatus(
        url: String?,
        res: UpFilesBean,
        layout: View,
        b: FileInForBean
    ) {
        // Polls every 5 seconds. aLong counts ticks from 0, so the file is failed at tick 120,
        // about 605 seconds after polling starts. Each earlier tick adds 3 to progress while it is
        // below 240 and sends one status request.
        RxObservable.interval(5L, TimeUnit.SECONDS)
            .observeOn(MainScheduler.mainThread())
            .subscribe(object : RxObserver<Long> {
                override fun onSubscribe(d: RxDisposable) {
                    setPollDisposable(d)
                }

                override fun onNext(aLong: Long) {
                    // Timeout: stops polling, fails the file, marks the latest file key as "2" and
                    // reports the upload response.
                    if (aLong >= 120L) {
                        disposeQuietly(getPollDisposable())
                        markFileFailed(layout, b)
                        updateRecordStatus("2", getFileKey())
                        AppLogger.log("tag", "4")
                        reportErrorLog(Gson().toJson(res), "转换文件错误==超时")
                    } else {
                        // Progress stops at 240 here; reaching it does not mean the conversion is
                        // done.
                        if (progressValue < 240) {
                            setProgressValue(progressValue + 3)
                            b.progress = progressValue
                            adapter?.notifyItemChanged(b.mindex)
                        }
                        pollTaskStatus(url, res, layout, b)
                    }
                }

                override fun onError(e: Throwable) {}

                override fun onComplete() {}
            })
    }

    /**
     * Bottom sheet with link sharing (WeChat, QQ, copy) and system file sharing; it is full width
     * with a transparent background.
     */
    fun showShareDialog(item: FileInForBean) {
        if (shareDialog == null) {
            shareDialog = AlertDialog.Builder(this).create()
        }
        shareDialog?.show()
        shareDialog?.setCanceledOnTouchOutside(true)

        val window = shareDialog?.window!!
        window.setContentView(R.layout.dialog_share)
        window.setGravity(Gravity.BOTTOM)
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.horizontalMargin = 0f
        window.attributes = lp
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )

        val dialogShareWeixin = window.findViewById<TextView>(R.id.dialog_share_weixin)
        val dialogShareQQ = window.findViewById<TextView>(R.id.dialog_share_qq)
        val dialogShareCopy = window.findViewById<TextView>(R.id.dialog_share_copy)
        val dialogShareFile = window.findViewById<LinearLayout>(R.id.dialog_share_file)
        val dialogShareCancel = window.findViewById<TextView>(R.id.dialog_share_cancel)

        dialogShareWeixin.setOnClickListener {
            // Link sharing needs App.payStatus to be "1"; otherwise only a toast is shown.
            if (App.payStatus != "1") {
                ToastUtils.show("升级VIP即可享链接分享!")
                return@setOnClickListener
            }
            // The WeChat thumbnail is decoded from the drawable id stored in AppConstants.ABOUT.
            val thumb = ImageUtils.drawable2Bitmap(
                ContextCompat.getDrawable(this@PiLiangActivity, AppConstants.ABOUT.toInt())
            )
            val wxApi = app.wxApi
            if (!wxApi.isWXAppInstalled) {
                ToastUtils.show("您还没有安装微信!")
                return@setOnClickListener
            }
            val webpage = WXWebpageObject()
            webpage.webpageUrl = item.downUrl
            val msg = WXMediaMessage(webpage)
            msg.title = item.name
            msg.description = "你的好友分享了一个文件，快来看看吧！"
            msg.setThumbImage(thumb)
            val req = SendMessageToWX.Req()
            // The current time in milliseconds serves as the request's transaction id.
            req.transaction = System.currentTimeMillis().toString()
            req.message = msg
            req.scene = SendMessageToWX.Req.WXSceneSession
            wxApi.sendReq(req)
            shareDialog?.dismiss()
        }
        dialogShareQQ.setOnClickListener {
            if (App.payStatus != "1") {
                ToastUtils.show("升级VIP即可享链接分享!")
                return@setOnClickListener
            }
            shareToQq(item)
            shareDialog?.dismiss()
        }
        dialogShareFile.setOnClickListener {
            // 系统分享
            val authority = packageManager.getPackageInfo(packageName, 0).packageName
            // Sending the file itself is not tied to payStatus.
            val shareIntent = Intent(Intent.ACTION_SEND)
            val photoUri: Uri
            if (Build.VERSION.SDK_INT >= 24) {
                photoUri = FileProvider.getUriForFile(
                    this,
                    "$authority.fileprovider", File(item.newFilePath)
                )
            } else {
                photoUri = Uri.fromFile(File(item.newFilePath))
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri)
            shareIntent.setType(FileTypeHelper.getInstance().getMimeType(File(item.newFilePath).name))
            startActivity(Intent.createChooser(shareIntent, "分享" + File(item.newFilePath).name + "到"))
            shareDialog?.dismiss()
        }
        // Copies the download link to the clipboard.
        dialogShareCopy.setOnClickListener {
            if (App.payStatus != "1") {
                ToastUtils.show("升级VIP即可享链接分享!")
                return@setOnClickListener
            }
            CommonUtils.copyToClipboard(item.downUrl)
            shareDialog?.dismiss()
        }
        dialogShareCancel.setOnClickListener { shareDialog?.dismiss() }
    }

    /**
     * i == 0 confirms leaving the activity; any other value confirms jumping to MainActivity's
     * file list. Both texts warn that the running tasks are cleared.
     */
    fun showExitDialog(i: Int) {
        if (exitDialog == null) {
            exitDialog = AlertDialog.Builder(this).create()
        }
        exitDialog?.show()
        exitDialog?.setCanceledOnTouchOutside(true)
        exitDialog?.setCancelable(true)

        val window = exitDialog?.window!!
        window.setContentView(R.layout.dialog_caozuo_hint)
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )

        val dialogHintCancel = window.findViewById<TextView>(R.id.dialog_caozuo_hint_cancel)
        val dialogHintOk = window.findViewById<TextView>(R.id.dialog_caozuo_hint_ok)
        val dialogHintText = window.findViewById<TextView>(R.id.dialog_caozuo_hint_text)
        if (i == 0) {
            dialogHintText.text =
                Html.fromHtml("退出后会清空转换任务<br />是否确认退出？")
        } else {
            dialogHintText.text =
                Html.fromHtml("跳转到文件库后会清空转换任务<br />是否进行跳转？")
        }
        // Cancel just closes the dialog and processing goes on.
        dialogHintCancel.setOnClickListener(View.OnClickListener {
            exitDialog?.dismiss()
        })
        dialogHintOk.setOnClickListener(View.OnClickListener {
            // Confirming marks the record of the last uploaded file key as failed ("2") before
            // leaving, while that file is still in progress.
            if (fileList.any { it.status == 3 || it.status == 4 }) {
                updateRecordStatus("2", fileKey)
            }
            AppLogger.log("tag", "9")
            // Leaving through finish ends up in onDestroy, which cancels all running work.
            if (i == 0) {
                exitDialog?.dismiss()
                finish()
            } else {
                val intent = Intent(this@PiLiangActivity, MainActivity::class.java)
                intent.putExtra("isFlies", true)
                startActivity(intent)
                finish()
            }
        })
    }

    /**
     * Sums the bean sizes for the header text and sets the bar max to 20 per file, so 5 files give
     * a max of 100.
     */
    fun updateTotals() {
        var allFileSize: Long = 0
        for (fileInForBean in fileList) {
            allFileSize += fileInForBean.size
        }
        maxProgress = fileList.size * 20
        activity_piliang_progressbar.max = maxProgress
        updateProgressBar()
        activity_piliang_number.text =
            fileList.size.toString() + "个文件 (共" + CommonUtils.formatFileSize(allFileSize) + ")"
    }

    /**
     * seconds is converted to milliseconds for CommonUtils.formatDuration.
     */
    fun updateTimeText(seconds: Long) {
        activity_piliang_time.text = Html.fromHtml(
            "预计剩余时间：<font color=\"#FF5563\">" + CommonUtils.formatDuration(seconds * 1000) + "</font>"
        )
    }

    /**
     * 提交上传记录
     */
    fun submitTask(
        upFilesBean: UpFilesBean,
        server: String?,
        fileInForBean: FileInForBean
    ) {
        // Fire-and-forget: the task record is sent with the server's file_key and handle_type, and
        // the response and errors are ignored.
        val appPackageName: String = AppUtils.getAppPackageName()
        disposables!!.add(
            ApiClient.getApi().addTask(
                upFilesBean.file_key, fileInForBean.name, server, upFilesBean.handle_type,
                fileInForBean.size.toString(), app.userIdOrDevice,
                app.token,
                CommonUtils.getDeviceId(),
                appPackageName
            )
                .subscribeOn(IoSchedulers.io())
                .observeOn(MainScheduler.mainThread())
                .onErrorReturn { BaseSocketBean() }
                .doOnNext { res: BaseSocketBean? -> }
                .doOnError { e: Throwable -> }
                .subscribe()
        )
    }

    /**
     * 本地压缩的文件也提交一条记录
     */
    fun createLocalRecord(fileInForBean: FileInForBean, name: String, type: String) {
        // Same record call as submitTask, but keyed by the locally built key, with "local" as the
        // server and the local type as handle type. The size is read from the source path.
        val appPackageName: String = AppUtils.getAppPackageName()
        val api = ApiClient.getApi()
        disposables!!.add(
            api.addTask(
                fileInForBean.key, name, "local", type,
                FileSizeUtil.getFileSize(fileInForBean.path!!).toString(), app.userIdOrDevice,
                app.token,
                CommonUtils.getDeviceId(),
                appPackageName
            )
                .subscribeOn(IoSchedulers.io())
                .observeOn(MainScheduler.mainThread())
                .onErrorReturn { BaseSocketBean() }
                .doOnNext { res: BaseSocketBean? -> }
                .doOnError { e: Throwable -> }
                .subscribe()
        )
    }

    /**
     * Every failure path ends here: progress 0, status -1, processing cleared, and the next file
     * one second later. It does not update the server record; callers that need that do it
     * themselves.
     */
    fun markFileFailed(layout: View, fileInForBean: FileInForBean) {
        processing = false
        fileInForBean.progress = 0
        fileInForBean.status = -1
        adapter?.notifyItemChanged(fileInForBean.mindex)

        // 稍后继续处理下一个
        Handler().postDelayed({
            processNextFile()
        }, 1000L)
    }

    /**
     * Runs on the worker thread of startImageCompress. It writes into outputPath and the bean's
     * newFilePath, and sets allDone only after the file is written, so any earlier failure reads
     * as a failed file in messageHandler.
     */
    fun compressImageAndSave(mimage: Bitmap, quality: Float, b: FileInForBean) {
        setProcessing(true)
        val baos = ByteArrayOutputStream()
        var image = mimage
        val format = Bitmap.CompressFormat.JPEG
        // JPEG has no alpha, so transparent pixels of a PNG are turned white first.
        if (b.name!!.lowercase(Locale.getDefault()).endsWith(".png")) {
            image = CommonUtils.replacePixelColor(image, Color.TRANSPARENT, Color.WHITE)
        }
        // The first encode uses quality 100; if it already fits the target, the loop never runs.
        image.compress(format, 100, baos)

        // Target is the source size times quality: 1,000,000 at 0.7 gives 700,000.
        val targetSize = (FileSizeUtil.getFileSize(b.path!!) * quality).toLong()
        var options = 90
        // Tries quality 90, 85, 80 and so on while the bytes exceed the target; after encoding at
        // 5 the value becomes 0, the next pass encodes at 0 and then breaks, so 0 is the lowest
        // quality tried and the output may still be above the target.
        while (baos.toByteArray().size > targetSize) {
            baos.reset()
            image.compress(format, options, baos)
            // 质量降到5以下后不再继续压缩
            if (options < 5) {
                break
            }
            options -= 5
        }

        // The output lands in App.downDir under the name processNextFile picked.
        outputPath = App.downDir + outputName
        b.newFilePath = outputPath
        val file = File(outputPath)
        try {
            FileOutputStream(file).use { fos ->
                fos.write(baos.toByteArray())
                fos.flush()
            }
            // Asks the media scanner to index the new file so it shows up in galleries.
            sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(File(outputPath))
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            // A write failure returns before allDone is set, so the file is treated as failed.
            return
        }
        allDone = true
    }

    /**
     * 打开转换后的文件
     */
    fun openResultFile(fileInForBean: FileInForBean) {
        // CAD titles: a zip result is extracted into App.downDir under the archive's base name and
        // listed; any other result opens only if its extension is a CAD one.
        if (FileTypeHelper.getInstance().isCadTitle(title)) {
            if (CommonUtils.getFileType(fileInForBean.newFilePath).uppercase(Locale.getDefault())
                    .contains("zip".uppercase(Locale.getDefault()))
            ) {
                val file = File(fileInForBean.newFilePath)
                val newFilePath = fileInForBean.newFilePath
                // "/x/out.zip" gives App.downDir + "out".
                val unzipPath = App.downDir +
                        newFilePath.substring(newFilePath.lastIndexOf("/") + 1, newFilePath.lastIndexOf("."))
                newFilePath.substring(newFilePath.lastIndexOf("/"), newFilePath.lastIndexOf("."))
                // An existing folder is taken as already extracted and opened without unzipping
                // again.
                if (File(unzipPath).exists()) {
                    ToastUtils.show("已解压完成！")
                    openCadList(unzipPath)
                    return
                }
                // API 24 and up uses CommonUtils.unzipFile with a failure toast; below that
                // ZipUtil.unzip is used.
                if (Build.VERSION.SDK_INT >= 24) {
                    try {
                        CommonUtils.unzipFile(file, unzipPath)
                        ToastUtils.show("解压成功!")
                        openCadList(unzipPath)
                    } catch (e: Exception) {
                        ToastUtils.show("解压失败!")
                    }
                } else {
                    ZipUtil.unzip(fileInForBean.newFilePath, unzipPath)
                    ToastUtils.show("解压成功!")
                    openCadList(unzipPath)
                }
            } else {
                // The extension is matched as a substring of the uppercase FileTypeHelper.cadExtensions
                // list.
                if (FileTypeHelper.cadExtensions.uppercase(Locale.getDefault()).contains(
                        CommonUtils.getFileType(fileInForBean.newFilePath).uppercase(Locale.getDefault())
                    )
                ) {
                    CommonUtils.openFile(this, File(fileInForBean.newFilePath))
                } else {
                    ToastUtils.show("该文件不支持预览!")
                }
            }
        } else {
            // Other titles: images open in the large image dialog, videos in an external player,
            // document results in TbsWebviewActivity, and zip results of image tools in
            // ImageYuLanActivity.
            if (FileTypeHelper.imageExtensions.uppercase(Locale.getDefault()).contains(
                    CommonUtils.getFileType(fileInForBean.newFilePath).uppercase(Locale.getDefault())
                )
            ) {
                showBigImage3(fileInForBean.newFilePath)
            } else if (FileTypeHelper.videoExtensions.uppercase(Locale.getDefault()).contains(
                    CommonUtils.getFileType(fileInForBean.newFilePath).uppercase(Locale.getDefault())
                )
            ) {
                val intent = Intent(Intent.ACTION_VIEW)
                val authority = packageManager.getPackageInfo(packageName, 0).packageName
                val uri: Uri
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = FileProvider.getUriForFile(
                        this,
                        "$authority.fileprovider", File(fileInForBean.newFilePath)
                    )
                } else {
                    uri = Uri.fromFile(File(fileInForBean.newFilePath))
                }
                // The player starts in a new, cleared task, and read permission is granted on the
                // content Uri.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setDataAndType(uri, "video/*")
                startActivity(intent)
            } else if (!FileTypeHelper.getInstance().isImageTool(title) && title != "图片格式转换"
                && title != "图片压缩" && title != "CAD转图片"
            ) {
                val intent = Intent(this, TbsWebviewActivity::class.java)
                intent.putExtra("path", fileInForBean.newFilePath)
                intent.putExtra("title", title)
                intent.putExtra("password", "")
                startActivity(intent)
            } else if (FileTypeHelper.getInstance().isImageTool(title)) {
                if (CommonUtils.getFileType(fileInForBean.newFilePath).uppercase(Locale.getDefault())
                        .contains("zip".uppercase(Locale.getDefault()))
                ) {
                    val intent = Intent(this, ImageYuLanActivity::class.java)
                    intent.putExtra("path", fileInForBean.newFilePath)
                    intent.putExtra("title", title)
                    intent.putExtra("password", "")
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Opens the list screen for an extracted CAD folder.
     */
    fun openCadList(path: String) {
        val intent = Intent(this, CadListActivity::class.java)
        intent.putExtra("path", path)
        startActivity(intent)
    }

    /**
     * 通过系统分享文件
     */
    fun shareFile(fileInForBean: FileInForBean) {
        // Same system share as the share dialog's file button, without the dialog.
        val authority = packageManager.getPackageInfo(packageName, 0).packageName
        val shareIntent = Intent(Intent.ACTION_SEND)
        val photoUri: Uri
        if (Build.VERSION.SDK_INT >= 24) {
            photoUri = FileProvider.getUriForFile(
                this,
                "$authority.fileprovider", File(fileInForBean.newFilePath)
            )
        } else {
            photoUri = Uri.fromFile(File(fileInForBean.newFilePath))
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri)
        shareIntent.setType(FileTypeHelper.getInstance().getMimeType(File(fileInForBean.newFilePath).name))
        startActivity(Intent.createChooser(shareIntent, "分享" + File(fileInForBean.newFilePath).name + "到"))
    }

    /**
     * 分享文件链接到QQ
     */
    fun shareToQq(item: FileInForBean) {
        // Needs QQ installed; otherwise a toast is shown and nothing is sent.
        if (!CommonUtils.isQqInstalled(this)) {
            ToastUtils.show("未安装QQ")
            return
        }
        val authority = packageManager.getPackageInfo(packageName, 0).packageName
        // The QQ share config is built once, with the app's FileProvider authority, and kept on
        // the application object.
        if (app.config == null) {
            app.config = AppConfig.fromProvider(
                App.qqAppId,
                applicationContext,
                "$authority.fileprovider"
            )
        }
        val params = Bundle()
        // req_type 1 together with targetUrl shares the download link, titled with the output
        // file's name.
        params.putInt("req_type", 1)
        params.putString("title", File(item.newFilePath).name)
        params.putString("summary", "你的好友分享了一个文件，快来看看吧！")
        params.putString("targetUrl", item.downUrl)
        params.putString("imageUrl", "")
        params.putString("appName", "转转大师")
        app.config.shareToQQ(this, params, QqShareListener())
    }

    /**
     * 用密码打开PDF，密码错误时抛出异常
     */
    fun setPdfPassword(path: String?, password: String?) {
        // Only a check: constructing PdfReader throws when the document cannot be opened with
        // these bytes, and the reader itself is discarded. A null password gives null bytes.
        val passwordBytes: ByteArray? = password?.toByteArray(Charsets.UTF_8)
        PdfReader(path, passwordBytes)
    }

    /**
     * Stops every stage ticker, the network subscriptions in disposables and any FFmpeg job; the
     * countdown timer is stopped separately by onDestroy.
     */
    fun disposeAll() {
        disposeQuietly(pollDisposable)
        disposeQuietly(downloadDisposable)
        disposeQuietly(uploadDisposable)
        disposeQuietly(compressDisposable)
        disposables!!.dispose()
        FfmpegRunner.cancel()
    }

    /**
     * Sends the record state for key; this file uses "3" for a local success and "2" for a
     * failure. The call is not added to disposables, and its result is ignored.
     */
    fun updateRecordStatus(state: String, key: String) {
        AppLogger.log("upRecord", "更新结果的key：" + fileKey + ":" + state)
        ApiClient.getApi().updateFileState(key, state)
            .subscribeOn(IoSchedulers.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { BaseSocketBean() }
            .doOnNext { bean: BaseSocketBean? -> }
            .doOnError { e: Throwable -> }
            .subscribe()
    }

    /**
     * 上报错误信息
     */
    fun reportErrorLog(data: String, error: String) {
        // Sends the app version name and device model with the data and error text; the result is
        // ignored.
        val versionName: String = AppUtils.getAppVersionName()
        ApiClient.getApi().reportError(versionName, Build.MODEL, data, error)
            .subscribeOn(IoSchedulers.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { BaseSocketBean() }
            .doOnNext { bean: BaseSocketBean? -> }
            .doOnError { e: Throwable -> }
            .subscribe()
    }

    /**
     * 显示大图弹窗
     *
     * @param item 图片路径
     */
    fun showBigImage3(item: String) {
        // Loads the image at path item, with R.drawable.image_default as placeholder.
        if (bigImageDialog3 == null) {
            bigImageDialog3 = AlertDialog.Builder(this).create()
        }
        bigImageDialog3?.show()
        bigImageDialog3?.setCanceledOnTouchOutside(true)
        bigImageDialog3?.setCancelable(true)

        val window = bigImageDialog3?.window!!
        window.setContentView(R.layout.dialog_big_image)
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )

        val dialogBigImageImage = window.findViewById<ImageView>(R.id.dialog_big_image_image)
        val dialogBigImageLayout = window.findViewById<LinearLayout>(R.id.dialog_big_image_layout)

        //显示大图
        ImageLoader2.load(
            item,
            dialogBigImageImage,
            R.drawable.image_default
        )

        //点击外侧关闭
        dialogBigImageLayout.setOnClickListener {
            bigImageDialog3?.dismiss()
        }
    }

    /**
     * 显示密码输入弹窗
     *
     * @param item   待解密的文件
     * @param layout 文件对应的视图
     */
    fun showPasswordDialog(item: FileInForBean, layout: View) {
        // Asks for the PDF password of item. Cancel and back or outside taps fail the file; OK
        // checks the password locally and uploads only if it opens.
        if (passwordDialog == null) {
            passwordDialog = AlertDialog.Builder(this).create()
        }
        passwordDialog?.show()
        passwordDialog?.setCanceledOnTouchOutside(true)
        passwordDialog?.setCancelable(true)

        val window = passwordDialog?.window!!
        window.setContentView(R.layout.dialog_pwd_edit)
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )

        val dialogPwdEditEdit = window.findViewById<EditText>(R.id.dialog_pwd_edit_edit)
        val dialogPwdEditImage = window.findViewById<ImageView>(R.id.dialog_pwd_edit_image)
        val dialogPwdEditOk = window.findViewById<TextView>(R.id.dialog_pwd_edit_ok)
        val dialogPwdEditHint = window.findViewById<TextView>(R.id.dialog_pwd_edit_hint)
        val dialogPwdEditCancel = window.findViewById<TextView>(R.id.dialog_pwd_edit_cancel)

        //点击切换密码显示方式
        dialogPwdEditImage.setOnClickListener { v: View ->
            if (!passwordVisible) {  //密码可见
                // togglePasswordVisibility decodes the matching eye icon into previewBitmap and
                // previewDrawable, then switches the field's transformation method.
                val transformationMethod: TransformationMethod =
                    HideReturnsTransformationMethod.getInstance()
                togglePasswordVisibility(R.drawable.open_eye, transformationMethod, dialogPwdEditEdit)
            } else {  //密码不可见
                val transformationMethod: TransformationMethod =
                    PasswordTransformationMethod.getInstance()
                togglePasswordVisibility(R.drawable.close_eye, transformationMethod, dialogPwdEditEdit)
            }
            // Keeps the cursor at the end after the transformation change.
            dialogPwdEditEdit.setSelection(dialogPwdEditEdit.text.length)
            // Shows the drawable that togglePasswordVisibility just built.
            dialogPwdEditImage.setImageDrawable(previewDrawable)
            passwordVisible = !passwordVisible
        }

        // Dismiss alone does not trigger the cancel listener, so the file is failed here directly.
        dialogPwdEditCancel.setOnClickListener { v: View ->
            markFileFailed(layout, item)
            passwordDialog?.dismiss()
        }

        // Back key and outside taps cancel the dialog, and that fails the file.
        passwordDialog?.setOnCancelListener { dialog: DialogInterface? ->
            markFileFailed(layout, item)
        }

        // Releases the eye icon bitmap when the dialog closes for any reason.
        passwordDialog?.setOnDismissListener { dialog: DialogInterface? ->
            if (previewBitmap != null) {
                if (!previewBitmap!!.isRecycled) {
                    previewDrawable?.callback = null
                    previewBitmap?.recycle()
                    previewBitmap = null
                    dialogPwdEditImage.setImageDrawable(null)
                }
            }
        }

        dialogPwdEditOk.setOnClickListener { v: View ->
            if (dialogPwdEditEdit.text.toString().isEmpty()) {
                ToastUtils.show("请输入密码!")
            } else {
                try {
                    // A wrong password throws before any upload, so the dialog stays open and
                    // shows the hint; only a password that opens the file starts the upload and
                    // closes the dialog.
                    setPdfPassword(item.path, dialogPwdEditEdit.text.toString())
                    processFileWithPassword(item, dialogPwdEditEdit.text.toString(), layout)
                    passwordDialog?.dismiss()
                } catch (e: Exception) {
                    if (e.message.toString().contains("password")) {
                        dialogPwdEditHint.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Replaces previewBitmap and previewDrawable on every tap; the previous bitmap is not recycled
     * here.
     */
    fun togglePasswordVisibility(
        drawabletoShow: Int, transformationMethod: TransformationMethod, dialogPwdEditEdit: EditText
    ) {
        previewBitmap = BitmapFactory.decodeResource(resources, drawabletoShow)
        previewDrawable = BitmapDrawable(resources, previewBitmap)
        //显示隐藏密码
        dialogPwdEditEdit.transformationMethod = transformationMethod
    }

    /**
     * Rebuilt from scratch each time: every file with status 2 or -1 adds 20, so 2 finished out of
     * 5 gives 40 of 100.
     */
    fun updateProgressBar() {
        totalProgress = 0
        for (item in fileList) {
            if (item.status == 2 || item.status == -1) {
                totalProgress += 20
            }
        }
        activity_piliang_progressbar.progress = totalProgress
    }

    /**
     * Skips null and already disposed subscriptions, so stages may call it more than once.
     */
    fun disposeQuietly(disposable: RxDisposable?) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose()
        }
    }

    // The name DownloadUrlCallback calls disposeQuietly by.
    fun disposeSafely(disposable: RxDisposable?) = disposeQuietly(disposable)

    /**
     * Accessors through which the anonymous observers above reach the disposables and counters.
     */
    fun getTimerDisposable(): RxDisposable? {
        return timerDisposable
    }

    fun setTimerDisposable(d: RxDisposable) {
        this.timerDisposable = d
    }

    fun getTitleText(): String {
        return title
    }

    fun getUploadDisposable(): RxDisposable? {
        return uploadDisposable
    }

    fun setUploadDisposable(d: RxDisposable) {
        this.uploadDisposable = d
    }

    fun getCompressDisposable(): RxDisposable? {
        return compressDisposable
    }

    fun setCompressDisposable(d: RxDisposable) {
        this.compressDisposable = d
    }

    fun getDownloadDisposable(): RxDisposable? {
        return downloadDisposable
    }

    fun setDownloadDisposable(d: RxDisposable) {
        this.downloadDisposable = d
    }

    fun getPollDisposable(): RxDisposable? {
        return pollDisposable
    }

    fun setPollDisposable(pollDisposable: RxDisposable) {
        this.pollDisposable = pollDisposable
    }

    /**
     * True after showSuccessState, or, during a local compression, after the worker reported
     * success.
     */
    fun isAllDone(): Boolean {
        return allDone
    }

    fun getFileKey(): String {
        return fileKey
    }

    fun setFileKey(key: String) {
        this.fileKey = key
    }

    fun setRemainingTime(remainingTime: Long) {
        this.remainingTime = remainingTime
    }

    fun getRemainingTime(): Long {
        return remainingTime
    }

    /**
     * No range check; each stage keeps its own upper bound.
     */
    fun setProgressValue(progressValue: Int) {
        this.progressValue = progressValue
    }

    fun getProgressValue(): Int {
        return progressValue
    }

    /**
     * Only the flag changes; callers decide when to start the next file.
     */
    fun setProcessing(processing: Boolean) {
        this.processing = processing
    }

    /**
     * Returns the same mutable list the adapter shows, not a copy.
     */
    fun getFileList(): List<FileInForBean> {
        return fileList
    }

    fun getAdapter(): BaseQuickAdapter<*, *>? {
        return adapter
    }
}
