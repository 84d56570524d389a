/*
 * Shows one picked file, passed as JSON in the "data" extra, and compresses it either on the
 * device or through a remote conversion service, depending on the "title" extra. For "视频压缩" it
 * previews the video with the IJK player, probes the source resolution on a worker thread, and
 * runs an ffmpeg command; for "图片压缩" it re-encodes a decoded bitmap as JPEG on a worker thread;
 * other titles upload the file as a multipart form through FileConvertManager. The start button
 * gates each run on storage permission, a server use count, login and membership state kept in
 * static App fields, and file size limits. Worker threads report back through the handler: message
 * 1 means a local run ended and compressSuccess decides the outcome, 2 means the probe failed, and
 * 3 means the probe finished. Before a local run, uploadTask records the task under a freshly
 * hashed fileKey, and reportStatus later marks that same key as failed if the run does not
 * succeed.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Message
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.AppUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.example.yinleme.zhuanzhuandashi.bean.TitleSelectBean
import com.example.yinleme.zhuanzhuandashi.manager.VideoPlayerIJK
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.google.gson.Gson

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit

import tv.danmaku.ijk.media.player.IMediaPlayer

import unnamed.ActivityPresenter
import unnamed.ApiClient
import unnamed.Analytics
import unnamed.DateFormatUtils
import unnamed.DensityUtils
import unnamed.DeviceFlags
import unnamed.Disposable
import unnamed.EditTextWatcher
import unnamed.FfmpegRunner
import unnamed.FfprobeRunner
import okhttp3.RequestBody
import unnamed.FileConvertManager
import unnamed.FileSizeUtil
import unnamed.FileTypeHelper
import unnamed.EncryptUtils
import unnamed.ImageLoader2
import unnamed.IoScheduler
import unnamed.LogUtil
import unnamed.MainScheduler
import okhttp3.MediaType
import unnamed.Observable
import unnamed.PathUtils
import unnamed.PermissionManager
import unnamed.VideoPlayerListener
import okhttp3.MultipartBody
import unnamed.Observer
import unnamed.ToastUtils
import unnamed.CommonUtils

/**
 * UI callbacks and worker threads share state through the fields below. saveName, savePath,
 * fileKey, quality and resolutionHeight must hold their final values before the thread that reads
 * them is started, because the threads read these fields directly.
 */
class PdfCompressActivity : BaseActivity<ActivityPresenter>() {
    override fun createPresenter(): ActivityPresenter = ActivityPresenter()

    /**
     * Decoded in onCreate only for the "图片压缩" title, with rotation applied. startCompress
     * dereferences it with !!, so an image that fails to decode stops the image path at that
     * point.
     */
    private var previewBitmap: Bitmap? = null

    /**
     * Created lazily on the first PNG hint and reused afterwards; each showPngHintDialog call
     * installs its content view and click listeners again.
     */
    private var dialog: AlertDialog? = null

    /**
     * Set to true only by a worker thread, after a finished image write or an ffmpeg return code
     * of 0, and read by the handler on message 1. Nothing in this class sets it back to false once
     * it is true.
     */
    private var compressSuccess: Boolean = false

    /**
     * The probed source size. The local variables of the same names inside onPrepared shadow these
     * fields, so display scaling never changes them.
     */
    private var videoWidth: Int = 0
    private var videoHeight: Int = 0
    /**
     * Target height for ffmpeg's scale filter. A value of 0 means no resolution is chosen, and the
     * start button refuses to run. The probe sets it to the source height, and a chip tap sets it
     * from the chip label, so "480P" gives 480.
     */
    private var resolutionHeight: Int = 0
    /**
     * Each label is a number followed by P. The chip click removes the P to get a height, so every
     * entry must keep that form.
     */
    private var resolutionList = listOf<String>("240P", "320P", "360P", "480P", "640P", "720P", "960P")
    /**
     * Backing data for the resolution adapter. Message 3 can insert an extra chip at index 0 for a
     * source height that is not in resolutionList.
     */
    private var titleList = mutableListOf<TitleSelectBean>()
    private var adapter: BaseQuickAdapter<TitleSelectBean, BaseViewHolder>? = null
    private var surfaceView: SurfaceView? = null
    /**
     * Flips on each onPrepared call. The layout and timer setup runs only on calls where this is
     * true, and it then becomes false, so the next prepare only sets it back to true.
     */
    private var ready: Boolean = true
    /**
     * Length reported by the player. It is used as the progress bar maximum, so bar progress and
     * player position share the same units.
     */
    private var duration: Int = 0
    /**
     * Handle for the 100 ms progress tick. It is stored in onSubscribe and cleared by
     * disposeProgressTimer.
     */
    private var progressDisposable: Disposable? = null
    /**
     * True after playback completes or fails. While it is true, the play button reloads the video
     * instead of resuming it.
     */
    private var paused: Boolean = false
    /** The server's use count is known (App.loginType), so the start button goes on past the count fetch. */
    private var countFetched: Boolean = false

    /**
     * Shows the pause button while playing (true) and the play button otherwise, so exactly one of
     * the two is visible.
     */
    fun setPlayIcon(b: Boolean) {
        if (b) {
            findViewById<ImageView>(R.id.activity_video_yu_lan_play).visibility = View.GONE
            findViewById<ImageView>(R.id.activity_video_yu_lan_btn_pause).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.activity_video_yu_lan_play).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.activity_video_yu_lan_btn_pause).visibility = View.GONE
        }
    }

    /**
     * Only the "视频压缩" branch of onCreate calls this. It builds a surface that fills its parent,
     * hands the surface and the file path to the player view, and wires the play and pause buttons
     * to pause or resume playback together with the progress tick.
     */
    fun initPlayer() {
        surfaceView = SurfaceView(this)
        val lp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
            Gravity.CENTER
        )
        surfaceView?.layoutParams = lp
        // The player is loaded from surfaceChanged, so loading waits until the surface exists and
        // has a size. Each later size change triggers another load.
        surfaceView?.holder!!.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(p0: SurfaceHolder) {
            }
            override fun surfaceChanged(p0: SurfaceHolder, p1: Int, p2: Int, p3: Int) {
                LogUtil.log("VideoPlayerListener surfaceChanged")
                findViewById<VideoPlayerIJK>(R.id.video_yu_lan_view).load()
            }

            override fun surfaceDestroyed(p0: SurfaceHolder) {
            }
        })

        findViewById<VideoPlayerIJK>(R.id.video_yu_lan_view).setListener(object :
            VideoPlayerListener {
            override fun onPrepared(mediaPlayer: IMediaPlayer?) {
                if (ready) {
                    LogUtil.log("VideoPlayerListener onPrepared")
                    ready = false

                    var mMediaPlayer = mediaPlayer!!

                    var videoWidth = mMediaPlayer.videoWidth
                    var videoHeight = mMediaPlayer.videoHeight

                    LogUtil.log("videoWidth==" + videoWidth + " /videoHeight==" + videoHeight)

                    // Fits the video to the surface while keeping its aspect ratio. A video taller
                    // than the surface is scaled to the surface height; otherwise a wider one is
                    // scaled to the width; otherwise a shorter one is scaled up to the height.
                    // Example: 1920x1080 on a 1080x600 surface is taller, so ratio = 600/1080 ≈
                    // 0.556 and the result is 1066x600.
                    if (videoHeight > surfaceView!!.height) {
                        val ratio = surfaceView!!.height.toFloat() / videoHeight
                        videoHeight = surfaceView!!.height
                        videoWidth = (videoWidth * ratio).toInt()
                    } else if (videoWidth > surfaceView!!.width) {
                        val ratio = surfaceView!!.width.toFloat() / videoWidth
                        videoWidth = surfaceView!!.width
                        videoHeight = (videoHeight * ratio).toInt()
                    } else if (videoHeight < surfaceView!!.height) {
                        val ratio = surfaceView!!.height.toFloat() / videoHeight
                        videoHeight = surfaceView!!.height
                        videoWidth = (videoWidth * ratio).toInt()
                    }
                    // Only the surface's layout size changes here. The stored source size and the
                    // compression target stay as the probe set them.
                    val lp = surfaceView!!.layoutParams as FrameLayout.LayoutParams
                    lp.height = videoHeight
                    lp.width = videoWidth
                    surfaceView!!.layoutParams = lp

                    duration = findViewById<VideoPlayerIJK>(R.id.video_yu_lan_view).duration.toInt()

                    LogUtil.log("maxJinDu==" + duration)
                    // Setting the maximum to the duration lets the tick copy the player position
                    // straight into the bar with no scaling.
                    findViewById<SeekBar>(R.id.activity_video_yu_lan_progressbar).max = duration

                    findViewById<TextView>(R.id.activity_video_yu_lan_alltime)
                        .text = CommonUtils.formatDuration(duration.toLong())

                    setPlayIcon(true)
                    startProgressTimer()
                    paused = false
                } else {
                    ready = true
                }
            }

            override fun onCompletion(p0: IMediaPlayer?) {
                LogUtil.log("VideoPlayerListener onCompletion")
                // Marking the video as paused makes the next play tap reload it from the start
                // instead of calling start() on a finished player.
                paused=true
                disposeProgressTimer()
                //播放完毕，进度条应该拖到右端点
                findViewById<SeekBar>(R.id.activity_video_yu_lan_progressbar).progress = duration
                setPlayIcon(false)
            }

            override fun onError(p0: IMediaPlayer?, p1: Int, p2: Int): Boolean {
                LogUtil.log("VideoPlayerListener onError")
                setPlayIcon(false)
                paused=true
                return false
            }

            override fun onSeekComplete(p0: IMediaPlayer?) {
                LogUtil.log("VideoPlayerListener onSeekComplete")
            }

            override fun onInfo(p0: IMediaPlayer?, p1: Int, p2: Int): Boolean {
                LogUtil.log("VideoPlayerListener onInfo")
                return false
            }

            override fun onBufferingUpdate(p0: IMediaPlayer?, p1: Int) {
                LogUtil.log("VideoPlayerListener onBufferingUpdate")
            }

            override fun onVideoSizeChanged(
                p0: IMediaPlayer?,
                p1: Int,
                p2: Int,
                p3: Int,
                p4: Int
            ) {
                LogUtil.log("VideoPlayerListener onVideoSizeChanged")
            }

        })

        findViewById<VideoPlayerIJK>(R.id.video_yu_lan_view).setVideoPath(fileInfo?.path, surfaceView)
        // The player's status flag is read as "playing". A playing video is paused and its tick
        // stopped. A stopped video reloads if it had completed or failed, and otherwise resumes
        // and restarts the tick.
        findViewById<ImageView>(R.id.activity_video_yu_lan_play).setOnClickListener(View.OnClickListener {
            if (findViewById<VideoPlayerIJK>(R.id.video_yu_lan_view).status) {
                findViewById<VideoPlayerIJK>(R.id.video_yu_lan_view).pause()
                disposeProgressTimer()
                setPlayIcon(false)
            } else {
                if(paused) {
                    findViewById<VideoPlayerIJK>(R.id.video_yu_lan_view).load()
                }else {
                    findViewById<VideoPlayerIJK>(R.id.video_yu_lan_view).start()
                    startProgressTimer()
                }
                setPlayIcon(true)
            }
        })

        findViewById<ImageView>(R.id.activity_video_yu_lan_btn_pause).setOnClickListener(View.OnClickListener {
            if (findViewById<VideoPlayerIJK>(R.id.video_yu_lan_view).status) {
                findViewById<VideoPlayerIJK>(R.id.video_yu_lan_view).pause()
                disposeProgressTimer()
                setPlayIcon(false)
            }
        })
    }

    /**
     * Does nothing when no timer exists or it is already disposed, so callers can invoke it
     * without checking first.
     */
    fun disposeProgressTimer() {
        if (progressDisposable != null && !progressDisposable!!.isDisposed) {
            progressDisposable!!.dispose()
            progressDisposable = null
        }
    }

    /**
     * Every 100 ms on the main thread, copies the player position into the progress bar and the
     * elapsed-time text. Ticks where the position is greater than duration are skipped, which
     * keeps the bar within its maximum.
     */
    fun startProgressTimer() {
        val tick = Observable.interval(100, TimeUnit.MILLISECONDS)

        tick.observeOn(MainScheduler.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onNext(aLong: Long) {
                    LogUtil.log("video_yu_lan_view?.currentPosition:" + findViewById<VideoPlayerIJK>(R.id.video_yu_lan_view)?.getCurrentPosition() + "----" + duration.toLong())
                    if (findViewById<VideoPlayerIJK>(R.id.video_yu_lan_view)?.currentPosition!! <= duration) {
                        findViewById<SeekBar>(R.id.activity_video_yu_lan_progressbar).progress =
                            findViewById<VideoPlayerIJK>(R.id.video_yu_lan_view)?.currentPosition!!.toInt()

                        findViewById<TextView>(R.id.activity_video_yu_lan_nowtime).text =
                            CommonUtils.formatDuration(findViewById<VideoPlayerIJK>(R.id.video_yu_lan_view)?.currentPosition!!)
                    }
                }

                override fun onError(e: Throwable) {}

                override fun onComplete() {}

                override fun onSubscribe(d: Disposable) {
                    progressDisposable = d
                }
            })
    }

    internal var title: String = ""
    /**
     * Taken from the intent and sent to the server only for the "PDF压缩" title.
     */
    private var password: String = ""
    /**
     * Percentage kept as a string, between 5 and the seek bar maximum. The seek bar listener
     * enforces the lower bound. Local paths divide it by 100, so "70" becomes 0.7.
     */
    private var quality: String = "70"
    /**
     * Opaque category string. It is passed to analytics, to the VIP page and to the success
     * screen.
     */
    internal var type: String = ""
    /**
     * For images, the full output file name with its extension. For video, the base name only,
     * because startCompress appends the source extension.
     */
    private var saveName: String = ""
    private var savePath: String = ""
    internal var fileInfo: FileInForBean? = null
    /**
     * Lower-case MD5 built per local run. addTask, updateFileState and the success screen all
     * receive this same key, so it must not change between uploadTask and reportStatus.
     */
    private var fileKey: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_compress)

        val params = findViewById<View>(R.id.layout_status_height).layoutParams
        params.height = CommonUtils.getStatusBarHeightFrom(this)

        // The "data" extra is required. Gson returns null for a null string, so fileInfo stays
        // null, and the size lines below then stop at !!.
        val data: String? = intent.getStringExtra("data")
        Gson().fromJson(data, FileInForBean::class.java)?.let {
            fileInfo = it
        }

        // Calling toString on a missing extra gives the text "null", not an empty string, so an
        // absent title matches none of the title branches.
        title = intent.getStringExtra("title").toString()
        password = intent.getStringExtra("password").toString()
        type = intent.getStringExtra("type").toString()

        findViewById<TextView>(R.id.activity_pdf_compress_name).text = fileInfo?.name
        findViewById<TextView>(R.id.activity_pdf_compress_size).text =
            CommonUtils.formatFileSize(fileInfo?.size!!)
        findViewById<TextView>(R.id.activity_pdf_compress_size3).text =
            "视频大小：" + CommonUtils.formatFileSize(fileInfo?.size!!)

        // Estimated output size = original size × quality / 100. With the default "70", a
        // 10,000,000-byte file shows about 7,000,000 bytes. The ffmpeg command later reads this
        // displayed text back as its -fs limit.
        findViewById<TextView>(R.id.activity_pdf_compress_size2).text = CommonUtils.formatFileSize(
            (fileInfo?.size!! * (quality.toInt()) * 0.01f).toLong()
        )

        findViewById<TextView>(R.id.activity_pdf_compress_size).isSelected = true
        findViewById<TextView>(R.id.activity_pdf_compress_title).text = title



        if (title == "图片压缩") {
            // lastIndexOf returns -1 for a name with no dot, and substring(0, -1) then throws, so
            // image and video names must contain an extension.
            var name = fileInfo?.name!!.substring(0, fileInfo?.name!!.lastIndexOf("."))

            findViewById<ImageView>(R.id.activity_pdf_compress_image).visibility = View.GONE
            findViewById<ImageView>(R.id.activity_pdf_compress_image2).visibility = View.VISIBLE

            ImageLoader2.load(
                fileInfo?.path,
                findViewById<ImageView>(R.id.activity_pdf_compress_image2),
                R.drawable.image_default
            )


            previewBitmap = CommonUtils.decodeBitmapWithRotation(fileInfo?.path!!, true)


            // The output is JPEG-encoded in all cases. A ".jpeg" name keeps ".jpeg", and every
            // other name gets ".jpg". For example, "a.PNG" is lowercased, matches ".png" and
            // becomes "a.jpg", or a non-clashing variant if one already exists in App.downDir.
            saveName = if (fileInfo?.name!!.toLowerCase().endsWith(".png")) {
                CommonUtils.getNonConflictingName(
                     name+".jpg",
                    App.downDir
                )
            }  else if (fileInfo?.name!!.toLowerCase().endsWith(".PNG")) {
                CommonUtils.getNonConflictingName(
                     name+".jpg",
                    App.downDir
                )
            } else if (fileInfo?.name!!.toLowerCase().endsWith(".jpeg")) {
                CommonUtils.getNonConflictingName(
                    name + ".jpeg",
                    App.downDir
                )
            }  else if (fileInfo?.name!!.toLowerCase().endsWith(".jpg")) {
                CommonUtils.getNonConflictingName(
                    name + ".jpg",
                    App.downDir
                )
            }  else
                CommonUtils.getNonConflictingName(
                    name+".jpg",
                    App.downDir
                )

        } else {
            // Non-image titles show an icon chosen from the file extension instead of a preview.
            ImageLoader2.load(
                FileTypeHelper.getInstance().getFileIcon(this, CommonUtils.getFileExtension(fileInfo?.path), 2),
                findViewById<ImageView>(R.id.activity_pdf_compress_image),
                R.drawable.image_default
            )

        }

        findViewById<ImageView>(R.id.activity_pdf_compress_back).setOnClickListener(View.OnClickListener {
            finish()
        })
        if (title == "视频压缩") {
            findViewById<EditText>(R.id.activity_pdf_compress_video_saveName).addTextChangedListener(
                EditTextWatcher(findViewById<EditText>(R.id.activity_pdf_compress_video_saveName))
            )
            findViewById<LinearLayout>(R.id.activity_pdf_compress_pdfselect).visibility = View.GONE

            findViewById<ImageView>(R.id.activity_pdf_compress_image).visibility = View.GONE
            findViewById<TextView>(R.id.activity_pdf_compress_name).visibility = View.GONE
            findViewById<TextView>(R.id.activity_pdf_compress_size).visibility = View.GONE
            findViewById<LinearLayout>(R.id.activity_video_yu_lan_video).visibility = View.VISIBLE
            var name = fileInfo?.name!!.substring(0, fileInfo?.name!!.lastIndexOf("."))


            saveName = CommonUtils.getNonConflictingName(
                name+"."+CommonUtils.getFileExtension(fileInfo?.name!!),
                App.downDir
            )
            // The editable default becomes the "视频压缩_" prefix plus the current time. At start
            // time, the name is read back from whatever the user leaves in the field.
            saveName = "视频压缩_" + CommonUtils.getCurrentTime()

            findViewById<EditText>(R.id.activity_pdf_compress_video_saveName).setText(saveName)
            // The loading dialog stays up until the probe thread posts message 2 or 3.
            showLoadingDialog()
            startProbeThread()
            for (title in resolutionList) {
                val bean = TitleSelectBean()
                bean.title = title
                titleList.add(bean)
            }
            // Five columns with vertical scrolling turned off, so the seven default labels sit in
            // two rows (5 + 2).
            val gridLayoutManager = object : GridLayoutManager(this, 5) {
                override fun canScrollVertically(): Boolean = false
            }
            findViewById<RecyclerView>(R.id.activity_pdf_compress_video_rv).layoutManager = gridLayoutManager
            findViewById<RecyclerView>(R.id.activity_pdf_compress_video_rv).addItemDecoration(
                RecycleGridDivider(DensityUtils.dp2px(6f))
            )
            adapter = object :
                BaseQuickAdapter<TitleSelectBean, BaseViewHolder>(
                    R.layout.item_video_type_list,
                    titleList) {
                override fun convert(
                    holder: BaseViewHolder?,
                    bean: TitleSelectBean?
                ) {
                    holder?.getView<TextView>(R.id.item_video_type_list_text)!!.apply {
                        text = bean?.title

                        if (bean?.isCheck!!) {
                            background = ContextCompat.getDrawable(
                                this@PdfCompressActivity,
                                R.drawable.btn_ddd_yellow_bk_5
                            )
                            setTextColor(Color.parseColor("#FFFFFF"))
                        } else {
                            background = ContextCompat.getDrawable(
                                this@PdfCompressActivity,
                                R.drawable.btn_eee_bg_3
                            )
                            setTextColor(Color.parseColor("#999999"))
                        }


                    }
                    // Tapping a chip checks only the tapped position and sets resolutionHeight
                    // from its label. Tapping the chip that is already checked does nothing.
                    holder?.itemView?.setOnClickListener(View.OnClickListener {
                        if (bean?.isCheck!!) return@OnClickListener
                        titleList.forEachIndexed { index, titleSelectBean ->
                            titleSelectBean.isCheck = holder?.layoutPosition == index
                        }

                        // Example: "720P" becomes "720" and then 720.
                        resolutionHeight=bean?.title!!.replace("P","").toInt()


                        // RecyclerView rejects adapter change notifications while it is computing
                        // a layout, so in that case the refresh is posted to run afterwards.
                        if (findViewById<RecyclerView>(R.id.activity_pdf_compress_video_rv).isComputingLayout) {
                            findViewById<RecyclerView>(R.id.activity_pdf_compress_video_rv).post(Runnable {
                                notifyDataSetChanged()
                            })
                        } else {
                            notifyDataSetChanged()
                        }

                    })

                }
            }


            findViewById<RecyclerView>(R.id.activity_pdf_compress_video_rv).adapter = adapter


            initPlayer()
        }

        findViewById<ImageView>(R.id.activity_pdf_compress_video_delete).setOnClickListener(View.OnClickListener {
            if (findViewById<EditText>(R.id.activity_pdf_compress_video_saveName).text.toString().length > 0) {
                findViewById<EditText>(R.id.activity_pdf_compress_video_saveName).setText("")
            }
        })

        findViewById<TextView>(R.id.activity_pdf_compress_video_size).setOnClickListener {}

        // Progress below 5 is pushed back to 5, so quality is never less than 5. Setting the
        // progress calls this listener again with 5, which then takes the else branch and stores
        // "5".
        findViewById<SeekBar>(R.id.activity_pdf_compress_seekbar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                if (progress < 5) {
                    quality = "5"
                    findViewById<SeekBar>(R.id.activity_pdf_compress_seekbar).progress = 5
                } else {
                    quality = progress.toString()
                }
                findViewById<TextView>(R.id.activity_pdf_compress_number).text =
                    quality + "%"
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {}

            // The size estimate is recomputed only when the finger lifts, not on every step of the
            // drag.
            override fun onStopTrackingTouch(p0: SeekBar?) {
                findViewById<TextView>(R.id.activity_pdf_compress_size2).text =
                    CommonUtils.formatFileSize(
                        (fileInfo?.size!! * (quality.toInt()) * 0.01f).toLong()
                    )

            }
        })

        findViewById<SeekBar>(R.id.activity_video_yu_lan_progressbar).setOnSeekBarChangeListener(
            object :
                SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                }

                override fun onStartTrackingTouch(p0: SeekBar?) {}

                // Seeks to the released position. If the video is not playing, it also starts
                // playback and the tick so the bar keeps moving.
                override fun onStopTrackingTouch(mProgressBar: SeekBar?) {
                    val time = mProgressBar?.progress
                    findViewById<VideoPlayerIJK>(R.id.video_yu_lan_view).seekTo(time!!.toLong())
                    if (!findViewById<VideoPlayerIJK>(R.id.video_yu_lan_view).status) {
                        findViewById<VideoPlayerIJK>(R.id.video_yu_lan_view).start()
                        setPlayIcon(true)
                        startProgressTimer()
                    }
                }
            })

        Analytics.getInstance().logFileDetails(this, type)

        findViewById<TextView>(R.id.activity_pdf_compress_ok).setOnClickListener(View.OnClickListener {
            // On Android 11 and later, all-files access is required. Without it, a permission
            // dialog is shown and the tap ends.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!Environment.isExternalStorageManager()) {
                    val isRefusePermission = prefs.getBoolean("isRefusePermission", false)
                    if (isRefusePermission) {
                        showPermissionDialog()
                    } else {
                        showPermissionDialog()
                    }
                    return@OnClickListener
                }
            } else {
                // Below Android 11, a read permission is needed. Once a request has been denied
                // (see onRequestPermissionsResult), the dialog is shown instead of asking again.
                if (ContextCompat.checkSelfPermission(
                        this, android.Manifest.permission.READ_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    val isCheckPermissions = prefs.getBoolean("isCheckPermissions", false)
                    if (isCheckPermissions) {
                        showStoragePermissionDialog()
                        return@OnClickListener
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            CommonUtils.requestPermissions(
                                this, storagePermissions
                            )
                            return@OnClickListener
                        }
                    }
                }
            }
            // Video runs need a non-empty name and a chosen resolution. The typed name replaces
            // saveName here, before any path is built from it.
            if (title == "视频压缩") {
                if (findViewById<EditText>(R.id.activity_pdf_compress_video_saveName).text.toString().length == 0) {
                    ToastUtils.show("请输入文件名!")
                    return@OnClickListener
                }
                if (resolutionHeight == 0) {
                    ToastUtils.show("请选择分辨率!")
                    return@OnClickListener
                }
                saveName =
                    findViewById<EditText>(R.id.activity_pdf_compress_video_saveName).text.toString()
            }

            // PPT runs skip every count and membership check when isPptUnlimited is on.
            if (DeviceFlags.isPptUnlimited() && "PPT压缩" == title) {
                showLoadingDialog()
                startCompressRequest()

                return@OnClickListener
            }
            // For loginType 0 with count checks on, the first tap fetches the server count in mode
            // "2". checkCompressTimes taps this button again on success, and countFetched stops
            // that second pass from fetching again.
            if (App.loginType == 0 && DeviceFlags.isCountCheckEnabled() && !countFetched) {
                showLoadingDialog()
                checkCompressTimes("2")

                return@OnClickListener
            } else if (app.token.isNotEmpty()) {
                showLoadingDialog()
                fetchUserInfo()
            } else if ((prefs.getInt("youkecishu", 0)) < App.pageIndex && App.loginType <= App.pageIndex - 1) {
                if (title == "视频压缩" || title == "图片压缩") {

                } else {
                    // 104857600 = 100 × 1024 × 1024 bytes. This cap applies only to server-side
                    // titles; video and image runs are not checked.
                    if (FileSizeUtil.getFileSize(fileInfo?.path) > 104857600L) {
                        showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                        return@OnClickListener
                    }
                }
                if (title == "视频压缩" || title == "图片压缩") {
                    showLoadingDialog()
                    startCompress()
                } else {
                    showLoadingDialog()
                    startCompressRequest()
                }
            } else {
                Analytics.getInstance().logVipHint(this, type)
                if (title == "视频压缩" || title == "图片压缩") {

                } else {
                    if (FileSizeUtil.getFileSize(fileInfo?.path) > 104857600L) {
                        showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                        return@OnClickListener
                    }
                }
                openVipPage(type)
            }
        })

        // The prefetch uses mode "1", which only updates App.loginType and countFetched. It shows
        // nothing unless the request errors.
        if (App.loginType == 0 && DeviceFlags.isCountCheckEnabled()) {
            checkCompressTimes("1")
        }

        CommonUtils.ensureDirectory(App.downDir)
    }

    /**
     * The video path builds fileKey from the user key, name, extension, current millis and a
     * 10-character random code. It then records the task and starts ffmpeg on a worker thread. The
     * image path goes through the PNG hint or straight to startImageCompress.
     */
    fun startCompress() {
        if (title == "视频压缩") {
            fileKey = EncryptUtils.encryptMD5ToString(
                        app.userKey +
                                saveName +
                                "." +
                                CommonUtils.getFileExtension(fileInfo?.name!!) +
                                System.currentTimeMillis() +
                                CommonUtils.getRandomCode(10)
                    ).toLowerCase()

            uploadTask("videocompress", saveName + "." + CommonUtils.getFileExtension(fileInfo?.name!!))


            // The path is plain string concatenation, so any separator has to come from
            // App.downDir itself.
            savePath = App.downDir + saveName + "." + CommonUtils.getFileExtension(fileInfo?.name!!)
            LogUtil.log("savePath:" + savePath)
            setLoadingText("正在压缩...")
            runFfmpegCompress()
        } else if (title == "图片压缩") {
            if (fileInfo?.name!!.toLowerCase().endsWith(".png")) {
                // The loading dialog is hidden before the hint appears. Confirming shows it again;
                // cancelling leaves nothing running.
                dismissLoadingDialog()
                showPngHintDialog(previewBitmap!!, (quality.toInt()) * 0.01f)
            } else {
                startImageCompress(previewBitmap!!, (quality.toInt()) * 0.01f)
            }
        }
    }

    /** Makes the file key, records the task on the server and compresses the image. */
    private fun startImageCompress(bitmap: Bitmap, quality: Float) {
        fileKey = EncryptUtils.encryptMD5ToString(
                    app.userKey +
                            saveName +
                            System.currentTimeMillis() +
                            CommonUtils.getRandomCode(10)
                ).toLowerCase()

        uploadTask("imagecompress", saveName )

        setLoadingText("正在压缩...")
        compressImageAsync(bitmap, quality)
    }

    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * binds to the main looper. Worker threads post here to touch views.
     */
    val handler = object : android.os.Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // On success, opens ConvertSuccessActivity with the output path and the same
                // fileKey, then finishes this screen. On failure, reports status "2" for that key.
                // The loading dialog is dismissed in both cases.
                1 -> {
                    if (compressSuccess) {
                        val intent = Intent(this@PdfCompressActivity, ConvertSuccessActivity::class.java)
                        intent.putExtra("path", savePath)
                        intent.putExtra("title", title)
                        intent.putExtra("down", "")
                        intent.putExtra("filekey", fileKey)
                        intent.putExtra("type", type)
                        startActivity(intent)
                        finish()
                    } else {
                        reportStatus("2")
                        ToastUtils.show("压缩失败!")
                    }

                    dismissLoadingDialog()
                }

                2 -> {
                    // The probe failed, so no chip is preselected and the user must pick a
                    // resolution before starting.
                    dismissLoadingDialog()
                }

                3 -> {
                    // Example: a probed height of 720 checks the existing "720P" chip. A height of
                    // 1080 has no chip, so a checked "1080P" entry is inserted first.
                    // resolutionHeight already holds the probed value, so starting works without a
                    // tap.
                    var newMp4 = videoHeight.toString() + "P"

                    if (resolutionList.contains(newMp4)) {
                        titleList.forEachIndexed { index, titleSelectBean ->
                            if (newMp4 == titleSelectBean.title) {
                                titleSelectBean.isCheck = true
                            }
                        }
                    } else {
                        val bean = TitleSelectBean()
                        bean.title = newMp4
                        bean.isCheck = true
                        titleList.add(0, bean)
                    }
                    adapter?.notifyDataSetChanged()
                    findViewById<TextView>(R.id.activity_pdf_compress_video_size).text =
                        "原视频分辨率:" + newMp4
                    dismissLoadingDialog()
                }
            }
        }
    }

    /**
     * Fire-and-forget record of a local run under fileKey. The request runs on the IO scheduler,
     * and nothing in the chain acts on the reply or on an error, so compression does not wait for
     * it.
     */
    fun uploadTask(handlerType: String, saveName: String)
    {
        val appPackageName = AppUtils.getAppPackageName()
        ApiClient.getApi()
            .addTask(
                fileKey,
                saveName,
                "local",
                handlerType,
                FileSizeUtil.getFileSize(fileInfo?.path!!).toString(),
                app.token,
                app.userKey,
                CommonUtils.getDeviceModel(),
                appPackageName
            )
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { null }
            .doOnNext {  }
            .doOnError{ }
            .subscribe()
    }

    /**
     * Updates the server state for the current fileKey. The handler sends "2" when a local run
     * fails, so this must run after the uploadTask for the same key.
     */
    fun reportStatus(status: String) {
        ApiClient.getApi().updateFileState(fileKey, status)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { null }
            .doOnNext { }
            .doOnError { }
            .subscribe()
    }

    /**
     * On a reply with code 1, stores the server count in App.loginType and sets countFetched. In
     * mode "2" it hides the loading dialog and, if the count arrived, taps the start button again.
     * On error it hides the dialog, but the toast appears only in mode "2".
     */
    fun checkCompressTimes(mType: String) {
        ApiClient.getApi().getFileCount(app.userKey, "0", "1", "", "0")
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { null }
            .doOnNext { bean ->
                if (bean != null && bean.code == 1) {
                    App.loginType = bean.data
                    countFetched = true
                }
                if (mType == "2") {
                    dismissLoadingDialog()
                    if (countFetched) findViewById<TextView>(R.id.activity_pdf_compress_ok).performClick()
                }
            }
            .doOnError {
                dismissLoadingDialog()
                if (mType == "2") {
                    ToastUtils.show("服务异常!")
                }
            }
            .subscribe()
    }

    /**
     * A compression starts only while the server's count (bean.data) is below App.vipLevel. For
     * example, with vipLevel 5, a count of 3 runs, and a count of 5 shows the upgrade dialog.
     */
    fun checkFileCount() {
        ApiClient.getApi().getFileCount(app.userKey, "0", "0", "1", "1")
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { null }
            .doOnNext { bean ->
                if (bean != null) {
                    if (bean.code == 1) {
                        if (bean.data < App.vipLevel) {
                            if (title != "视频压缩" && title != "图片压缩") {
                                startCompressRequest()
                            } else {
                                startCompress()
                            }
                        } else {
                            dismissLoadingDialog()
                            showVipUpgradeDialog()
                        }
                    } else {
                        dismissLoadingDialog()
                        ToastUtils.show(bean.msg)
                    }
                } else {
                    dismissLoadingDialog()
                    ToastUtils.show("服务异常!")
                }
            }
            .doOnError {
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }
            .subscribe()
    }

    /**
     * Copies the profile into static App fields and then picks one path: a VIP run with a quota
     * and count checks, a logged-in free run, a guest run on code 401, or the VIP page. Each path
     * that does not start work dismisses the loading dialog itself.
     */
    fun fetchUserInfo() {
        ApiClient.getApi().getUserInfo(app.token)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { null }
            .doOnNext { myBean ->
                if (myBean != null) {
                    if (myBean.code == 1) {
                        if (myBean.data != null) {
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
                                if (myBean.data.vip != null) App.productId = myBean.data.vip.name
                                if (myBean.data.vip != null && myBean.data.vip.package_auth != null) {
                                    App.quota = myBean.data.vip.package_auth.file_maxsize.toInt()
                                    App.vipLevel = myBean.data.vip.package_auth.file_limit_num.toInt()
                                    App.haveWatermark = myBean.data.vip.package_auth.have_watermark.toInt()
                                    App.shareCount = myBean.data.vip.package_auth.table_merge.toInt()
                                    App.downloadCount = myBean.data.vip.package_auth.batch_process.toInt()
                                }
                                if (myBean.data.vip != null && App.vipStatus == "1") {
                                    val format = SimpleDateFormat("yyyy-MM-dd")
                                    // exptime is read as seconds, so it is multiplied by 1000
                                    // before formatting as yyyy-MM-dd.
                                    val expDate = DateFormatUtils.millis2String(myBean.data.vip.exptime.toLong() * 1000, format)
                                    App.userPhone = myBean.data.vip.exptime
                                    App.notMemberText = expDate + "到期"
                                } else {
                                    App.notMemberText = "会员：<font color=\"#FB4F4B\">剩余" + App.memberStatus + "次</font>"
                                }
                                if (title != "视频压缩" && title != "图片压缩") {
                                    // The VIP quota is in megabytes. A quota of 200 allows up to
                                    // 209,715,200 bytes for server-side titles.
                                    if (FileSizeUtil.getFileSize(fileInfo?.path) > App.quota * 1024 * 1024) {
                                        dismissLoadingDialog()
                                        showFileSizeDialog(FileSizeUtil.getFileSize(fileInfo?.path))
                                        return@doOnNext
                                    }
                                }
                                // A vipLevel of 0 skips the server count check entirely; otherwise
                                // checkFileCount decides.
                                if (App.vipLevel == 0) {
                                    if (title != "视频压缩" && title != "图片压缩") {
                                        startCompressRequest()
                                    } else {
                                        startCompress()
                                    }
                                } else {
                                    checkFileCount()
                                }
                            } else if (prefs.getInt("usercishu", 0) < App.startCount && App.loginType <= App.startCount - 1) {
                                if (title != "视频压缩" && title != "图片压缩") {
                                    if (FileSizeUtil.getFileSize(fileInfo?.path) > 104857600L) {
                                        dismissLoadingDialog()
                                        showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                                        return@doOnNext
                                    }
                                }
                                if (title != "视频压缩" && title != "图片压缩") {
                                    startCompressRequest()
                                } else {
                                    startCompress()
                                }
                            } else {
                                dismissLoadingDialog()
                                if (title != "视频压缩" && title != "图片压缩") {
                                    if (FileSizeUtil.getFileSize(fileInfo?.path) > 104857600L) {
                                        showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                                        return@doOnNext
                                    }
                                }
                                openVipPage(type)
                            }
                        } else {
                            dismissLoadingDialog()
                            ToastUtils.show("获取我的信息失败!")
                        }
                    } else if (myBean.code == 401) {
                        if (prefs.getInt("youkecishu", 0) < App.pageIndex && App.loginType <= App.pageIndex - 1) {
                            if (title != "视频压缩" && title != "图片压缩") {
                                if (FileSizeUtil.getFileSize(fileInfo?.path) > 104857600L) {
                                    dismissLoadingDialog()
                                    showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                                    return@doOnNext
                                }
                            }
                            if (title != "视频压缩" && title != "图片压缩") {
                                startCompressRequest()
                            } else {
                                startCompress()
                            }
                        } else {
                            dismissLoadingDialog()
                            Analytics.getInstance().logVipHint(this, type)
                            if (title != "视频压缩" && title != "图片压缩") {
                                if (FileSizeUtil.getFileSize(fileInfo?.path) > 104857600L) {
                                    showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                                    return@doOnNext
                                }
                            }
                            openVipPage(type)
                        }
                    } else {
                        dismissLoadingDialog()
                        ToastUtils.show(myBean.msg)
                    }
                } else {
                    dismissLoadingDialog()
                    ToastUtils.show("获取我的信息失败!")
                }
            }
            .doOnError {
                dismissLoadingDialog()
                ToastUtils.show("获取我的信息失败!")
            }
            .subscribe()
    }

    /**
     * Maps the title to its server endpoint. An unknown title gives "".
     */
    fun getApiPath(): String {
        when (title) {
            "Word压缩" -> return "/doc/wordcompress"
            "PDF压缩" -> return "/pdf/compress"
            "PPT压缩" -> return "/doc/pptcompress"
            "图片压缩" -> return "/img/compress"
            "视频压缩" -> return "/doc/videocompress"
        }
        return ""
    }

    /**
     * file_key here is the MD5 of 20 random decimal digits, separate from the fileKey field used
     * by local runs. page_value is sent only for page-limited devices when App.payStatus is "0".
     * The quality field name depends on the title, and video adds no extra field.
     */
    fun buildRequestBody(bean: ServiceAddressBean): MultipartBody {
        val secureRandom = SecureRandom()
        var randomDigits = ""
        for (i in 0 until 20) {
            randomDigits += secureRandom.nextInt(10)
        }
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("userid", app.userType)
        builder.addFormDataPart("AppSecret", bean.data.appSecret)
        builder.addFormDataPart("serverid", bean.data.serverid)
        builder.addFormDataPart("file_key", EncryptUtils.encryptMD5ToString(randomDigits))
        if (DeviceFlags.isPageLimited(this) && App.payStatus == "0") {
            builder.addFormDataPart("page_value", App.pageSize.toString())
        }
        when (title) {
            "Word压缩" -> builder.addFormDataPart("quality", quality)
            "PDF压缩" -> {
                builder.addFormDataPart("quality", quality)
                builder.addFormDataPart("password", password)
            }
            "PPT压缩" -> builder.addFormDataPart("quality", quality)
            "图片压缩" -> builder.addFormDataPart("data_quality", quality)
            "视频压缩" -> {}
        }
        val file = File(fileInfo?.path)
        // Building the body only wraps the File; OkHttp reads its bytes when the request is
        // written, not here on the main thread.
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), file)
        builder.addFormDataPart("file", file.name, body)
        return builder.build()
    }

    /**
     * Fetches a conversion server address, then hands the built form, the endpoint and the hint
     * and re-download views to FileConvertManager. The loading dialog is dismissed as soon as any
     * reply arrives.
     */
    fun startCompressRequest() {
        ApiClient.getApi().getServiceAddress()
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { null }
            .doOnNext { bean ->
                dismissLoadingDialog()
                if (bean != null) {
                    if (bean.code == 1) {
                        if (bean.data != null) {
                            FileConvertManager.getInstance().showUploadDialog(
                                this,
                                fileInfo,
                                bean,
                                findViewById<TextView>(R.id.activity_pdf_compress_hint),
                                title,
                                buildRequestBody(bean),
                                getApiPath(),
                                type,
                                findViewById<TextView>(R.id.activity_pdf_compress_redown)
                            )
                        } else {
                            ToastUtils.show("获取转换地址失败!")
                        }
                    } else {
                        ToastUtils.show(bean.msg)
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

    /**
     * Runs on a worker thread. Any failure, such as an empty stream list, a missing field or a
     * non-numeric width, posts message 2 instead of 3.
     */
    fun probeVideoSize(activity: PdfCompressActivity) {
        try {
            var json = FfprobeRunner.getMediaInformation(
                activity.fileInfo?.path!!
            ).getMediaInformation().getAllProperties().optJSONArray("streams")

            // The first stream is used unless its codec is aac or mp3, in which case the second is
            // used. For [aac audio, h264 1280x720], the result is videoWidth 1280 and
            // resolutionHeight 720.
            val stream = if (json.getJSONObject(0).optString("codec_name") ==
                "aac" || json.getJSONObject(0).optString("codec_name") == "mp3"
            )
                json.getJSONObject(1)
            else json.getJSONObject(0)

            val width = stream.optString("width")
            activity.videoWidth = width.toInt()
            val height = stream.optString("height")
            activity.resolutionHeight = height.toInt()
            activity.videoHeight = activity.resolutionHeight
        } catch (e: Exception) {
            activity.handler.sendEmptyMessage(2)
            return
        }
        val msg = Message()
        msg.what = 3
        activity.handler.sendMessage(msg)
    }


    fun compressImageAsync(bitmap: Bitmap, quality: Float) {
        Thread { compressImageTask(this@PdfCompressActivity, bitmap, quality) }.start()
    }

    /**
     * Exceptions from compressImage are dropped, and message 1 is sent regardless. compressSuccess
     * alone tells the handler whether the file was written.
     */
    fun compressImageTask(activity: PdfCompressActivity, bitmap: Bitmap, quality: Float) {
        try {
            activity.compressImage(bitmap, quality)
        } catch (e: Exception) {
        }
        val msg = Message()
        msg.what = 1
        activity.handler.sendMessage(msg)
    }

    fun compressImage(bitmap: Bitmap, quality: Float) {
        // The size limit is the original file size × quality fraction. For example, a
        // 2,000,000-byte file at 0.7 must end up at or below 1,400,000 bytes.
        val maxSize = (FileSizeUtil.getFileSize(fileInfo?.path!!).toFloat()*quality).toLong()
        // The first encode is at 100. While the output is still too large, it re-encodes at 90,
        // 85, and so on down to 0, then stops even if the output is still over the limit.
        var options = 90
        val baos = ByteArrayOutputStream()
        if (fileInfo?.name!!.toLowerCase().endsWith(".png")) {
            // transparent pixels become white, since JPEG has no alpha
            val bit = CommonUtils.replacePixelColor(bitmap, Color.TRANSPARENT, Color.WHITE)
            bit!!.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            while (baos.toByteArray().size  > maxSize) {
                baos.reset()
                bit.compress(Bitmap.CompressFormat.JPEG, options, baos)
                if (options < 5) break
                options -= 5
            }
        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            while (baos.toByteArray().size  > maxSize) {
                baos.reset()
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos)
                if (options < 5) break
                options -= 5
            }
        }
        // A failed write returns before compressSuccess is set, so the handler reports a failure.
        savePath = App.downDir + saveName
        val file = File(savePath)
        try {
            FileOutputStream(file).use { fos ->
                fos.write(baos.toByteArray())
                fos.flush()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return
        }

        compressSuccess = true
    }
    /**
     * Stops the tick and releases the player for every title, since the player view is part of the
     * layout. File.delete removes the temp directory only if it is empty.
     */
    override fun onDestroy() {
        super.onDestroy()

        disposeProgressTimer()
        findViewById<VideoPlayerIJK>(R.id.video_yu_lan_view).release()

        FileConvertManager.getInstance().resetState()

        var file = File(PathUtils.getTempPath(""))
        file.delete()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A result of 0 is PERMISSION_GRANTED, so the download directory is created. The first
        // denial only sets "isCheckPermissions"; later denials, and later start taps, show the
        // storage dialog instead of asking again.
        if (requestCode == App.versionCode) {
            val isPermission: Int = packageManager.checkPermission(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                packageName
            )
            if (isPermission == 0) {
                var file = File(App.downDir)
                if (!file.exists()) {
                    file.mkdirs()
                }
            } else {
                if (prefs.getBoolean("isCheckPermissions", false)) {
                    showStoragePermissionDialog()
                } else {
                    prefs.putBoolean("isCheckPermissions", true)
                }
            }
        }
        PermissionManager.getInstance().reset()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode,data)
        LogUtil.log("resultCode:" + resultCode + "----requestCode:" + requestCode)
        // When returning from either request code, the download directory is created only if the
        // matching access is now granted.
        if (requestCode == 30003) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                if (Environment.isExternalStorageManager()) {
                    var file = File(App.downDir)
                    if (!file.exists()) {
                        file.mkdirs()
                    }
                }
            }
        } else if (requestCode == 40001) {
            if (ContextCompat.checkSelfPermission(
                    this, android.Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                var file = File(App.downDir)
                if (!file.exists()) {
                    file.mkdirs()
                }
            }
        }

    }

    fun runFfmpegCompress() {
        Thread { runFfmpegCompressTask(this@PdfCompressActivity) }.start()
    }

    /**
     * Builds ffmpeg arguments that read the source, cap the output with -fs at the displayed size
     * estimate, scale to resolutionHeight with the width chosen by ffmpeg (-2 keeps the aspect
     * ratio and an even width), and overwrite savePath (-y). Only a return code of 0 counts as
     * success.
     */
    fun runFfmpegCompressTask(activity: PdfCompressActivity) {
        val comm = "-i \"" + activity.fileInfo?.path!! + "\" -fs " +
                activity.findViewById<TextView>(R.id.activity_pdf_compress_size2).text +
                " -vf scale=-2:" + activity.resolutionHeight + " -y \"" + activity.savePath + "\""
        LogUtil.log("comm==" + comm)
        val result = FfmpegRunner.execute(comm).getReturnCode().getValue()
        if (result == 0) {
            activity.compressSuccess=true
        }
        val msg = Message()
        msg.what = 1
        activity.handler.sendMessage(msg)
    }

    fun startProbeThread() {
        Thread { probeVideoSize(this@PdfCompressActivity) }.start()
    }

    /**
     * The content view is set after show(), so it replaces the layout the AlertDialog builds while
     * showing. Confirming restarts the loading dialog and the image compression; cancelling only
     * closes the hint.
     */
    fun showPngHintDialog(bitmap: Bitmap, quality: Float) {
        if (dialog == null) {
            dialog = AlertDialog.Builder(this).create()
        }

        dialog?.show()
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
        val window: Window? = dialog?.getWindow()

        window?.setContentView(R.layout.dialog_caozuo_hint)
        window?.setBackgroundDrawableResource(R.color.transparency)
        window?.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
        val mTextUpdate: TextView? = window?.findViewById(R.id.dialog_caozuo_hint_text)
        val mBtnForceUpdate: TextView? = window?.findViewById(R.id.dialog_caozuo_hint_cancel)
        val mBtnConfirmUpdate: TextView? = window?.findViewById(R.id.dialog_caozuo_hint_ok)

        mTextUpdate?.text = "png压缩后将会变成jpg格式，是否需要压缩？"

        mBtnConfirmUpdate?.setOnClickListener(View.OnClickListener {
            showLoadingDialog()
            startImageCompress(bitmap, quality)
            dialog?.dismiss()
        })
        mBtnForceUpdate?.setOnClickListener(View.OnClickListener { dialog?.dismiss() })
    }
}
