/*
 * Plays the video file named by the launching intent's "path" extra, with a title, back button,
 * play/pause toggle, progress bar and time labels. onCreate builds a SurfaceView, registers a
 * listener on the VideoPlayerIJK view and passes it the path and surface, and each surfaceChanged
 * call triggers play(). onPrepared sizes the surface to the video, sets the bar's maximum from the
 * duration and starts a 100 ms interval timer that copies the playback position into the bar and
 * the current-time label. The player's status and the finished flag decide between pause, resume
 * and replay, and onDestroy stops the timer before it releases the player.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.manager.VideoPlayerIJK
import java.io.File
import java.util.concurrent.TimeUnit
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import unnamed.ActivityPresenter
import unnamed.MainScheduler
import unnamed.CommonUtils
import unnamed.Disposable
import unnamed.LogUtil
import unnamed.Observable
import unnamed.Observer
import unnamed.VideoPlayerListener

class VideoYuLanActivity : BaseActivity<ActivityPresenter>() {

    /**
     * Duration read in onPrepared; it is both the progress bar maximum and the upper bound the
     * timer checks before it moves the bar.
     */
    var maxProgress = 0
    var surfaceView: SurfaceView? = null
    var disposable: Disposable? = null
    /**
     * Set by onCompletion and onError and cleared in onPrepared; onPlayClicked uses it to choose
     * play() (replay) over resume().
     */
    var finished = false
    /**
     * Views found by id are kept here so the repeated findView calls in the timer and click
     * handlers skip the hierarchy search.
     */
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Lets onPrepared run its setup on alternating calls; see onPrepared.
     */
    var prepareEnabled = true

    private var type = "video"
    private var path = ""

    override fun createPresenter() = ActivityPresenter()

    /**
     * A null lookup is not stored, so a missing id is searched again on every call.
     */
    fun findView(id: Int) = viewCache[id] ?: findViewById<View>(id)?.apply { viewCache[id] = this }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    private var fileName = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.example.yinleme.ysds.R.layout.activity_video_yu_lan)
         //适配刘海屏
        findView(R.id.layout_status_height)!!.layoutParams.height = CommonUtils.getStatusBarHeightFrom(this)

        // Concatenating with "" turns a missing extra into the text "null" rather than a Kotlin
        // null.
        path = "" + intent.getStringExtra("path")
        type = "" + intent.getStringExtra("type")
        fileName = File(path).name

        (findView(R.id.activity_video_yu_lan_title) as TextView).text = CommonUtils.getFileName(path)
        (findView(R.id.activity_video_yu_lan_back) as ImageView).setOnClickListener { onBackClicked(it) }

       // Created in code rather than taken from the layout, and handed to the player in
       // setVideoPath below; onPrepared later replaces its width and height.
       surfaceView = SurfaceView(this)
       val params =  FrameLayout.LayoutParams(
               ViewGroup.LayoutParams.MATCH_PARENT,
               ViewGroup.LayoutParams.MATCH_PARENT,
               Gravity.CENTER
            )
        surfaceView?.layoutParams = params
        // Only surfaceChanged does work: every size or format change of this surface calls play()
        // on the player view.
        surfaceView?.holder!!.addCallback(object :SurfaceHolder.Callback{
            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                LogUtil.debug("VideoPlayerListener surfaceChanged")
                (findView(R.id.video_yu_lan_view) as VideoPlayerIJK).play()
            }
            override fun surfaceCreated(holder: SurfaceHolder) {

            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
            }


        })
        (findView(R.id.video_yu_lan_view) as VideoPlayerIJK).setListener(object :VideoPlayerListener{
                override fun onBufferingUpdate(mp: IMediaPlayer?, percent: Int) {
                    LogUtil.debug("VideoPlayerListener onBufferingUpdate")
                }

                override fun onSeekComplete(mp: IMediaPlayer?) {
                    LogUtil.debug("VideoPlayerListener onSeekComplete")
                }

                override fun onPrepared(player: IMediaPlayer?) {
                    // The flag flips on every call, so the first, third and later odd onPrepared
                    // calls do the resize and timer setup, while each even call only re-arms the
                    // flag.
                    if(prepareEnabled) {
                        LogUtil.debug("VideoPlayerListener onPrepared")
                        prepareEnabled = false
                        var videoWidth = player!!.videoWidth
                        var videoHeight = player.videoHeight
                        LogUtil.debug("videoWidth==$videoWidth /videoHeight==$videoHeight")
                        // Only the first matching branch runs, keeping the aspect ratio. For
                        // example, 1920x1080 in an 800 px tall surface gives scale 0.74, so
                        // 1422x800. A 640x360 video in a 1920 px tall surface reaches the last
                        // branch and scales up by the smaller of the two ratios, so it fits within the surface.
                        if (videoHeight > surfaceView!!.height) {
                            val scale = surfaceView!!.height.toFloat() / videoHeight.toFloat()
                            videoHeight = surfaceView!!.height
                            videoWidth = (videoWidth * scale).toInt()
                        } else if (videoWidth > surfaceView!!.width) {
                            val scale = surfaceView!!.width.toFloat() / videoWidth.toFloat()
                            videoWidth = surfaceView!!.width
                            videoHeight = (videoHeight * scale).toInt()
                        } else if (videoHeight < surfaceView!!.height) {
                            val scale = minOf(surfaceView!!.height.toFloat() / videoHeight.toFloat(), surfaceView!!.width.toFloat() / videoWidth.toFloat())
                            videoHeight = (videoHeight * scale).toInt()
                            videoWidth = (videoWidth * scale).toInt()
                        }
                        // Sizes that match none of the branches keep the video's native size. A
                        // 1080x1920 surface and a 1080x1920 video is one example, and so is a
                        // 720x1920 video in that surface, since it is neither taller, wider nor
                        // shorter than the surface.
                        val lp = surfaceView!!.layoutParams as FrameLayout.LayoutParams
                        lp.height = videoHeight
                        lp.width = videoWidth
                        surfaceView!!.layoutParams = lp

                        //找到进度条，设置最大值，开始播放
                        maxProgress = (findView(R.id.video_yu_lan_view) as VideoPlayerIJK).duration.toInt()
                        LogUtil.debug("maxJinDu==$maxProgress")
                        (findView(R.id.activity_video_yu_lan_progressbar) as ProgressBar).max = maxProgress
                        (findView(R.id.activity_video_yu_lan_alltime) as TextView).text = CommonUtils.formatDuration(maxProgress.toLong())
                        // The timer starts only after maxProgress is set, so its first tick
                        // already compares the position with the real duration.
                        updatePlayState(true) //更新播放icon
                        startProgressTimer()
                        finished = false
                    }else{
                        prepareEnabled = true
                    }
                }

                override fun onVideoSizeChanged(player: IMediaPlayer?, width: Int, height: Int, sarNum: Int, sarDen: Int) {
                    LogUtil.debug("VideoPlayerListener onVideoSizeChanged")
                }

                override fun onCompletion(mp: IMediaPlayer?) {
                    LogUtil.debug("VideoPlayerListener onCompletion")
                    // The timer is stopped before the bar is filled to maxProgress, so a late tick
                    // cannot move it back below the end.
                    finished = true
                    disposeTimer()
                    (findView(R.id.activity_video_yu_lan_progressbar) as ProgressBar).progress = maxProgress
                    updatePlayState(false)
                }

                override fun onError(mp: IMediaPlayer?, what: Int, extra: Int): Boolean {
                    LogUtil.debug("VideoPlayerListener onError")
                    // The timer is not disposed here, so after an error it keeps polling the
                    // player's position.
                    updatePlayState(false)
                    finished = true
                    return false
                }

                override fun onInfo(mp: IMediaPlayer?, what: Int, extra: Int): Boolean {
                    LogUtil.debug("VideoPlayerListener onInfo")
                    return false
                }
            })
        (findView(R.id.video_yu_lan_view) as VideoPlayerIJK).setVideoPath(path, surfaceView)
        (findView(R.id.activity_video_yu_lan_play) as ImageView).setOnClickListener { onPlayClicked(it) }
        (findView(R.id.activity_video_yu_lan_btn_pause) as ImageView).setOnClickListener{ onPauseClicked(it)}
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        // The timer goes first so that no tick reads currentPosition from a player that stop and
        // release have already shut down.
        disposeTimer()
        (findView(R.id.video_yu_lan_view) as VideoPlayerIJK).stop()
        (findView(R.id.video_yu_lan_view) as VideoPlayerIJK).release()
        IjkMediaPlayer.native_profileEnd()
        super.onDestroy()
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onPlayClicked(view: View) {
        // A true status pauses, freezes the bar and shows the play icon. Otherwise finished picks
        // between replay and resume.
        if((findView(R.id.video_yu_lan_view) as VideoPlayerIJK).status){
            (findView(R.id.video_yu_lan_view) as VideoPlayerIJK).pause()  //暂停
            disposeTimer()
            updatePlayState(false)
        }else{ //开始播放
            // The replay branch does not start the timer itself. Here the timer is restarted by
            // onPrepared, which also clears finished.
            if(finished){
                (findView(R.id.video_yu_lan_view) as VideoPlayerIJK).play() //重播
            }else{
                (findView(R.id.video_yu_lan_view) as VideoPlayerIJK).resume()//继续播放
                startProgressTimer()
            }
            updatePlayState(true)

        }
    }

    /**
     * Acts only while status is true, so this button can pause but never start playback.
     */
    private fun onPauseClicked(view: View){
        if((findView(R.id.video_yu_lan_view) as VideoPlayerIJK).status){
            (findView(R.id.video_yu_lan_view) as VideoPlayerIJK).pause()
            disposeTimer()
            updatePlayState(false)
        }
    }

    fun disposeTimer() {
        // The reference is cleared only when it was still active; an already disposed subscription
        // stays stored until the next onSubscribe replaces it.
        if(disposable!= null){
            if(!disposable?.isDisposed!!){
                disposable?.dispose()
                disposable = null
            }
        }
    }

    fun startProgressTimer() {
        // Each call opens a new subscription and stores its Disposable in onSubscribe, replacing
        // the previous one. That is why callers run disposeTimer first when they stop playback.
        Observable.interval(100, TimeUnit.MILLISECONDS)
                .observeOn(MainScheduler.mainThread())
                .subscribe(object : Observer<Long> {
                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    override fun onNext(t: Long) {
                        LogUtil.debug("video_yu_lan_view?.currentPosition:" + (findView(R.id.video_yu_lan_view) as VideoPlayerIJK?)?.currentPosition +"----" +  maxProgress.toLong())
                        // Positions beyond maxProgress leave the bar and label unchanged. For
                        // example, with maxProgress 60000, position 5300 sets the bar to 5300 and
                        // the label to formatDuration(5300), but position 60100 changes neither.
                        if((findView(R.id.video_yu_lan_view) as VideoPlayerIJK).currentPosition<= maxProgress) {
                            (findView(R.id.activity_video_yu_lan_progressbar) as ProgressBar)
                                    .progress = (findView(R.id.video_yu_lan_view) as VideoPlayerIJK).currentPosition.toInt()
                            (findView(R.id.activity_video_yu_lan_nowtime) as TextView)
                                    .text = CommonUtils.formatDuration((findView(R.id.video_yu_lan_view) as VideoPlayerIJK).currentPosition)
                        }
                    }

                    override fun onComplete() {
                    }
                    override fun onError(e: Throwable) {
                    }
                })
    }

    /**
     * Exactly one of the two buttons is visible at a time: the pause button while playing, the
     * play button otherwise.
     */
    fun updatePlayState(isPlay : Boolean){
        if(isPlay){
            (findView(R.id.activity_video_yu_lan_play) as ImageView).visibility = View.GONE
            (findView(R.id.activity_video_yu_lan_btn_pause) as ImageView).visibility = View.VISIBLE
        }else{
            (findView(R.id.activity_video_yu_lan_play) as ImageView).visibility = View.VISIBLE
            (findView(R.id.activity_video_yu_lan_btn_pause) as ImageView).visibility = View.GONE
        }
    }
}
