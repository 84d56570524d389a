package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import java.io.File
import java.util.Locale
import unnamed.ActivityPresenter
import unnamed.CommonUtils
import unnamed.FileSizeUtil
import unnamed.FileTypeHelper
import unnamed.ImageLoader2
import unnamed.ToastUtils

/**
 * Result screen that every finished job opens, with the String extras path (the result file) and title (the job);
 * the callers' other extras (down, filekey, type) are not needed here. It shows the file, opens it by kind,
 * shares it, and goes to the files tab or home. Each opening counts one use against the free-use counters that
 * the job screens check ("usercishu" logged in, "youkecishu" guest) and marks "isconvertsuccess" for the login flow.
 */
class ConvertSuccessActivity : BaseActivity<ActivityPresenter>() {
    var path = ""
    var pageTitle = ""

    override fun createPresenter(): ActivityPresenter {
        return ActivityPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_convert_success)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = CommonUtils.getStatusBarHeightFrom(this)
        path = intent.getStringExtra("path") ?: ""
        pageTitle = intent.getStringExtra("title") ?: ""
        if (savedInstanceState == null) {
            countUse()
        }

        findViewById<TextView>(R.id.activity_convert_success_title).text = pageTitle
        val file = File(path)
        findViewById<TextView>(R.id.activity_convert_success_name).text = file.name
        findViewById<TextView>(R.id.activity_convert_success_size).text =
            CommonUtils.formatFileSize(FileSizeUtil.getFileSize(path))
        ImageLoader2.load(
            FileTypeHelper.getInstance().getFileIcon(this, CommonUtils.getFileExtension(path), 2),
            findViewById<ImageView>(R.id.activity_convert_success_image),
            R.drawable.image_default
        )
        findViewById<ImageView>(R.id.activity_convert_success_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.activity_convert_success_open).setOnClickListener { openResultFile() }
        findViewById<TextView>(R.id.activity_convert_success_share).setOnClickListener { shareFile() }
        findViewById<TextView>(R.id.activity_convert_success_files).setOnClickListener { openMain(true) }
        findViewById<TextView>(R.id.activity_convert_success_home).setOnClickListener { openMain(false) }
    }

    fun countUse() {
        prefs.putBoolean("isconvertsuccess", true)
        val key = if (app.token.isNullOrEmpty()) "youkecishu" else "usercishu"
        prefs.putInt(key, prefs.getInt(key, 0) + 1)
    }

    private fun extension(): String = CommonUtils.getFileExtension(path).uppercase(Locale.getDefault())

    private fun isIn(extensions: String): Boolean =
        extension().isNotEmpty() && extensions.uppercase(Locale.getDefault()).contains(extension())

    /**
     * CAD results: a zip is unzipped next to it and listed, a drawing opens in a CAD viewer; images show big; image
     * zips go to the image preview; videos open in a player; every other document opens in the document viewer.
     */
    fun openResultFile() {
        val file = File(path)
        if (!file.exists()) {
            ToastUtils.show("文件不存在!")
            return
        }
        if (pageTitle.uppercase(Locale.getDefault()).startsWith("CAD") && extension() == "ZIP") {
            val unzipPath = App.downDir + file.name.substringBeforeLast(".")
            try {
                if (!File(unzipPath).exists()) {
                    CommonUtils.unzipFile(file, unzipPath)
                }
                startActivity(Intent(this, CadListActivity::class.java).putExtra("path", unzipPath))
            } catch (e: Exception) {
                ToastUtils.show("解压失败!")
            }
        } else if (isIn(FileTypeHelper.cadExtensions)) {
            CommonUtils.openFile(this, file)
        } else if (isIn(FileTypeHelper.imageExtensions)) {
            showBigImage(path)
        } else if (extension() == "ZIP" && pageTitle.contains("图片")) {
            startActivity(
                Intent(this, ImageYuLanActivity::class.java)
                    .putExtra("path", path).putExtra("title", pageTitle).putExtra("password", "")
            )
        } else if (isIn(FileTypeHelper.videoExtensions)) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(fileUri(file), "video/*")
            startActivity(intent)
        } else {
            startActivity(
                Intent(this, TbsWebviewActivity::class.java)
                    .putExtra("path", path).putExtra("title", pageTitle).putExtra("password", "")
            )
        }
    }

    private fun fileUri(file: File): Uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)

    /** Shares the result file itself through the system chooser. */
    fun shareFile() {
        val file = File(path)
        if (!file.exists()) {
            ToastUtils.show("文件不存在!")
            return
        }
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri(file))
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.type = FileTypeHelper.getInstance().getMimeType(file.name)
        startActivity(Intent.createChooser(shareIntent, "分享" + file.name + "到"))
    }

    /** Back to the main screen, on the files tab when files is true (the isFlies convention). */
    fun openMain(files: Boolean) {
        val intent = Intent(this, MainActivity::class.java)
        if (files) {
            intent.putExtra("isFlies", true)
        }
        startActivity(intent)
        finish()
    }
}
