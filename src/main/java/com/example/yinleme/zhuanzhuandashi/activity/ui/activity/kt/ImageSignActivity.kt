/*
 * Lets the user place draggable text and image stickers over a chosen picture, then captures the
 * preview area as a bitmap and saves it to the gallery. onCreate reads the file description from
 * the intent, decodes the image, builds the font grid and wires every control.
 * onWindowFocusChanged then sizes the preview to the image's proportions. Typing creates a
 * MyTuoDongView when none exists and afterwards only updates its text; the style flags, the
 * selected font path and the colour controls all act on that one view. Saving runs a chain of
 * server checks (usage count, then optional user info and quota, then the service address) before
 * saveWatermarkedImage captures and reports the result, and font downloads pass through confirm,
 * progress and cancel dialogs that are each created once and reused.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ImageUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.ZiTiBean
import com.example.yinleme.zhuanzhuandashi.manager.SubtitlesImageView
import com.example.yinleme.zhuanzhuandashi.manager.SubtitlesTextView
import com.example.yinleme.zhuanzhuandashi.utils.colors.ColorPickerView
import com.example.yinleme.zhuanzhuandashi.widget.MyTuoDongImageView
import com.example.yinleme.zhuanzhuandashi.widget.MyTuoDongView
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.example.yinleme.zhuanzhuandashi.widget.TabLayout
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.jvm.internal.Ref

import unnamed.ActivityPresenter
import unnamed.Analytics
import unnamed.ApiClient
import unnamed.CommonUtils
import unnamed.DateFormatUtils
import unnamed.DensityUtils
import unnamed.DeviceFlags
import unnamed.FileDownloader
import unnamed.Downloader
import unnamed.DrawableRes
import unnamed.EncryptUtils
import unnamed.FileSizeUtil
import unnamed.ImageLoader2
import unnamed.IoScheduler
import unnamed.LogUtil
import unnamed.MainScheduler
import unnamed.ToastUtils

class ImageSignActivity : BaseActivity<ActivityPresenter>() {
    /**
     * Panel currently shown for the tab bar. Tab handling hides it and replaces it with the newly
     * chosen panel. onCreate sets it to the sticker layout before the tab listener is registered,
     * so the `!!` dereferences there hold.
     */
    var oldtabView: View? = null
    /**
     * Created lazily on the first call to showDownloadConfirmDialog and reused afterwards; its
     * content view is reinstalled on each show.
     */
    private var downloadConfirmDialog: AlertDialog? = null
    /**
     * Progress dialog for font downloads, lazily created and reused. onProgressCancelClick passes
     * it to the cancel confirmation so that dialog can close it.
     */
    var downloadProgressDialog: AlertDialog? = null
    private var cancelDownloadDialog: AlertDialog? = null
    /**
     * Null while there is no text sticker. addTextWatermark sets it on the first non-empty input,
     * and resetEditState and the sticker's own action listener set it back to null. Every text
     * style, colour and alpha change goes through this reference, so those changes do nothing
     * while it is null.
     */
    var textWatermarkView: MyTuoDongView? = null
    /**
     * Holds only the most recently added image sticker. Earlier stickers stay in the preview
     * container, so saveWatermarkedImage finds them by walking the container's children rather
     * than through this field.
     */
    var imageWatermarkView: MyTuoDongImageView? = null
    /**
     * The four style flags mirror the bold, italic, underline and strike checkboxes.
     * applyTextStyle reads them and resetEditState clears them.
     */
    private var boldEnabled: Boolean = false
    private var italicEnabled: Boolean = false
    private var underlineEnabled: Boolean = false
    private var strikeEnabled: Boolean = false
    /**
     * Assigned in onCreate. resetEditState dereferences it with `!!`, so that method must not run
     * before onCreate has built the adapter.
     */
    var fontListAdapter: BaseQuickAdapter<ZiTiBean, BaseViewHolder>? = null
    var currentTab: Int = 0
    private var colorPickerDialog: AlertDialog? = null
    /**
     * The presenter instance handed to BaseActivity for this screen.
     */
    override fun createPresenter(): ActivityPresenter? {
        return ActivityPresenter()
    }

    /**
     * Source image width and height, set in onCreate from the decoded bitmap. onWindowFocusChanged
     * reads them to size the preview.
     */
    private var bitmapWidth = 0

    private var bitmapHeight = 0

    /**
     * The decoded picture, rotated by CommonUtils.decodeBitmapWithRotation. onWindowFocusChanged
     * puts it into the preview ImageView.
     */
    private var sourceBitmap: Bitmap? = null
    /**
     * Parsed with Gson from the "data" extra. Its path feeds image decoding and every file-size
     * check in the save chain.
     */
    var fileInfo: FileInForBean? = null
    /**
     * Sub-view of the text panel currently visible: the keyboard EditText, the colour layout or
     * the font layout. It starts as the EditText, and onFontModeChecked and resetTextInput swap
     * it.
     */
    var oldZTView: View? = null

    /**
     * The tab listener compares each tab's string with these exact texts, so editing a title here
     * without editing those comparisons stops that tab from switching panels.
     */
    private var tabTitles = mutableListOf("贴纸", "文字")

    // 字体名称、预览图和文件后缀按下标一一对应
    private var fontNames = mutableListOf(
        "默认", "阿里巴巴普惠体", "庞门正道标题体", "站酷高端黑", "站酷文艺体", "胡晓波男神体",
        "锐字真言体", "沐瑶软笔手写体", "WD-XL滑油字", "仓耳周珂正大榜书", "站酷快乐体",
        "汉仪新蒂黑板报体底字", "站酷小薇LOGO体", "站酷庆科黄油体", "千图小兔体",
        "千图笔锋手写体", "千图厚黑体", "千图纤墨体", "千图马克手写体", "创客贴金刚体",
        "小可奶酪体", "阿朱泡泡体", "演示夏行楷", "素材集市酷方体", "字体传奇特战体",
        "刘欢卡通手书", "包图小白体", "斗鱼追光体"
    )
    /**
     * onCreate indexes this list and fontSuffixes by each font name's position. Both lists must
     * therefore be at least as long as fontNames (28 entries each here), or building the beans
     * throws IndexOutOfBoundsException.
     */
    private var fontImageIds = mutableListOf(
        R.drawable.zt_moren, R.drawable.zt_alibaba, R.drawable.zt_biaotiti, R.drawable.zt_gaoduanhei,
        R.drawable.zt_wenyiti, R.drawable.zt_nanshen, R.drawable.zt_ruizizhenyan, R.drawable.zt_muyaoshouxie,
        R.drawable.zt_runhua, R.drawable.zt_zhengdabang, R.drawable.zt_kuaileti, R.drawable.zt_heibanbao,
        R.drawable.zt_xiaoweiti, R.drawable.zt_huangyouti, R.drawable.zt_qiantuxiaotu, R.drawable.zt_qiantushouxie,
        R.drawable.zt_qiantuhouhei, R.drawable.zt_qiantuqianmo, R.drawable.zt_qiantumake, R.drawable.zt_jingangti,
        R.drawable.zt_nailaoti, R.drawable.zt_paopaoti, R.drawable.zt_xiahangkai, R.drawable.zt_kufangti,
        R.drawable.zt_tezhanti, R.drawable.zt_katongshoushu, R.drawable.zt_xiaobaiti, R.drawable.zt_zuiguangti
    )
    /**
     * A suffix is appended to the font name to form the local file name under App.ttfDir, the
     * download URL and the path used when the font is picked. The first entry is a placeholder:
     * index 0 is forced to count as downloaded, and choosing it clears the font path.
     */
    private var fontSuffixes = mutableListOf(
        "默认", ".ttf", ".ttf", ".ttf", ".ttf", ".otf", ".ttf", ".ttf", ".otf", ".ttf", ".ttf", ".ttf",
        ".otf", ".ttf", ".ttf", ".ttf", ".ttf", ".ttf", ".ttf", ".otf", ".ttf", ".ttf", ".ttf", ".ttf",
        ".ttf", ".ttf", ".ttf", ".otf"
    )
    /**
     * Filled in onCreate in fontNames order, so a bean's list index equals its adapter position.
     * onZiTiItemClick relies on that when it marks the selection.
     */
    var fontBeans: MutableList<ZiTiBean> = ArrayList()
    /**
     * Empty means the built-in font; otherwise it holds the full file path of the chosen font.
     * applyTextStyle tests emptiness to choose between loading this file and using SANS_SERIF.
     */
    var selectZtFilePath: String = ""
    /**
     * Read through a string template, so a missing "type" extra becomes the text "null". It is
     * passed to the VIP page, to the analytics hint and to the success dialog.
     */
    var type = ""
    private var title = ""
    private var password = ""
    private var tran = "70"
    private fun onBackClick(v: View) {

        finish()
    }

    /**
     * A tap on the base picture closes both bottom panels and hides the keyboard. The tab
     * selection is left as it is.
     */
    private fun onGifImageClick(v: View) {
        findViewById<View>(R.id.activity_image_sign_wenzi_layout).visibility = View.GONE
        findViewById<View>(R.id.activity_image_sign_tiezhi_layout).visibility = View.GONE
        CommonUtils.hideKeyboard(findViewById<EditText>(R.id.activity_image_sign_wz_edit))

    }

    /**
     * Opens the picker for a single image. The chosen path returns in onActivityResult, which only
     * acts on this same request code, 10022.
     */
    private fun onTiezhiAddClick(v: View) {
        val intent = Intent(this, ImageSelectActivity::class.java)
        intent.putExtra("isBackData", true)
        intent.putExtra("isMultiSelect", false)
        intent.putExtra("tag", "")
        startActivityForResult(intent, 10022)
    }

    /**
     * Cancel and OK behave the same way: the text panel closes, and the sticker is kept unless its
     * text is empty.
     */
    private fun onWzCancelClick(v: View) {

        resetTextInput()
    }

    private fun onWzOkClick(v: View) {

        resetTextInput()
    }

    /**
     * Switches among the three text sub-panels through oldZTView. In the keyboard case the soft
     * input opens only when the button isPressed, so the programmatic check in resetTextInput does
     * not pop the keyboard.
     */
    private fun onFontModeChecked(group: RadioGroup, checkedId: Int) {
        when (checkedId) {
            R.id.activity_image_sign_wz_jp -> {
                val newView = findViewById<EditText>(R.id.activity_image_sign_wz_edit)
                if (oldZTView != newView) {
                    // Safe to dereference because onCreate sets oldZTView before registering this
                    // listener.
                    oldZTView!!.visibility = View.GONE
                    oldZTView = newView
                }
                newView.visibility = View.VISIBLE
                val jpButton = findViewById<RadioButton>(R.id.activity_image_sign_wz_jp)
                if (jpButton.isPressed) {
                    CommonUtils.showSoftInput2(newView)
                }
            }
            // Colour mode shows the colour layout and hides the keyboard, so the preset buttons
            // are not covered.
            R.id.activity_image_sign_wz_ys -> {
                val newView = findViewById<LinearLayout>(R.id.activity_image_sign_wz_ys_layout)
                if (oldZTView != newView) {
                    oldZTView!!.visibility = View.GONE
                    oldZTView = newView
                }
                newView.visibility = View.VISIBLE
                CommonUtils.hideKeyboard(findViewById<EditText>(R.id.activity_image_sign_wz_edit))
            }
            R.id.activity_image_sign_wz_zt -> {
                val newView = findViewById<LinearLayout>(R.id.activity_image_sign_wz_zt_layout)
                if (oldZTView != newView) {
                    oldZTView!!.visibility = View.GONE
                    oldZTView = newView
                }
                newView.visibility = View.VISIBLE
                CommonUtils.hideKeyboard(findViewById<EditText>(R.id.activity_image_sign_wz_edit))
            }
        }
    }

    /**
     * Applies fixed preset colours to the text sticker. With no sticker the safe call does
     * nothing, so the check to white in resetEditState only moves the radio selection.
     */
    private fun onColorChecked(group: RadioGroup, checkedId: Int) {
        when (checkedId) {
            R.id.activity_image_sign_wz_bai -> textWatermarkView?.setTextColor(Color.parseColor("#FFFFFF"))
            R.id.activity_image_sign_wz_lan -> textWatermarkView?.setTextColor(Color.parseColor("#3578FF"))
            R.id.activity_image_sign_wz_hei -> textWatermarkView?.setTextColor(Color.parseColor("#000000"))
            R.id.activity_image_sign_wz_hong -> textWatermarkView?.setTextColor(Color.parseColor("#FF6464"))
            R.id.activity_image_sign_wz_huang -> textWatermarkView?.setTextColor(Color.parseColor("#FF8A4C"))
        }
    }

    /**
     * Opens the colour picker for the current text sticker. If none exists, null is passed and the
     * picker's listener drops every colour because of its type check.
     */
    private fun onCustomColorClick(v: View) {
        showColorDialog(textWatermarkView)
    }

    /**
     * Records the flag and swaps the row background at once. The style is reapplied only on a real
     * user press, so the programmatic unchecks in resetEditState change only the flag and the
     * background.
     */
    private fun onBoldCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val bg = findViewById<LinearLayout>(R.id.activity_image_sign_wz_jiazu_bg)
        boldEnabled = isChecked
        if (isChecked) {
            bg.background = ContextCompat.getDrawable(this, R.drawable.btn_eee_bg_5)
        } else {
            bg.background = ContextCompat.getDrawable(this, R.drawable.btn_fff_bg_4)
        }
        if (buttonView.isPressed) {
            applyTextStyle()
        }
    }

    /**
     * Same pattern as bold, for italic. The flag is combined with bold inside applyTextStyle.
     */
    private fun onItalicCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val bg = findViewById<LinearLayout>(R.id.activity_image_sign_wz_xieti_bg)
        italicEnabled = isChecked
        if (isChecked) {
            bg.background = ContextCompat.getDrawable(this, R.drawable.btn_eee_bg_5)
        } else {
            bg.background = ContextCompat.getDrawable(this, R.drawable.btn_fff_bg_4)
        }
        if (buttonView.isPressed) {
            applyTextStyle()
        }
    }

    /**
     * Same pattern, for underline. The flag is combined with strike to choose the paint flags.
     */
    private fun onUnderlineCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val bg = findViewById<LinearLayout>(R.id.activity_image_sign_wz_xiahua_bg)
        underlineEnabled = isChecked
        if (isChecked) {
            bg.background = ContextCompat.getDrawable(this, R.drawable.btn_eee_bg_5)
        } else {
            bg.background = ContextCompat.getDrawable(this, R.drawable.btn_fff_bg_4)
        }
        if (buttonView.isPressed) {
            applyTextStyle()
        }
    }

    /**
     * Same pattern, for strike-through.
     */
    private fun onStrikeCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val bg = findViewById<LinearLayout>(R.id.activity_image_sign_wz_shanchu_bg)
        strikeEnabled = isChecked
        if (isChecked) {
            bg.background = ContextCompat.getDrawable(this, R.drawable.btn_eee_bg_5)
        } else {
            bg.background = ContextCompat.getDrawable(this, R.drawable.btn_fff_bg_4)
        }
        if (buttonView.isPressed) {
            applyTextStyle()
        }
    }

    /**
     * Asks for confirmation before cancelling. The progress dialog is passed along so the confirm
     * button can dismiss it.
     */
    private fun onProgressCancelClick(v: View) {
        showCancelDownloadDialog(downloadProgressDialog!!)
    }

    /**
     * Calls cancel on FileDownloader's instance, then closes the progress dialog and the
     * confirmation dialog.
     */
    private fun onCancelDownloadConfirm(dialog: AlertDialog, v: View) {
        FileDownloader.getInstance().cancel()
        dialog.dismiss()
        cancelDownloadDialog?.dismiss()
    }

    private fun onCancelDownloadDismiss(v: View) {
        cancelDownloadDialog?.dismiss()
    }

    /**
     * The download starts first and the confirm dialog is dismissed afterwards; downloadFont opens
     * the separate progress dialog.
     */
    private fun onDownloadConfirmClick(position: Int, bean: ZiTiBean, v: View) {
        downloadFont(position, bean)
        downloadConfirmDialog?.dismiss()
    }

    private fun onDownloadConfirmDismiss(v: View) {
        downloadConfirmDialog?.dismiss()
    }

    /**
     * Save mode "2" is the only mode in which checkUsageAndProceed continues past refreshing
     * App.loginType. The loading dialog shown here is dismissed when the first response or error
     * arrives.
     */
    private fun onSaveClick(v: View) {
        showLoadingDialog()
        checkUsageAndProceed("2")
    }

    /**
     * Registering a listener, even an empty one, makes these views clickable, so they consume taps
     * instead of letting them pass to the picture underneath and trigger onGifImageClick.
     */
    private fun ignoreTabLayoutClick(v: View) {

    }

    private fun ignoreTiezhiClick(v: View) {

    }

    private fun ignoreWenziClick(v: View) {

    }

    /**
     * Maps the bold and italic flags to one of four Typeface styles and loads the font file again
     * from selectZtFilePath on each call, falling back to SANS_SERIF when the path is empty.
     * Example: bold and italic both on with a font chosen gives createFromFile(path) with
     * BOLD_ITALIC; both off with no font gives SANS_SERIF NORMAL.
     */
    fun applyTextStyle() {
        if (boldEnabled && !italicEnabled) {
            if (!selectZtFilePath.isEmpty()) {
                val bFont = Typeface.createFromFile(selectZtFilePath)
                textWatermarkView?.textView?.setTypeface(bFont, Typeface.BOLD)
            } else {

                textWatermarkView?.textView?.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD)
            }
        } else if (!boldEnabled && italicEnabled) {
            if (!selectZtFilePath.isEmpty()) {
                val iFont = Typeface.createFromFile(selectZtFilePath)
                textWatermarkView?.textView?.setTypeface(iFont, Typeface.ITALIC)
            } else {

                textWatermarkView?.textView?.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC)
            }
        } else if (boldEnabled && italicEnabled) {
            if (!selectZtFilePath.isEmpty()) {
                val biFont = Typeface.createFromFile(selectZtFilePath)
                textWatermarkView?.textView?.setTypeface(biFont, Typeface.BOLD_ITALIC)
            } else {

                textWatermarkView?.textView?.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC)
            }
        } else if (!selectZtFilePath.isEmpty()) {
            val normal = Typeface.createFromFile(selectZtFilePath)
            textWatermarkView?.textView?.setTypeface(normal, Typeface.NORMAL)
        } else {
            textWatermarkView?.textView?.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
        }
        // paintFlags is assigned rather than OR-ed, so any other flag the TextView had is
        // replaced. Example: underline alone gives UNDERLINE_TEXT_FLAG; both flags off gives 0.
        if (underlineEnabled && !strikeEnabled) {
            textWatermarkView?.textView?.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        } else if (!underlineEnabled && strikeEnabled) {
            textWatermarkView?.textView?.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
        } else if (underlineEnabled) {

            textWatermarkView?.textView?.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.UNDERLINE_TEXT_FLAG
        } else {
            textWatermarkView?.textView?.paintFlags = 0
        }
    }

    /**
     * Applies the font file with setTypeface(typeface), which uses the font's own style. The bold
     * and italic flags are applied only when applyTextStyle runs next. An empty path returns
     * without changes.
     */
    fun applyTypefaceFromFile(filepath: String) {
        if (filepath.isEmpty()) return

        val typeface = Typeface.createFromFile(filepath)
        textWatermarkView?.textView?.setTypeface(typeface)
    }

    /**
     * Returns the text tools to their starting state. It removes the sticker from the preview,
     * selects white, sets opacity to 100, clears the style flags and checkboxes, empties the input
     * and marks the first font as selected. The field is nulled before the input is cleared, so
     * the resulting afterTextChanged call finds no sticker to update.
     */
    fun resetEditState() {
        findViewById<RelativeLayout>(R.id.activity_image_sign_gif_bg).removeView(textWatermarkView)
        textWatermarkView = null
        findViewById<RadioGroup>(R.id.activity_image_sign_wz_ys_color_radiogroup).check(R.id.activity_image_sign_wz_bai)
        // This only moves the bar. Alpha is applied in onStopTrackingTouch, so no view changes
        // here.
        findViewById<SeekBar>(R.id.activity_image_sign_wz_toumingdu).progress = 100
        boldEnabled = false
        italicEnabled = false
        underlineEnabled = false
        strikeEnabled = false
        findViewById<CheckBox>(R.id.activity_image_sign_wz_jiazu).isChecked = false
        findViewById<CheckBox>(R.id.activity_image_sign_wz_xieti).isChecked = false
        findViewById<CheckBox>(R.id.activity_image_sign_wz_xiahua).isChecked = false
        findViewById<CheckBox>(R.id.activity_image_sign_wz_shanchu).isChecked = false
        findViewById<EditText>(R.id.activity_image_sign_wz_edit).setText("")
        // Marks index 0 as the only selected font, matching the default that onCreate sets.
        for ((index, bean) in fontBeans.withIndex()) {
            bean.isSelect = index == 0
        }
        fontListAdapter!!.notifyDataSetChanged()
    }

    /**
     * Closes the text panel, and if the sticker's text is empty, discards the sticker through
     * resetEditState. With no sticker at all, the template yields "null", which is not empty, so
     * nothing is reset.
     */
    fun resetTextInput() {
        findViewById<View>(R.id.activity_image_sign_wenzi_layout).visibility = View.GONE
        if ("${textWatermarkView?.textView?.text}".isEmpty()) {
            resetEditState()
        }
        val newView = findViewById<EditText>(R.id.activity_image_sign_wz_edit)
        // If colour or font mode was showing, the keyboard input is restored and its radio button
        // is checked programmatically, which does not open the keyboard. If the input was already
        // showing, the keyboard is hidden directly.
        if (oldZTView != newView) {
            oldZTView!!.visibility = View.GONE
            oldZTView = newView
            findViewById<RadioButton>(R.id.activity_image_sign_wz_jp).isChecked = true
        } else {
            CommonUtils.hideKeyboard(newView)
        }
        newView.visibility = View.VISIBLE
    }

    /**
     * Compares file names in App.ttfDir case-insensitively with the given name. For example, a
     * stored "Abc.TTF" matches "abc.ttf". A missing directory counts as not downloaded.
     */
    fun isFontDownloaded(filename: String): Boolean {
        val fontsDir = File(App.ttfDir)
        if (fontsDir.exists()) {
            val fileList = fontsDir.listFiles()
            for (file in fileList) {
                if (file.name.lowercase(Locale.getDefault()) == filename.lowercase(Locale.getDefault())) {
                    return true
                }
            }
            return false
        }
        return false
    }

    /**
     * Posts a task record with the key, the saved name, the literals "local" and "imagesign", the
     * file size as text, and the user and device details. Errors are mapped to null and ignored,
     * so the save flow never waits on this call.
     */
    fun reportFileInfo(key: String, name: String, path: String) {
        val packageName = AppUtils.getAppPackageName()
        ApiClient.getApi().addTask(
            key,
            name,
            "local",
            "imagesign",
            "${FileSizeUtil.getFileSize(path)}",
            mApp.userIdOrDevice,
            mApp.userType,
            CommonUtils.getDeviceModel(),
            packageName
        )
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { null }
            .doOnNext { }
            .doOnError { }
            .subscribe()
    }

    /**
     * Reuses the dialog and installs the custom layout after show(), replacing the default
     * AlertDialog content each time. Clearing the two window flags lets the dialog window take
     * focus and input.
     */
    fun showCancelDownloadDialog(dlg: AlertDialog) {
        cancelDownloadDialog = if (cancelDownloadDialog == null) AlertDialog.Builder(this).create() else cancelDownloadDialog
        cancelDownloadDialog!!.show()
        cancelDownloadDialog!!.setCanceledOnTouchOutside(true)
        cancelDownloadDialog!!.setCancelable(true)
        val exitHintDialog = cancelDownloadDialog!!.window
        exitHintDialog!!.setContentView(R.layout.dialog_exit_hint)
        exitHintDialog.setBackgroundDrawableResource(R.color.transparency)
        exitHintDialog.clearFlags(
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        val dialog_exit_hint_ok = exitHintDialog.findViewById<TextView>(R.id.dialog_exit_hint_ok)
        val dialog_exit_hint_cancel = exitHintDialog.findViewById<TextView>(R.id.dialog_exit_hint_cancel)
        val dialog_exit_hint_title = exitHintDialog.findViewById<TextView>(R.id.dialog_exit_hint_title)
        val dialog_exit_hint_text = exitHintDialog.findViewById<TextView>(R.id.dialog_exit_hint_text)
        dialog_exit_hint_title!!.text = "取消下载"
        dialog_exit_hint_text!!.text = "确定取消下载该字体？"
        dialog_exit_hint_cancel!!.setOnClickListener(this::onCancelDownloadDismiss)
        // dlg is the progress dialog, which confirming closes together with this one.
        dialog_exit_hint_ok!!.setOnClickListener { v -> onCancelDownloadConfirm(dlg, v) }
    }

    /**
     * Adds a new sticker on every call. The remove action captures this sticker's local reference
     * rather than the field, so deleting an older sticker still works after newer ones have been
     * added.
     */
    fun addImageWatermark(bitmap: Bitmap?) {
        val sticker = MyTuoDongImageView(this)
        imageWatermarkView = sticker
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        findViewById<RelativeLayout>(R.id.activity_image_sign_gif_bg).addView(imageWatermarkView, params)
        imageWatermarkView?.showImage(bitmap,
            object : SubtitlesImageView.OnActionListener {
                override fun onAction(view: SubtitlesImageView, imageView: ImageView?) {
                    findViewById<RelativeLayout>(R.id.activity_image_sign_gif_bg).removeView(sticker)
                }
            },
            SubtitlesImageViewListener(),
            findViewById<RelativeLayout>(R.id.activity_image_sign_gif_bg)
        )
    }

    /**
     * Downloads into App.ttfDir under name plus suffix, from the configured host joined with
     * "soft/font/" and the same file name, forcing a fresh download. The listener receives the
     * progress bar, the percentage text, the target path wrapped in an ObjectRef and the grid
     * position.
     */
    fun downloadFont(position: Int, bean: ZiTiBean) {
        downloadProgressDialog = if (downloadProgressDialog == null) AlertDialog.Builder(this).create() else downloadProgressDialog
        downloadProgressDialog!!.show()
        downloadProgressDialog!!.setCanceledOnTouchOutside(true)
        downloadProgressDialog!!.setCancelable(true)
        val exitHintDialog = downloadProgressDialog!!.window
        exitHintDialog!!.setContentView(R.layout.dialog_up_file_progressbar)
        exitHintDialog.setBackgroundDrawableResource(R.color.transparency)
        exitHintDialog.clearFlags(
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        val dialog_up_file_progressbar_text = exitHintDialog.findViewById<TextView>(R.id.dialog_up_file_progressbar_text)
        val dialog_up_file_progressbar_jd = exitHintDialog.findViewById<TextView>(R.id.dialog_up_file_jindu)
        val dialog_up_file_progressbar_progressbar =
            exitHintDialog.findViewById<ProgressBar>(R.id.dialog_up_file_progressbar_progressbar)
        val dialog_up_file_progressbar_exit =
            exitHintDialog.findViewById<ImageView>(R.id.dialog_up_file_progressbar_exit)
        val dialog_up_file_progressbar_gif =
            exitHintDialog.findViewById<ImageView>(R.id.dialog_up_file_progressbar_gif)
        ImageLoader2.load(
            DrawableRes.instance, dialog_up_file_progressbar_gif, R.drawable.image_default
        )
        dialog_up_file_progressbar_text!!.text = "字体下载中..."
        dialog_up_file_progressbar_exit!!.setOnClickListener(this::onProgressCancelClick)
        // This path must stay in step with the name that isFontDownloaded checks in onCreate and
        // with the path onZiTiItemClick builds, or finished downloads are not found.
        val path: String = App.ttfDir + bean.name + bean.endName
        Downloader.getInstance().create(ApiClient.hostUrl("app.font.url", "font_url", "https://softdown.example/") + "soft/font/" + bean.name + bean.endName).setPath(path)
            .setForceReDownload(true)
            .setListener(FontDownloadListener(dialog_up_file_progressbar_progressbar, this, dialog_up_file_progressbar_jd, Ref.ObjectRef<Any?>().apply { element = path }, dialog_up_file_progressbar_text, position)).start()
    }

    /**
     * Shows count as a truncated percentage of size. Example: count 512 and size 2048 give 25,
     * displayed as "25%". It returns without changes when both are 0.
     */
    fun updateProgressText(tipsTv: TextView, count: Int, size: Int) {
        if (count == 0 && size == 0) return
        val value = (count * 1.0f / size * 100).toInt()
        val max = "$value%"
        tipsTv.text = max
    }

    /**
     * Posts a status update for the record keyed by keyValue. saveWatermarkedImage passes "3". The
     * parameter shadows the field of the same name.
     */
    fun reportSaveRecord(tran: String, keyValue: String) {

        ApiClient.getApi().updateFileState(keyValue, tran)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { null }
            .doOnNext { }
            .doOnError { }
            .subscribe()
    }

    /**
     * Creates the text sticker in white, matching the default colour radio. Its remove action
     * clears the field and then runs resetEditState, so the tools return to their defaults
     * together with the sticker's removal.
     */
    fun addTextWatermark(s: String) {
        textWatermarkView = MyTuoDongView(this)
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        findViewById<RelativeLayout>(R.id.activity_image_sign_gif_bg).addView(textWatermarkView, params)
        textWatermarkView?.showText(s, Color.parseColor("#FFFFFF"),
            object : SubtitlesTextView.OnActionListener {
                override fun onAction(view: SubtitlesTextView, textView: TextView) {
                    findViewById<RelativeLayout>(R.id.activity_image_sign_gif_bg).removeView(textWatermarkView)
                    textWatermarkView = null
                    resetEditState()
                }
            },
            SubtitlesTextViewListener(),
            findViewById<RelativeLayout>(R.id.activity_image_sign_gif_bg)
        )
    }

    /**
     * Shown for a font that is not yet downloaded. The position and bean are kept in the OK
     * listener so downloadFont gets the grid entry that was tapped.
     */
    fun showDownloadConfirmDialog(position: Int, bean: ZiTiBean) {
        downloadConfirmDialog =
            if (downloadConfirmDialog == null) AlertDialog.Builder(this).create() else downloadConfirmDialog
        downloadConfirmDialog!!.show()
        downloadConfirmDialog!!.setCanceledOnTouchOutside(true)
        downloadConfirmDialog!!.setCancelable(true)
        val exitHintDialog = downloadConfirmDialog!!.window
        exitHintDialog!!.setContentView(R.layout.dialog_exit_hint)
        exitHintDialog.setBackgroundDrawableResource(R.color.transparency)
        exitHintDialog.clearFlags(
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        val dialog_exit_hint_ok = exitHintDialog.findViewById<TextView>(R.id.dialog_exit_hint_ok)
        val dialog_exit_hint_cancel = exitHintDialog.findViewById<TextView>(R.id.dialog_exit_hint_cancel)
        val dialog_exit_hint_title = exitHintDialog.findViewById<TextView>(R.id.dialog_exit_hint_title)
        val dialog_exit_hint_text = exitHintDialog.findViewById<TextView>(R.id.dialog_exit_hint_text)
        dialog_exit_hint_title!!.text = "温馨提示"
        dialog_exit_hint_text!!.text = "是否下载该字体？"
        dialog_exit_hint_ok!!.text = "下载"
        dialog_exit_hint_cancel?.setOnClickListener(this::onDownloadConfirmDismiss)
        dialog_exit_hint_ok.setOnClickListener { v -> onDownloadConfirmClick(position, bean, v) }
    }

    /**
     * Fetches a usage count into App.loginType. Only mode "2" goes on. A user with a token goes to
     * fetchUserInfo; a guest may continue while the local "youkecishu" count is below
     * App.pageIndex and loginType ≤ pageIndex − 1, otherwise the VIP page opens. Example:
     * pageIndex 3, stored count 1 and loginType 2 give 1 < 3 and 2 ≤ 2, so the save proceeds.
     */
    fun checkUsageAndProceed(mType: String) {

        ApiClient.getApi().getFileCount(mApp.userType, "0", "1", "", "0")
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { null }
            .doOnNext { response ->
                dismissLoadingDialog()
                if (response != null && response.code == 1) {
                    App.loginType = response.data
                    if (mType == "2") {
                        if (mApp.token.isNotEmpty()) {

                            showLoadingDialog()
                            fetchUserInfo()
                        } else if (prefs.getInt("youkecishu", 0) < App.pageIndex && App.loginType <= App.pageIndex - 1) {
                            val size = FileSizeUtil.getFileSize(fileInfo?.path)
                            // The limit is 1024 × 1024 × 100 = 104,857,600. Above it the flow
                            // stops with a hint and the dialog chain ends.
                            if (size > 1024 * 1024 * 100) {

                                showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                                return@doOnNext
                            }
                            // When the page limit applies, a hint offers two paths: one opens the
                            // VIP page and the other continues to fetchConvertAddress.
                            if (DeviceFlags.isPageLimited(this)) {
                                showHintDialog(
                                    "非会员用户仅支持转换文档前" + App.pageSize + "页,<br />如需转换全部内容请开通会员。",
                                    { openVipPage(type) },
                                    {
                                        showLoadingDialog()
                                        fetchConvertAddress()
                                    }
                                )
                            } else {
                                showLoadingDialog()
                                fetchConvertAddress()
                            }
                        } else {
                            Analytics.getInstance().logVipHint(this, type)
                            val size = FileSizeUtil.getFileSize(fileInfo?.path)
                            if (size > 1024 * 1024 * 100) {
                                showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                                return@doOnNext
                            }

                            openVipPage(type)
                        }
                    }
                }
            }
            .doOnError { dismissLoadingDialog() }
            .subscribe()
    }

    /**
     * Only checks that the address data is present; the value itself is not used here. Success
     * goes straight to saveWatermarkedImage. A null response, a non-1 code or missing data each
     * end with a toast.
     */
    fun fetchConvertAddress() {

        ApiClient.getApi().getServiceAddress()
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { null }
            .doOnNext { res ->
                dismissLoadingDialog()
                if (res != null) {
                    if (res.code == 1) {
                        if (res.data != null) {
                            saveWatermarkedImage()
                        } else ToastUtils.show("获取转换地址失败!")
                    } else ToastUtils.show(res.msg)
                } else ToastUtils.show("服务异常!")
            }
            .doOnError {

                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }
            .subscribe()
    }

    /**
     * Code 1 with data copies the profile into App fields and persists isVip. VIP users are then
     * checked against their quota, and others against the local "usercishu" count. Code 401 falls
     * back to the same guest rules as checkUsageAndProceed, and any other code shows the server
     * message.
     */
    fun fetchUserInfo() {

        ApiClient.getApi().getUserInfo(mApp.token)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { null }
            .doOnNext { myBean ->
                dismissLoadingDialog()
                if (myBean == null) {
                    ToastUtils.show("获取我的信息失败!")
                } else if (myBean.code == 1) {
                    if (myBean.data != null) {
                        App.payStatus = myBean.data.isvip
                        App.vipStatus = myBean.data.vip_type
                        App.getInstance().userType = myBean.data.user_id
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
                                val quotaStr = myBean.data.vip.package_auth.file_maxsize
                                // These package limits are parsed with toInt, so a non-numeric
                                // value throws inside doOnNext instead of being stored.
                                App.quota = quotaStr.toInt()
                                val vipLevelStr = myBean.data.vip.package_auth.file_limit_num
                                App.vipLevel = vipLevelStr.toInt()
                                val i =
                                    myBean.data.vip.package_auth.have_watermark

                                App.haveWatermark = i.toInt()
                                val shareStr = myBean.data.vip.package_auth.table_merge
                                App.shareCount = shareStr.toInt()
                                val batchStr = myBean.data.vip.package_auth.batch_process
                                App.downloadCount = batchStr.toInt()
                            }
                            if (myBean.data.vip != null && App.vipStatus == "1") {
                                val format = SimpleDateFormat("yyyy-MM-dd")
                                // exptime is treated as seconds and multiplied by 1000 for
                                // millis2String, then formatted as year-month-day in the expiry
                                // text.
                                val time = java.lang.Long.parseLong(myBean.data.vip.exptime)
                                val expire = DateFormatUtils.millis2String(time * 1000, format)
                                App.userPhone = myBean.data.vip.exptime
                                App.notMemberText = "${expire}到期"
                            } else {
                                App.notMemberText = "会员：<font color=\"#FB4F4B\">剩余${App.memberStatus}次</font>"
                            }
                            val size = FileSizeUtil.getFileSize(fileInfo?.path)
                            // The quota is in units of 1024 × 1024. Example: quota 200 gives a
                            // limit of 209,715,200, and a larger file opens the file-size dialog.
                            if (size > 1024 * 1024 * App.quota) {
                                showFileSizeDialog(FileSizeUtil.getFileSize(fileInfo?.path))
                            } else {
                                // A vipLevel of 0 skips the free-usage count and continues to the
                                // address fetch; other values are checked by checkFreeUsage.
                                if (App.vipLevel == 0) {

                                    showLoadingDialog()
                                    fetchConvertAddress()
                                } else {

                                    showLoadingDialog()
                                    checkFreeUsage()
                                }
                            }
                        } else {

                            val userCount = prefs.getInt("usercishu", 0)
                            // Non-VIP users are sent to the VIP page once the stored count reaches
                            // App.startCount or the server count exceeds startCount − 1, with the
                            // 100 MB check applied first.
                            if (userCount >= App.startCount || App.loginType > App.startCount - 1) {
                                val size = FileSizeUtil.getFileSize(fileInfo?.path)
                                if (size > 1024 * 1024 * 100) {

                                    showHintDialog(
                                        "您的文件大小已超过100M,<br />请选择其他文件。",
                                        null,
                                        null
                                    )
                                } else {

                                    openVipPage(type)
                                }
                            } else {

                                val size = FileSizeUtil.getFileSize(fileInfo?.path)
                                if (size > 1024 * 1024 * 100) {
                                    showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                                } else {
                                    showLoadingDialog()
                                    fetchConvertAddress()
                                }
                            }
                        }
                    } else ToastUtils.show("获取我的信息失败!")
                } else if (myBean.code == 401) {
                    val i = prefs.getInt("youkecishu", 0)
                    if (i < App.pageIndex && App.loginType <= App.pageIndex - 1) {
                        val size = FileSizeUtil.getFileSize(fileInfo?.path)
                        if (size > 1024 * 1024 * 100) {
                            showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                        } else {
                            showLoadingDialog()
                            fetchConvertAddress()
                        }
                    } else {

                        Analytics.getInstance().logVipHint(this, type)
                        val size = FileSizeUtil.getFileSize(fileInfo?.path)
                        if (size > 1024 * 1024 * 100) {

                            showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                        } else {

                            openVipPage(type)
                        }
                    }
                } else {

                    ToastUtils.show(myBean.msg)
                }
            }
            .doOnError {

                dismissLoadingDialog()
                ToastUtils.show("获取我的信息失败!")
            }
            .subscribe()
    }

    /**
     * Asks the server how many uses have been made and continues while that number is below
     * App.vipLevel. Example: vipLevel 5 and 5 uses opens the upgrade dialog, while 4 uses
     * continues to the address fetch.
     */
    fun checkFreeUsage() {

        ApiClient.getApi().getFileCount(mApp.userType, "0", "0", "1", "1")
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { null }
            .doOnNext { response ->
                dismissLoadingDialog()
                if (response != null) {
                    if (response.code == 1) {
                        val used = response.data
                        if (used < App.vipLevel) {

                            showLoadingDialog()
                            fetchConvertAddress()
                        } else {

                            showVipUpgradeDialog()
                        }
                    } else ToastUtils.show(response.msg)
                } else ToastUtils.show("服务异常!")
            }
            .doOnError {

                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }
            .subscribe()
    }

    fun saveWatermarkedImage() {
        // 先隐藏拖动控件的边框和按钮，再把预览区域截成图片
        val bgView = findViewById<RelativeLayout>(R.id.activity_image_sign_gif_bg)
        // Image stickers are found by walking the container because the field keeps only the
        // latest one. The text sticker is reached directly through its field.
        for (i in 0 until bgView.childCount) {
            val child = bgView.getChildAt(i)
            if (child is MyTuoDongImageView) {
                child.hideControls()
            }
        }
        textWatermarkView?.hideControls()
        // Captures the whole preview container, the base picture included, at the container's
        // laid-out size.
        val bitmap = ImageUtils.view2Bitmap(bgView)
        val str = CommonUtils.saveBitmapToGallery(this, bitmap)
        // The key joins user type, saved name, current time and 10 random characters before MD5
        // hashing, so saving the same file twice still gives different keys.
        val cipherText = mApp.userType + str + System.currentTimeMillis() + CommonUtils.getRandomCode(10)
        val sign = EncryptUtils.encryptMD5ToString(cipherText).lowercase(Locale.getDefault())
        reportFileInfo(sign, str, CommonUtils.getCameraDirectory() + str)

        val width = bitmap!!.width
        val height = bitmap.height
        // Records the capture's pixel size; for example, a 1080 by 1440 capture is stored as
        // "1080x1440px".
        CommonUtils.saveFileRecord(str, System.currentTimeMillis(), "${width}x${height}px")
        showConvertSuccessDialog(type, title, this, CommonUtils.getCameraDirectory() + str)
        ToastUtils.show("保存成功!已保存至" + CommonUtils.getCameraDirectory() + str)

        dismissLoadingDialog()
        // The same key links this status update to the record posted by reportFileInfo.
        reportSaveRecord("3", sign)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the sticker picker's request code, with a successful result, is handled. The "data"
        // extra is a file path decoded into the new sticker.
        if (requestCode == 10022 && resultCode == RESULT_OK) {
            addImageWatermark(BitmapFactory.decodeFile(data!!.getStringExtra("data")))
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_sign)
        val layoutStatusHeight = findViewById<View>(R.id.layout_status_height)
        val params = layoutStatusHeight.layoutParams
        // The status-bar spacer's params object is changed in place before the first layout pass,
        // so no reassignment is needed.
        params.height = CommonUtils.getStatusBarHeightFrom(this)
        var s =
            intent.getStringExtra("data")
        var gson = Gson()
        this.fileInfo = gson.fromJson<FileInForBean>(s, FileInForBean::class.java)
        this.title = "${intent.getStringExtra("title")}"
        this.password = "${intent.getStringExtra("password")}"
        this.type = "${intent.getStringExtra("type")}"
        // Mode "1" only refreshes App.loginType on entry; the save flow itself runs later in mode
        // "2".
        checkUsageAndProceed("1")
        MobclickAgent.onEvent(this, "get_into_picture_watermark")
        sourceBitmap =
            CommonUtils.decodeBitmapWithRotation(fileInfo?.path, true)
        // Assumes decoding succeeded; a null bitmap stops onCreate here.
        bitmapWidth = sourceBitmap!!.width
        bitmapHeight = sourceBitmap!!.height
        LogUtil.log("oldWidth==$bitmapWidth/oldHeight===$bitmapHeight")
        findViewById<ImageView>(R.id.activity_image_sign_back).setOnClickListener(this::onBackClick)

        // Font grid with 3 columns and a 6 dp gap between cells.
        val layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.activity_image_sign_wz_zt_rv).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.activity_image_sign_wz_zt_rv).addItemDecoration(
            RecycleGridDivider(DensityUtils.dp2px(6f))
        )
        // count indexes the parallel lists. Index 0 is forced to be selected and downloaded
        // whatever is on disk, which keeps the built-in font usable.
        var count: Int = 0
        for (name in fontNames) {
            val bean = ZiTiBean()
            bean.setName(name)
            bean.setImageId(fontImageIds[count])
            bean.setEndName(fontSuffixes[count])
            bean.isDown = isFontDownloaded(name + fontSuffixes[count])
            if (count == 0) {
                bean.isSelect = true
                bean.isDown = true
            }
            fontBeans.add(bean)
            count++
        }
        for (title in tabTitles) {
            val tab: TabLayout.f =
                findViewById<TabLayout>(R.id.activity_image_sign_tab_layout).A().n(title)
            findViewById<TabLayout>(R.id.activity_image_sign_tab_layout).h(tab)
        }

        // Binds each font cell: preview, name, a selected or plain background, and a download
        // marker hidden for position 0 and for downloaded fonts. Click handling goes to
        // onZiTiItemClick with this holder and adapter.
        fontListAdapter = object : BaseQuickAdapter<ZiTiBean, BaseViewHolder>(
            R.layout.item_zi_list,
            fontBeans
        ) {
            override fun convert(holder: BaseViewHolder?, bean: ZiTiBean?) {
                val bg =
                    holder?.getView<RelativeLayout>(R.id.item_zt_list_image_bg)
                val down = holder?.getView<ImageView>(R.id.item_zt_list_down_image)
                val fontImage = holder?.getView<ImageView>(R.id.item_zt_list_image)
                val fontText = holder?.getView<TextView>(R.id.item_zt_list_text)
                fontImage!!.setImageDrawable(ContextCompat.getDrawable(this@ImageSignActivity, bean!!.getImageId()))
                fontText!!.setText(bean.getName())
                if (bean.isSelect) {
                    bg!!.background = ContextCompat.getDrawable(this@ImageSignActivity, R.drawable.btn_ff305c_bk_5)
                } else {
                    bg!!.background = ContextCompat.getDrawable(this@ImageSignActivity, R.drawable.btn_f5f5f5_bg_5)
                }
                if (holder?.layoutPosition == 0 || bean.isDown) {

                    down!!.visibility = View.GONE
                } else {

                    down!!.visibility = View.VISIBLE
                }
                // Set again on each bind so the listener captures the bean currently bound to this
                // recycled holder.
                holder?.itemView?.setOnClickListener { v ->
                    onZiTiItemClick(bean, holder, this, v)
                }
            }
        }
        findViewById<RecyclerView>(R.id.activity_image_sign_wz_zt_rv).adapter = fontListAdapter
        // Both initial panel references must be set before the listeners below, which dereference
        // them with `!!`.
        oldtabView = findViewById<LinearLayout>(R.id.activity_image_sign_tiezhi_layout)
        oldZTView = findViewById<EditText>(R.id.activity_image_sign_wz_edit)
        findViewById<TabLayout>(R.id.activity_image_sign_tab_layout).addOnTabSelectedListener(object : TabLayout.c() {
            // Compares the string form of tab.e() with the two titles. For "文字" it swaps in the
            // text panel and opens the keyboard; for "贴纸" it resets currentTab to 0 and swaps in
            // the sticker panel.
            override fun a(tab: TabLayout.f?) {

                val tabText = "${tab!!.e()}"

                if (tabText == "文字") {

                    val newView = findViewById<View>(R.id.activity_image_sign_wenzi_layout)
                    if (oldtabView != newView) {
                        oldtabView!!.visibility = View.GONE
                        oldtabView = newView
                    }
                    newView.visibility = View.VISIBLE
                    CommonUtils.showSoftInput2(findViewById<EditText>(R.id.activity_image_sign_wz_edit))
                } else if (tabText == "贴纸") {

                    currentTab = 0
                    val newView = findViewById<View>(R.id.activity_image_sign_tiezhi_layout)
                    if (oldtabView != newView) {
                        oldtabView!!.visibility = View.GONE
                        oldtabView = newView
                    }
                    newView.visibility = View.VISIBLE
                }
            }

            // Toggles the matching panel without changing oldtabView. A visible text panel is
            // closed through resetTextInput so an empty sticker is discarded, and a hidden one is
            // reopened with the keyboard.
            override fun b(tab: TabLayout.f?) {

                val tabText = "${tab!!.e()}"

                if (tabText == "文字") {
                    val hintLayout = findViewById<View>(R.id.activity_image_sign_wenzi_layout)
                    if (hintLayout.visibility == View.VISIBLE) {

                        resetTextInput()
                    } else {
                        hintLayout.visibility = View.VISIBLE
                        CommonUtils.showSoftInput2(findViewById<EditText>(R.id.activity_image_sign_wz_edit))
                    }
                } else if (tabText == "贴纸") {

                    val hintLayout = findViewById<View>(R.id.activity_image_sign_tiezhi_layout)
                    if (hintLayout.visibility == View.VISIBLE) {

                        hintLayout.visibility = View.GONE
                    } else {
                        hintLayout.visibility = View.VISIBLE
                    }
                }
            }

            override fun c(tab: TabLayout.f?) {
            }
        })
        findViewById<RadioGroup>(R.id.activity_image_sign_wz_radiogroup)
            .setOnCheckedChangeListener { group, checkedId -> onFontModeChecked(group, checkedId) }
        findViewById<RadioGroup>(R.id.activity_image_sign_wz_ys_color_radiogroup)
            .setOnCheckedChangeListener { group, checkedId ->
                onColorChecked(group, checkedId)
            }
        findViewById<RadioButton>(R.id.activity_image_sign_wz_zidingyi).setOnClickListener(this::onCustomColorClick)
        // Opacity is applied only when the finger lifts, as progress divided by 100. Example:
        // releasing at 45 sets alpha to 0.45. Intermediate drag values do not change the sticker.
        findViewById<SeekBar>(R.id.activity_image_sign_wz_toumingdu)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    val `val` = seekBar.progress.toFloat() / 100
                    if (textWatermarkView?.textView != null) {
                        textWatermarkView?.textView?.alpha = `val`
                    }
                }
            })
        findViewById<ImageView>(R.id.activity_image_sign_tiezhi_add).setOnClickListener(this::onTiezhiAddClick)
        findViewById<ImageView>(R.id.activity_image_sign_wz_cancel).setOnClickListener(this::onWzCancelClick)
        findViewById<ImageView>(R.id.activity_image_sign_wz_ok).setOnClickListener(this::onWzOkClick)
        // The first non-empty input creates the sticker and later edits update its text. Clearing
        // the input keeps the sticker with empty text; it is removed later by resetTextInput.
        findViewById<EditText>(R.id.activity_image_sign_wz_edit).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    if (textWatermarkView == null) {
                        addTextWatermark(s.toString())
                    } else {
                        textWatermarkView?.setTextViewText(s.toString())
                    }
                } else {

                    textWatermarkView?.setTextViewText("")
                }
            }
        })
        findViewById<CheckBox>(R.id.activity_image_sign_wz_jiazu).setOnCheckedChangeListener { buttonView, isChecked ->
            onBoldCheckedChanged(buttonView, isChecked)
        }
        findViewById<CheckBox>(R.id.activity_image_sign_wz_xieti)
            .setOnCheckedChangeListener { buttonView, isChecked -> onItalicCheckedChanged(buttonView, isChecked) }
        findViewById<CheckBox>(R.id.activity_image_sign_wz_xiahua).setOnCheckedChangeListener { buttonView, isChecked ->
            onUnderlineCheckedChanged(buttonView, isChecked)
        }
        findViewById<CheckBox>(R.id.activity_image_sign_wz_shanchu).setOnCheckedChangeListener { buttonView, isChecked ->
            onStrikeCheckedChanged(buttonView, isChecked)
        }
        // Starts the save chain described in onSaveClick.
        findViewById<TextView>(R.id.activity_image_sign_save).setOnClickListener(this::onSaveClick)
        findViewById<ImageView>(R.id.activity_image_sign_gif_image).setOnClickListener(this::onGifImageClick)
        // Empty handlers that only make these views consume taps.
        findViewById<TabLayout>(R.id.activity_image_sign_tab_layout).setOnClickListener(this::ignoreTabLayoutClick)
        findViewById<LinearLayout>(R.id.activity_image_sign_tiezhi_layout).setOnClickListener(this::ignoreTiezhiClick)
        findViewById<LinearLayout>(R.id.activity_image_sign_wenzi_layout).setOnClickListener(this::ignoreWenziClick)
    }

    /**
     * A font that is not downloaded opens the download prompt and returns without changing the
     * selection. Otherwise only the clicked position is marked. Position 0 clears the path and
     * applies Typeface.DEFAULT; any other position builds the file path and loads it.
     */
    private fun onZiTiItemClick(bean: ZiTiBean?, holder: BaseViewHolder?, adapter: BaseQuickAdapter<*, *>, v: View?) {
        if (!bean!!.isDown) {
            val position = holder?.layoutPosition
            showDownloadConfirmDialog(position!!, bean)
            return
        }
        var count = 0
        for (b in fontBeans) {
            // The comparison uses the value of count before the increment, so bean i is compared
            // with i. Clicking position 3 marks only index 3.
            b.isSelect = count++ == holder?.layoutPosition
        }
        if (holder?.layoutPosition == 0) {
            selectZtFilePath = ""
            textWatermarkView?.textView?.typeface = Typeface.DEFAULT
        } else {
            selectZtFilePath = App.ttfDir + bean.name + bean.endName
            applyTypefaceFromFile(selectZtFilePath)
        }

        // RecyclerView 正在布局时不能直接刷新，需要延后到下一帧
        val rv = findViewById<RecyclerView>(R.id.activity_image_sign_wz_zt_rv)
        if (rv!!.isComputingLayout) {
            rv.post(Runnable { adapter.notifyDataSetChanged() })
        } else {

            adapter.notifyDataSetChanged()
        }
    }

    override fun onPause() {
        super.onPause()
        // Analytics pause and resume are paired with the activity lifecycle so session time is
        // measured.
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // 按图片原始比例缩放预览区域，使其不超出可用的宽高
            val params = findViewById<RelativeLayout>(R.id.activity_image_sign_gif_bg).layoutParams as LinearLayout.LayoutParams
            // The available height is the container's height minus formatValue(32). Both bounds
            // are read only once the window has focus and the layout has real sizes.
            val maxHeight = findViewById<LinearLayout>(R.id.activity_image_sign_gif_bg_layout).height - formatValue(32)
            val maxWidth = findViewById<LinearLayout>(R.id.activity_image_sign_gif_bg_layout).width
            // Pictures up to 600 on both sides get a fixed 600 by 600 box whatever their aspect
            // ratio; for example, 300 by 600 becomes 600 by 600.
            if (bitmapWidth <= 600 && bitmapHeight <= 600) {
                params.width = 600
                params.height = 600
            } else if (bitmapHeight > maxHeight && bitmapWidth > maxWidth) {
                // The smaller ratio keeps both sides inside the bounds. Example: a 2000 by 4000
                // picture with bounds 1000 by 1500 gives min(0.5, 0.375) = 0.375, so the box is
                // 750 by 1500.
                val scale = minOf(maxWidth.toFloat() / bitmapWidth, maxHeight.toFloat() / bitmapHeight)
                params.width = (bitmapWidth * scale).toInt()
                params.height = (bitmapHeight * scale).toInt()
            } else if (bitmapHeight > maxHeight) {
                // Only the height is too big. Example: 800 by 3000 with a max height of 1500 gives
                // scale 0.5, so the box is 400 by 1500.
                val scale = maxHeight.toFloat() / bitmapHeight
                params.height = maxHeight
                params.width = (bitmapWidth * scale).toInt()
            } else if (bitmapWidth > maxWidth) {
                val scale = maxWidth.toFloat() / bitmapWidth
                params.width = maxWidth
                params.height = (bitmapHeight * scale).toInt()
            } else {
                params.width = bitmapWidth
                params.height = bitmapHeight
            }
            findViewById<RelativeLayout>(R.id.activity_image_sign_gif_bg).layoutParams = params
            // Runs on every regain of focus, for example after a dialog closes, so the size and
            // bitmap are set again each time.
            findViewById<ImageView>(R.id.activity_image_sign_gif_image).setImageBitmap(sourceBitmap)
        }
    }

    /**
     * Reuses one bottom-anchored, full-width dialog with no background dim and shows the alpha
     * slider. A new colour listener bound to the given view is installed on each open.
     */
    fun showColorDialog(view: View?) {
        if (colorPickerDialog == null) {
            colorPickerDialog = AlertDialog.Builder(this).create()
        }
        colorPickerDialog?.show()
        colorPickerDialog?.setCanceledOnTouchOutside(true)
        val window = colorPickerDialog?.window!!
        window.setContentView(R.layout.dialog_zidingyi_color)
        window.setGravity(Gravity.BOTTOM)
        window.decorView.setPadding(0, 0, 0, 0)
        val attributes = window.attributes
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes.horizontalMargin = 0f
        attributes.dimAmount = 0f
        window.attributes = attributes
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        val colorPicker = window.findViewById<ColorPickerView>(R.id.dialog_zidingyi_color_picker_view)
        colorPicker!!.setAlphaSliderVisible(true)
        colorPicker.setOnColorChangedListener(TextColorPickerListener(view))
    }

    /**
     * Forwards picked colours, alpha included, only when the target is a MyTuoDongView; a null or
     * other view ignores them.
     */
    private inner class TextColorPickerListener(private val view: View?) : ColorPickerView.OnColorChangedListener {
        override fun onColorChanged(newColor: Int) {
            if (view is MyTuoDongView) {
                view.setTextColor(newColor)
            }
        }
    }

    /**
     * Empty drag callbacks passed to showText and showImage, which take a listener argument.
     */
    inner class SubtitlesTextViewListener : SubtitlesTextView.onDraggingListener {
        override fun onDragging(isCut: Boolean, textView_cut: ImageView, stickerView_cut: MyTuoDongView) {
        }
    }

    inner class SubtitlesImageViewListener : SubtitlesImageView.onDraggingListener {
        override fun onDragging(isCut: Boolean, textView_cut: ImageView, stickerView_cut: MyTuoDongImageView) {
        }
    }
}
