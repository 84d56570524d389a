/*
 * Shows a local document named by the path extra. The file is rendered with PDFView when its
 * extension contains PDF, and otherwise with a TbsReaderView added into a container. The screen
 * also offers sharing and conversion. The convert button opens a bottom dialog grid of tools from
 * FileTypeHelper.getRelatedTools, and picking one stores its title in convertType. The tool then
 * either starts at once or waits on storage permission steps that finish in
 * onRequestPermissionsResult or onActivityResult, which reuse convertType, password and filePath.
 * Every path that starts a tool dismisses the open dialogs and finishes this screen.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.BannerBean
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import com.example.yinleme.zhuanzhuandashi.bean.ImageTextBean
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.github.barteksc.pdfviewer.PDFView
import com.tencent.smtt.sdk.TbsReaderView
import com.umeng.analytics.MobclickAgent

import java.io.File

import unnamed.ActivityPresenter
import unnamed.AppLogger
import unnamed.ApiClient
import unnamed.CommonUtils
import unnamed.DensityUtils
import unnamed.DrawableRes
import unnamed.FileTypeHelper
import unnamed.ImageLoader2
import unnamed.IoScheduler
import unnamed.MainScheduler
import unnamed.ToastUtils
import unnamed.PermissionManager

class TbsWebviewActivity : BaseActivity<ActivityPresenter>() {
    /**
     * Holds the title of the tool last picked in the conversion grid. Permission callbacks read it
     * later, so it must keep its value until a result arrives.
     */
    var convertType: String = ""
    /**
     * Created on first use and then reused, and its content is rebuilt each time it is shown.
     */
    var zhuanhuanDialog: AlertDialog? = null
    private var permissionDialog3: AlertDialog? = null
    /**
     * Stays null when the file is shown as PDF, which is why onDestroy and onNewIntent guard it.
     */
    private var readerView: TbsReaderView? = null
    /**
     * Set from the path extra in onCreate and used for sharing, the reader bundle and every tool
     * launch.
     */
    var filePath = ""

    /**
     * Holds only the last path segment of filePath, so /sdcard/a/b.docx gives b.docx; sharing uses
     * it for the MIME type, and getRelatedTools also receives it.
     */
    var fileName = ""
    /**
     * Passed both to PDFView and to every tool launch.
     */
    var password = ""
    /**
     * Passed to getRelatedTools along with fileName to pick the conversion tiles.
     */
    private var title = ""

    override fun createPresenter(): ActivityPresenter {
        return ActivityPresenter()
    }

    fun onBackClick(view: View) {
        finish()
    }

    fun onShareClick(view: View) {
        MobclickAgent.onEvent(this, "yulan_click_share")
        val pm = packageManager
        val info = pm.getPackageInfo(packageName, 0)
        val name = info!!.packageName
        val share = Intent(Intent.ACTION_SEND)
        val imageUri: Uri
        if (Build.VERSION.SDK_INT >= 24) {
            imageUri = FileProvider.getUriForFile(this, "$name.fileprovider", File(filePath))
        } else {
            imageUri = Uri.fromFile(File(filePath))
        }
        share.putExtra(Intent.EXTRA_STREAM, imageUri)
        val fileTypeHelper = FileTypeHelper.getInstance()
        // The MIME type is looked up from the file name, not from the file's content.
        share.type = fileTypeHelper.getMimeType(fileName)
        startActivity(Intent.createChooser(share, "分享$fileName" + "到"))
        // Runs right after the chooser is started, without waiting for the share to finish.
        fetchConfig()
    }

    fun onConvertClick(view: View) {
        showZhuanHuanDialog()
    }

    fun onPermissionCancel(view: View) {
        permissionDialog3?.dismiss()
    }

    /**
     * Reached from the view with id dialog_permissoon_ok. On Android 11 and later, when all-files
     * access is missing, it opens this package's settings page with request code 30003, and
     * onActivityResult picks that up. If access is already granted or the device is older, nothing
     * happens, and any launch exception is only logged.
     */
    fun onPermissionConfirm(view: View) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!Environment.isExternalStorageManager()) {
                    val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                    intent.data = Uri.parse(String.format("package:%s", packageName))
                    startActivityForResult(intent, 30003)
                }
            }
        } catch (e: Exception) {
            AppLogger.log("requestPermission Exception: " + e.message)
        }
    }

    /**
     * @param filePath  文件路径
     */
    fun openDocument(filePath: String?, fileName: String?) {
        // Must run after readerView is assigned, because it is dereferenced with !!; onCreate
        // calls this only in the non-PDF branch.
        val localBundle = Bundle()
        localBundle.putString("filePath", filePath)
        // The temp directory sits at the external storage root. If mkdir fails, the failure is
        // only logged and the path is still passed on.
        val tbsReaderTemp = Environment.getExternalStorageDirectory().path +
                "/TbsReaderTemp"
        val bsReaderTemp = File(tbsReaderTemp)
        if (!bsReaderTemp.exists()) {
            val mkdir = bsReaderTemp.mkdir()
            if (!mkdir) {
                AppLogger.log("创建/TbsReaderTemp失败！！！！！")
            }
        }
        localBundle.putString("tempPath", tbsReaderTemp)
        // Receives the extension taken from fileName, plus false. The bundle is handed to e only
        // when f returns true, and otherwise the container is left without a document.
        val result = readerView!!.f(CommonUtils.getFileExtension(fileName), false)
        if (result) {
            readerView?.e(localBundle)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLogger.log("resultCode:$resultCode----requestCode:$requestCode")
        // Request codes 40001 and 30003 lead to the same steps: make sure App.downDir exists,
        // start the tool for convertType, close both dialogs and finish. If access is still
        // missing, nothing happens and the screen stays open.
        if (requestCode == 40001) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
            ) {
                val dir = File(App.downDir)
                if (!dir.exists()) dir.mkdirs()
                val instance = FileTypeHelper.getInstance()
                instance.startToolActivity(this, convertType, password, filePath)
                zhuanhuanDialog?.dismiss()
                permissionDialog3?.dismiss()
                finish()
            }
        }
        // Code 30003 comes from onPermissionConfirm. Access is re-checked directly, and resultCode
        // from the settings page is ignored.
        if (requestCode == 30003) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    val dir = File(App.downDir)
                    if (!dir.exists()) dir.mkdirs()
                    val instance = FileTypeHelper.getInstance()
                    instance.startToolActivity(this, convertType, password, filePath)
                    zhuanhuanDialog?.dismiss()
                    permissionDialog3?.dismiss()
                    finish()
                }
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_tbs_webview)
        // Sizes the placeholder view to the status bar height, so the content starts below it.
        findViewById<View>(R.id.layout_status_height).layoutParams.height = CommonUtils.getStatusBarHeightFrom(this)
        // String templates turn a missing extra into the text null rather than a Kotlin null, so
        // these fields are never null.
        filePath = "${intent.getStringExtra("path")}"
        password = "${intent.getStringExtra("password")}"
        title = "${intent.getStringExtra("title")}"
        fileName = File(filePath).name
        findViewById<ImageView>(R.id.activity_tbs_webview_back).setOnClickListener { this.onBackClick(it) }

        // Routing depends on the upper-cased extension containing PDF; for example, pdf becomes
        // PDF. In that case the reader container is hidden and PDFView loads the file, using the
        // password.
        if (CommonUtils.getFileExtension(filePath).toUpperCase().contains("PDF")) {
            findViewById<LinearLayout>(R.id.activity_tbs_webview_addview).visibility = View.GONE
            findViewById<PDFView>(R.id.activity_tbs_webview_pdfView).visibility = View.VISIBLE
            findViewById<PDFView>(R.id.activity_tbs_webview_pdfView).B(File(filePath))
                .f(0).j(5).i(password).g(true).h()
        } else {
            // The reader is inserted at index 0 of the container, filling it, before the file is
            // opened.
            readerView = TbsReaderView(this, object : TbsReaderView.b {})
            val params =
                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            findViewById<LinearLayout>(R.id.activity_tbs_webview_addview).addView(readerView, 0, params)
            openDocument(filePath, fileName)
        }

        findViewById<TextView>(R.id.activity_tbs_webview_fenxiang).setOnClickListener { this.onShareClick(it) }
        // The convert button is made visible unless the upper-cased name contains .HTML. For
        // example, a.html keeps the layout's visibility, while a.htm does not match and shows the
        // button. The click listener is attached in both cases.
        if (!fileName.toUpperCase().contains(".html".toUpperCase())) {
            findViewById<TextView>(R.id.activity_tbs_webview_zhuanhuan).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.activity_tbs_webview_zhuanhuan).setOnClickListener { this.onConvertClick(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // readerView is null in the PDF case, so this cleanup runs only on the reader path.
        if (readerView != null) {
            readerView!!.d()
            readerView!!.destroyDrawingCache()
        }
    }

    /**
     * A new intent does not reload this screen in place. Instead, a fresh instance is started with
     * the new path, password and title, and this one finishes. All three extras must be present,
     * since each is unwrapped with !!.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        readerView?.d()
        filePath = intent?.getStringExtra("path")!!
        password = intent?.getStringExtra("password")!!
        title = intent?.getStringExtra("title")!!
        val i = Intent(this, TbsWebviewActivity::class.java)
        i.putExtra("path", filePath)
        i.putExtra("password", password)
        i.putExtra("title", title)
        startActivity(i)
        finish()
    }

    /**
     * Only results whose code equals App.versionCode are handled. When read access is granted, the
     * tool starts as in onActivityResult. On a denial, the first one only sets isCheckPermissions
     * to true; after that, showPermissionDialog is shown instead. For example, the first refusal
     * stores true, and the next refusal or the next grid tap on API 23 to 29 shows that dialog
     * rather than the system prompt.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == App.versionCode) {//android6.0处理权限返回
            if (packageManager.checkPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    packageName
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                val dir = File(App.downDir)
                if (!dir.exists()) dir.mkdirs()
                val instance = FileTypeHelper.getInstance()
                instance.startToolActivity(this, convertType, password, filePath)
                zhuanhuanDialog?.dismiss()
                permissionDialog3?.dismiss()
                finish()
            } else {
                val boolean = prefs.getBoolean("isCheckPermissions", false)
                if (boolean) {
                    showPermissionDialog()
                } else {
                    prefs.putBoolean("isCheckPermissions", true)
                }
            }
        }
        // Runs for every request code, not only the handled one.
        PermissionManager.getInstance().reset()
    }


    /**
     * Built once and reused. After show(), its window content is replaced with the custom layout,
     * pinned to the bottom at full width over a transparent background. Touching outside does not
     * cancel it, so the user must pick one of its views.
     */
    fun showPermissionDialog3() {
        if (permissionDialog3 == null) {
            permissionDialog3 = AlertDialog.Builder(this@TbsWebviewActivity).create()
        }
        permissionDialog3!!.show()
        permissionDialog3!!.setCanceledOnTouchOutside(false)
        val window = permissionDialog3!!.window
        window!!.setContentView(R.layout.dialog_permissoon)
        window.setGravity(Gravity.BOTTOM)
        window.decorView.setPadding(0, 0, 0, 0)
        val params = window.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.horizontalMargin = 0f
        window.attributes = params
        window.setBackgroundDrawableResource(R.color.transparency)
        // Clearing these two flags lets the window take focus and keyboard input.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        // The view with id dialog_permissoon_ok is held in cancel and wired to
        // onPermissionConfirm. The view with id dialog_permissoon_cancel is held in ok and only
        // dismisses the dialog.
        val cancel = window.findViewById<TextView>(R.id.dialog_permissoon_ok)
        val ok = window.findViewById<TextView>(R.id.dialog_permissoon_cancel)
        val image = window.findViewById<ImageView>(R.id.dialog_permissoon_image)
        val title = window.findViewById<TextView>(R.id.dialog_permissoon_title)
        val content = window.findViewById<TextView>(R.id.dialog_permissoon_content)
        image.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.ABOUT))
        title.text = getString(R.string.title_name)
        content.text =(
                "为了快速查看和保存文档、照片，请允许"
                        + getString(R.string.title_name)
                        + "访问设备上的文件。"
                )
        ok.setOnClickListener { onPermissionCancel(it) }
        cancel.setOnClickListener { onPermissionConfirm(it) }
    }

    /**
     * Each showing re-inflates the dialog and fills a four-column grid with tools chosen from
     * title and fileName. If that list is empty, a toast appears and the dialog closes without an
     * adapter or a dismiss listener being set.
     */
    fun showZhuanHuanDialog() {
        if (zhuanhuanDialog == null) {
            zhuanhuanDialog = AlertDialog.Builder(this@TbsWebviewActivity).create()
        }
        zhuanhuanDialog!!.show()
        zhuanhuanDialog!!.setCanceledOnTouchOutside(true)
        val window = zhuanhuanDialog!!.window
        window!!.setContentView(R.layout.dialog_zhuanhuan_tab)
        window.setGravity(Gravity.BOTTOM)
        window.decorView.setPadding(0, 0, 0, 0)
        val params = window.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.horizontalMargin = 0f
        window.attributes = params
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        val recyclerView = window.findViewById<RecyclerView>(R.id.dialog_zhuanhuan_tab_rv)
        recyclerView.layoutManager = GridLayoutManager(this@TbsWebviewActivity, 4)
        // The gap is 5dp, converted to pixels for the divider.
        recyclerView.addItemDecoration(RecycleGridDivider(DensityUtils.dp2px(5f)))
        val list = FileTypeHelper.getInstance().getRelatedTools(title, fileName)
        if (list.size <= 0) {
            ToastUtils.show("没有更多转换方式!")
            zhuanhuanDialog?.dismiss()
            return
        }
        recyclerView.adapter = object : BaseQuickAdapter<ImageTextBean, BaseViewHolder>(
            R.layout.item_zhuanhuan_tab, list
        ) {
            // Binds one tile: its title text, an icon loaded from the bean URL with yuan_default
            // as the placeholder, and a click handler.
            override fun i(holder: BaseViewHolder?, bean: ImageTextBean?) {
                holder?.f(
                    R.id.item_zhuanhuan_tab_text,
                    bean?.title
                )
                ImageLoader2.load(
                    bean?.url, holder?.d(R.id.item_zhuanhuan_tab_image) as ImageView?, R.drawable.yuan_default
                )
                holder?.itemView?.setOnClickListener { view -> onItemClick(bean,view) }
            }

            // Stores the tile title in convertType before any permission step, so later result
            // callbacks start the same tool. Below API 23, the tool starts if read access is
            // granted; otherwise showPermissionDialog appears only when isCheckPermissions is
            // already set, and nothing happens if it is not.
            private fun onItemClick(bean: ImageTextBean?, view: View) {
                convertType = "${bean?.title}"
                if (Build.VERSION.SDK_INT < 23) {
                    val checkPermissions = prefs.getBoolean("isCheckPermissions", false)
                    if (ContextCompat.checkSelfPermission(
                            this@TbsWebviewActivity,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        FileTypeHelper.getInstance()
                            .startToolActivity(this@TbsWebviewActivity, bean?.title, password, filePath)
                        zhuanhuanDialog?.dismiss()
                        finish()
                    } else if (checkPermissions) {
                        showPermissionDialog()
                    }
                }
                // On Android 11 and later, all-files access is required, and the bottom permission
                // dialog is shown whenever it is missing, whatever isRefusePermission holds. API
                // 23 to 29 instead checks READ_EXTERNAL_STORAGE, then falls back to the flag, and
                // then to a runtime request whose answer arrives in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (!Environment.isExternalStorageManager()) {
                            if (prefs.getBoolean("isRefusePermission", false)) {
                                showPermissionDialog3()
                            } else {
                                showPermissionDialog3()
                            }
                        } else {
                            FileTypeHelper.getInstance()
                                .startToolActivity(this@TbsWebviewActivity, bean?.title, password, filePath)
                            zhuanhuanDialog?.dismiss()
                            finish()
                        }
                    } else {
                        val checkPermissions = prefs.getBoolean("isCheckPermissions", false)
                        if (ContextCompat.checkSelfPermission(
                                this@TbsWebviewActivity,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            ) == PackageManager.PERMISSION_GRANTED
                        ) {
                            FileTypeHelper.getInstance()
                                .startToolActivity(this@TbsWebviewActivity, bean?.title, password, filePath)
                            zhuanhuanDialog?.dismiss()
                            finish()
                        } else if (checkPermissions) {
                            showPermissionDialog()
                        } else {
                            CommonUtils.requestPermissions(this@TbsWebviewActivity, storagePermissions)
                        }
                    }
                }
            }
        }
        // Attached only once the list is known to be non-empty.
        zhuanhuanDialog?.setOnDismissListener {
            onZhuanhuanDismiss(list, recyclerView, it)
        }
    }

    /**
     * Empties the list the adapter was built from and detaches the adapter, so the next showing
     * starts from a fresh list.
     */
    private fun onZhuanhuanDismiss(list: MutableList<ImageTextBean>, view: RecyclerView, di: DialogInterface) {
        list.clear()
        view.adapter = null
    }

    /**
     * Does nothing unless App.payStatus is exactly 1. The request runs on the IO scheduler, and
     * any error is swapped for an empty BannerBean, so subscribe never receives an error and the
     * result is discarded.
     */
    fun fetchConfig() {
        if ("1" != App.payStatus) return
        ApiClient.getApi().share("7", "app")
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { t: Throwable -> BannerBean() }
            .doOnNext { bean: BaseSocketBean -> }
            .doOnError { error -> }
            .subscribe()
    }
}
