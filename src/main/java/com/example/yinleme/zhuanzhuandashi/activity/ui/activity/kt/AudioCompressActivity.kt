package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import java.io.File
import unnamed.ActivityPresenter
import unnamed.CommonUtils
import unnamed.FfmpegRunner
import unnamed.FileSizeUtil
import unnamed.ToastUtils

/**
 * Local audio compression, opened from the audio list with the String extras path (the audio file), title, type
 * ("audiocompress") and end (not needed here). The user picks a quality (128, 64 or 32 kbit/s); ffmpeg re-encodes the file to MP3 at
 * that bit rate into the app's download folder on a worker thread, and the result screen opens. Non-members are
 * held to the free uses, as on the other job screens.
 */
class AudioCompressActivity : BaseActivity<ActivityPresenter>() {
    var path = ""
    var pageTitle = ""
    var type = ""
    var savePath = ""

    override fun createPresenter(): ActivityPresenter {
        return ActivityPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_compress)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = CommonUtils.getStatusBarHeightFrom(this)
        path = intent.getStringExtra("path") ?: ""
        pageTitle = intent.getStringExtra("title") ?: "音频压缩"
        type = intent.getStringExtra("type") ?: "audiocompress"
        findViewById<TextView>(R.id.activity_audio_compress_title).text = pageTitle
        findViewById<TextView>(R.id.activity_audio_compress_name).text = File(path).name
        findViewById<TextView>(R.id.activity_audio_compress_size).text =
            CommonUtils.formatFileSize(FileSizeUtil.getFileSize(path))
        findViewById<ImageView>(R.id.activity_audio_compress_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.activity_audio_compress_start).setOnClickListener { onStartClick() }
    }

    /** Bit rate of the checked quality: high 128k, middle 64k (the default), low 32k. */
    fun bitRate(): String = when (findViewById<RadioGroup>(R.id.activity_audio_compress_radiogroup).checkedRadioButtonId) {
        R.id.activity_audio_compress_high -> "128k"
        R.id.activity_audio_compress_low -> "32k"
        else -> "64k"
    }

    private fun onStartClick() {
        if (!File(path).exists()) {
            ToastUtils.show("文件不存在!")
            return
        }
        if (App.payStatus != "1") {
            val allowed = if (!app.token.isNullOrEmpty()) prefs.getInt("usercishu", 0) < App.startCount
            else prefs.getInt("youkecishu", 0) < App.pageIndex
            if (!allowed) {
                openVipPage(type)
                return
            }
        }
        val name = File(path).name.substringBeforeLast(".")
        savePath = App.downDir + name + "_" + System.currentTimeMillis() + ".mp3"
        showLoadingDialog()
        setLoadingText("正在压缩...")
        val command = "-i \"" + path + "\" -vn -b:a " + bitRate() + " -y \"" + savePath + "\""
        Thread {
            val ok = FfmpegRunner.execute(command).getReturnCode().getValue() == 0 && File(savePath).exists()
            runOnUiThread { onCompressed(ok) }
        }.start()
    }

    fun onCompressed(ok: Boolean) {
        dismissLoadingDialog()
        if (!ok) {
            ToastUtils.show("压缩失败!")
            return
        }
        val intent = Intent(this, ConvertSuccessActivity::class.java)
        intent.putExtra("path", savePath)
        intent.putExtra("title", pageTitle)
        startActivity(intent)
        finish()
    }
}
