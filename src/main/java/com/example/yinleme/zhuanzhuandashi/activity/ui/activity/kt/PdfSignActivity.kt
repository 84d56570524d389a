/*
 * Shows a chosen PDF's name, size and icon, reads the user's watermark text, checks size and
 * free-use limits, then fetches a converter address and builds the multipart upload for it. The
 * intent extras set the file, password, title and type once in onCreate, and later steps read
 * these fields. A start click runs validation, then shows the loading dialog, then calls
 * fetchServiceAddressAndConvert, which dismisses it when the address response or error arrives.
 * The upload body is built only after an address bean arrives, because its secret and server id go
 * into the form.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.google.gson.Gson
import java.io.File
import unnamed.ActivityPresenter
import unnamed.ApiClient
import unnamed.CommonUtils
import unnamed.FileConvertManager
import unnamed.FileSizeUtil
import unnamed.FileTypeHelper
import unnamed.ImageLoader2
import unnamed.IoScheduler
import unnamed.MainScheduler
import unnamed.EncryptUtils
import okhttp3.MultipartBody
import okhttp3.MediaType
import okhttp3.RequestBody
import unnamed.ToastUtils

/**
 * "PDF添加水印": the PdfToWordActivity contract (extras data = FileInForBean JSON, password, title, type "pdfsign").
 * The user types the watermark text; the same free-use and size gates as the other server jobs apply; then the file
 * goes through FileConvertManager to the converter's /pdf/addwater with the text in form field "water_text", and the
 * manager opens ConvertSuccessActivity with the result.
 */
class PdfSignActivity : BaseActivity<ActivityPresenter>() {
    var fileBean: FileInForBean? = null
    var pageTitle = ""
    var password = ""
    var type = ""

    override fun createPresenter(): ActivityPresenter {
        return ActivityPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_sign)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = CommonUtils.getStatusBarHeightFrom(this)
        // Gson returns null for a null JSON string, so a missing "data" extra leaves fileBean null
        // and the later fileBean?.path reads get null.
        fileBean = Gson().fromJson(intent.getStringExtra("data"), FileInForBean::class.java)
        pageTitle = intent.getStringExtra("title") ?: "PDF添加水印"
        password = intent.getStringExtra("password") ?: ""
        type = intent.getStringExtra("type") ?: "pdfsign"
        findViewById<TextView>(R.id.activity_pdf_sign_title).text = pageTitle
        findViewById<TextView>(R.id.activity_pdf_sign_name).text = fileBean?.name
        findViewById<TextView>(R.id.activity_pdf_sign_size).text =
            CommonUtils.formatFileSize(FileSizeUtil.getFileSize(fileBean?.path))
        ImageLoader2.load(
            FileTypeHelper.getInstance().getFileIcon(this, CommonUtils.getFileExtension(fileBean?.path), 2),
            findViewById<ImageView>(R.id.activity_pdf_sign_image),
            R.drawable.image_default
        )
        findViewById<ImageView>(R.id.activity_pdf_sign_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.activity_pdf_sign_start).setOnClickListener { onStartClick() }
    }

    /**
     * Read from the field on each call, so validation and the upload body both see the text as it
     * is at that moment, trimmed of surrounding spaces.
     */
    fun watermarkText(): String = findViewById<EditText>(R.id.activity_pdf_sign_text).text.toString().trim()

    /**
     * Members are held to their file-size quota (App.quota MB); everyone else to 100 MB and to the free uses
     * counted on the result screen ("usercishu" below App.startCount when logged in, "youkecishu" below
     * App.pageIndex as a guest), past which the VIP page opens.
     */
    private fun onStartClick() {
        // Whitespace-only input trims to empty and is rejected here before any size or quota
        // check.
        if (watermarkText().isEmpty()) {
            ToastUtils.show("请输入水印文字")
            return
        }
        val size = FileSizeUtil.getFileSize(fileBean?.path)
        if (App.payStatus == "1") {
            // The quota is in megabytes and is turned into bytes, so a quota of 200 allows up to
            // 209715200 bytes.
            if (size > App.quota * 1024L * 1024L) {
                showFileSizeDialog(size)
                return
            }
        } else {
            // 104857600 is 100 × 1024 × 1024 bytes.
            if (size > 104857600L) {
                showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                return
            }
            // A null or empty token counts as a guest, which switches the counter key and the
            // limit it is compared against.
            val loggedIn = !app.token.isNullOrEmpty()
            val allowed = if (loggedIn) prefs.getInt("usercishu", 0) < App.startCount
            else prefs.getInt("youkecishu", 0) < App.pageIndex
            if (!allowed) {
                openVipPage(type)
                return
            }
        }
        showLoadingDialog()
        fetchServiceAddressAndConvert()
    }

    fun buildUploadBody(bean: ServiceAddressBean): MultipartBody {
        // Each pass appends one digit from 0 to 9, because 10 × random() lies in [0, 10) and is
        // truncated, giving a 20-digit string.
        var fileKey = ""
        for (i in 0..19) {
            fileKey += (10 * Math.random()).toInt()
        }
        val build = MultipartBody.Builder().setType(MultipartBody.FORM)
        build.addFormDataPart("userid", app.getUserType())
        build.addFormDataPart("AppSecret", bean.getData().getAppSecret())
        build.addFormDataPart("serverid", bean.getData().getServerid())
        // The random digits are sent as their MD5 string, so the server never receives the raw
        // digits.
        build.addFormDataPart("file_key", EncryptUtils.encryptMD5ToString(fileKey))
        build.addFormDataPart("password", password)
        build.addFormDataPart("water_text", watermarkText())
        val file = File(fileBean?.path)
        // The file is sent as a generic binary part under its own file name.
        build.addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("application/octet-stream"), file))
        return build.build()
    }

    fun fetchServiceAddressAndConvert() {
        val hint = findViewById<TextView>(R.id.activity_pdf_sign_hint)
        // Hidden at the start of each attempt, then shown again only on the failure paths below.
        hint.visibility = View.GONE
        ApiClient.getApi().getServiceAddress()
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { ServiceAddressErrorMapper().invoke(it) }
            .doOnNext { bean ->
                dismissLoadingDialog()
                // Only a code of 1 with non-null data counts as success; anything else falls to
                // the error branch.
                if (bean != null && bean.code == 1 && bean.data != null) {
                    // The upload body is built at this point, so it carries the watermark text as
                    // typed when the address arrived.
                    FileConvertManager.getInstance().showUploadDialog(
                        this, fileBean, bean, hint, pageTitle, buildUploadBody(bean), "/pdf/addwater", type,
                        findViewById<TextView>(R.id.activity_pdf_sign_redown)
                    )
                } else {
                    hint.visibility = View.VISIBLE
                    // A server reply with a code other than 1 shows the server's own message,
                    // while a null bean shows the generic failure text.
                    ToastUtils.show(if (bean != null && bean.code != 1) bean.msg else "获取转换地址失败!")
                }
            }
            .doOnError {
                // Dismisses the dialog and shows the hint here too, so the screen is not left
                // blocked.
                dismissLoadingDialog()
                hint.visibility = View.VISIBLE
                ToastUtils.show("服务异常!")
            }
            .subscribe()
    }
}
