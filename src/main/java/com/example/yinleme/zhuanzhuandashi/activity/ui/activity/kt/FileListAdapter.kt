/*
 * Shows a list of FileInForBean rows in the item_files_list3 layout and turns taps on them into
 * either selection changes or the launch of a tool screen picked by FileListActivity's type.
 * convert fills each recycled row with its name, origin, time, size and thumbnail, then binds new
 * checkbox and row listeners that capture the current item. Both listeners call companion
 * functions that run checks in the same order: the fixed size cap, the paid quota, then the
 * multi-select rules. Selection state is kept in each bean's isCheck flag and in the activity,
 * which is read through getSelectedCount and refreshed with showSelectedCount after every change.
 * Outside edit and multi-select modes, a row tap validates the file and passes it on, as JSON or
 * as a path, to the next screen.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Locale
import unnamed.AppLogger
import unnamed.CommonUtils
import unnamed.DateFormatUtils
import unnamed.FileSizeUtil
import unnamed.FileTypeHelper
import unnamed.ImageLoader2
import unnamed.ToastUtils
import unnamed.ThreadPoolManager

/**
 * items is also handed to both listeners, which scan it for checked rows when the batch-convert
 * dialog is offered.
 */
class FileListAdapter(
    private val items: List<FileInForBean>,
    private val activity: FileListActivity
) : BaseQuickAdapter<FileInForBean, BaseViewHolder>(R.layout.item_files_list3, items) {

    /**
     * Both handlers take all row state as parameters, so the activity is the only state they share
     * with the adapter instance.
     */
    companion object {
        /**
         * Handle checkbox state change events
         */
        private fun handleCheckChanged(
            data: FileInForBean?,
            activity: FileListActivity,
            checks: CheckBox?,
            list: List<FileInForBean>,
            filesname: TextView,
            buttonView: CompoundButton,
            isChecked: Boolean
        ) {
            AppLogger.log("进来了3")
            // isPressed is true only during a user touch, so programmatic isChecked changes made
            // outside a touch are ignored. An example is convert restoring a recycled row while
            // the previous row's listener is still attached.
            if (buttonView.isPressed) {
                // Only ticking is limited; an untick skips every check and goes straight to
                // clearing isCheck and refreshing the count.
                if (isChecked) {
                    // Check file size limits
                    if (FileSizeUtil.getFileSize(data?.path) > 100 * 1024 * 1024 &&
                        activity.pageTitle != "文档阅读" && activity.pageTitle != "ZIP压缩" &&
                        activity.pageTitle != "解压文件" && activity.pageTitle != "图片压缩" &&
                        activity.pageTitle != "视频压缩") {
                        // The threshold is 100 * 1024 * 1024 = 104,857,600 bytes. A 120 MB file on
                        // any page except the five listed titles lands here, and its tick is
                        // undone.
                        checks?.isChecked = false
                        activity.showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                        return
                    }

                    // A payStatus of "1" adds a second cap of App.quota megabytes. With a quota of
                    // 50 the limit is 52,428,800 bytes, and showFileSizeDialog receives the file's
                    // real size.
                    if ("1" == App.payStatus && FileSizeUtil.getFileSize(data?.path) > App.quota * 1024 * 1024 &&
                        activity.pageTitle != "文档阅读" && activity.pageTitle != "ZIP压缩" &&
                        activity.pageTitle != "解压文件" && activity.pageTitle != "图片压缩" &&
                        activity.pageTitle != "视频压缩") {
                        checks?.isChecked = false
                        activity.showFileSizeDialog(FileSizeUtil.getFileSize(data?.path))
                        return
                    }

                    // The count is read before this item's isCheck is set, so it does not include
                    // the box being ticked.
                    val selectedCount = activity.getSelectedCount()
                    var maxCount = 0

                    // Multi-select mode
                    if (activity.isMultiSelect) {
                        // When App.downloadCount is 0 and the page is not the ZIP one, a first
                        // item can be ticked. Any later tick is undone, and the batch-convert
                        // dialog opens instead.
                        if (App.downloadCount == 0 && activity.pageTitle != "ZIP压缩") {
                            if (selectedCount > 0) {
                                var g = FileInForBean()
                                // forEachIndexed keeps overwriting g, so the dialog's listener
                                // gets the last checked row in list order.
                                list.forEachIndexed { _, g1 ->
                                    if (g1.isCheck) {
                                        g = g1
                                    }
                                }
                                val clickListener2 = FileItemClickListener(activity, g)

                                checks?.isChecked = false
                                activity.showBatchConvertDialog("批量转换", clickListener2)
                                return
                            }
                        } else {
                            if (activity.isMultiSelect) {
                                // For a non-zero vipLevel, memberQuota caps the selection. A quota
                                // of -1 is replaced with 0 and the tick goes on without this cap.
                                // Any other quota refuses the tick once the count reaches it, e.g.
                                // quota 5 with 5 already selected.
                                if (App.vipLevel != 0) {
                                    maxCount = activity.memberQuota
                                    if (maxCount == -1) {
                                        maxCount = 0
                                        activity.memberQuota = maxCount
                                    } else {
                                        if (selectedCount >= maxCount) {
                                            checks?.isChecked = false
                                            activity.showVipUpgradeDialog()
                                            return
                                        }
                                    }
                                }
                            }

                            // Check duplicate file names for ZIP compression
                            val nameexist = activity.hasSameName(data?.name!!)
                            // hasSameName runs on every page, but a match only refuses the tick on
                            // the ZIP page.
                            if (nameexist && activity.pageTitle == "ZIP压缩") {
                                checks?.isChecked = false
                                ToastUtils.show("你好，暂不支持同名文件多选~")
                                return
                            }

                            // Check maximum selection count
                            if (selectedCount >= activity.getMaxSelectCount()) {
                                // The maximum is compared with the count from before the tick.
                                // With a maximum of 9, the tick that would make a tenth selection
                                // (count 9) is refused.
                                checks?.isChecked = false
                                ToastUtils.show("最多可以选择" + activity.getMaxSelectCount() + "份文件!")
                                return
                            }
                        }
                    }

                    // Only a tick that passes every check marks the name view selected and sets
                    // isgundong, before isCheck is written.
                    filesname.setSelected(true)
                    data?.isgundong = true
                }
                data?.isCheck = isChecked
                activity.showSelectedCount(activity.getSelectedCount())
            }
        }

        /**
         * Handle item click events
         */
        private fun handleItemClick(
            data: FileInForBean,
            activity: FileListActivity,
            list: List<FileInForBean>,
            filesname: TextView,
            checks: CheckBox?,
            v: View?
        ) {
            // File size restrictions check
            if (FileSizeUtil.getFileSize(data?.path) > 100 * 1024 * 1024 &&
                activity.pageTitle != "文档阅读" && activity.pageTitle != "ZIP压缩" &&
                activity.pageTitle != "解压文件" && activity.pageTitle != "图片压缩" &&
                activity.pageTitle != "视频压缩") {
                // The same two size caps as in handleCheckChanged apply here in every mode,
                // including plain navigation. There is no checkbox to reset, so a refused tap only
                // shows the dialog and returns.
                activity.dismissLoadingDialog()
                activity.showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                return
            }

            if ("1" == App.payStatus && FileSizeUtil.getFileSize(data?.path) > App.quota * 1024 * 1024 &&
                activity.pageTitle != "文档阅读" && activity.pageTitle != "ZIP压缩" &&
                activity.pageTitle != "解压文件" && activity.pageTitle != "图片压缩" &&
                activity.pageTitle != "视频压缩") {
                activity.showFileSizeDialog(FileSizeUtil.getFileSize(data?.path))
                return
            }

            // Normal click behavior (not in edit mode or multi-select mode)
            if (!activity.isEditMode && !activity.isMultiSelect) {
                // isMerge is tested before the type, so in merge mode the type only travels as an
                // extra.
                if (activity.isMerge) {
                    try {
                        // validateFile gates the PDF-based tools. When it throws, nothing is
                        // started, and the catch decides from the message whether to ask for a
                        // password.
                        activity.validateFile(data?.path, "", data)
                        // createNewFile picks between two outcomes. One opens PdfMergeActivity
                        // with this file; the other returns the path and an empty pwd to the
                        // starting screen with RESULT_OK. finish runs in both cases.
                        if (activity.createNewFile) {
                            val intent = Intent(activity, PdfMergeActivity::class.java)
                            intent.putExtra("type", activity.getType())
                            intent.putExtra("title", activity.pageTitle)
                            intent.putExtra("path", data?.path)
                            intent.putExtra("pwd", "")
                            activity.startActivity(intent)
                        } else {
                            val intent = Intent()
                            intent.putExtra("path", data?.path)
                            intent.putExtra("pwd", "")
                            activity.setResult(Activity.RESULT_OK, intent)
                        }
                        activity.finish()
                    } catch (e: Exception) {
                        // toString turns a null message into "null", so this cannot throw. Only
                        // messages containing "password" open the password dialog; any other
                        // failure shows a toast.
                        if (e.message.toString().contains("password")) {
                            activity.showPasswordDialog(data)
                        } else {
                            ToastUtils.show("解析pdf文件失败!")
                        }
                    }
                } else if (activity.getType() == "fileread") {
                    // Only a file whose type contains PDF after uppercasing goes through
                    // validateFile; e.g. a type of "pdf" becomes "PDF" and is validated. Any other
                    // file opens TbsWebviewActivity directly.
                    val toUpperCase = CommonUtils.getFileType(data?.path).uppercase(Locale.getDefault())
                    if (toUpperCase.contains("PDF")) {
                        try {
                            activity.validateFile(data?.path, "", data)
                            val readfile = Intent(activity, TbsWebviewActivity::class.java)
                            readfile.putExtra("path", data?.path)
                            readfile.putExtra("password", "")
                            readfile.putExtra("title", activity.pageTitle)
                            activity.startActivity(readfile)
                            activity.finish()
                        } catch (e: Exception) {
                            // A failure whose message lacks "password" leaves the screen unchanged
                            // and shows nothing.
                            if (e.message.toString().contains("password")) {
                                activity.showPasswordDialog(data)
                            }
                        }
                    } else {
                        val readfile = Intent(activity, TbsWebviewActivity::class.java)
                        readfile.putExtra("path", data?.path)
                        readfile.putExtra("password", "")
                        readfile.putExtra("title", activity.pageTitle)
                        activity.startActivity(readfile)
                        activity.finish()
                    }
                } else if (activity.getType() == "pdftoimage" ||
                    activity.getType() == "pdfgetimage" ||
                    activity.getType() == "pdfrotate") {
                    try {
                        activity.validateFile(data?.path, "", data)
                        val pdftoimage = Intent(activity, PdfToImageActivity::class.java)
                        pdftoimage.putExtra("data", Gson().toJson(data))
                        pdftoimage.putExtra("password", "")
                        pdftoimage.putExtra("type", activity.getType())
                        pdftoimage.putExtra("title", activity.pageTitle)
                        activity.startActivity(pdftoimage)
                        activity.finish()
                    } catch (e: Exception) {
                        if (e.message.toString().contains("password")) {
                            activity.showPasswordDialog(data)
                        }
                    }
                } else if (activity.getType() == "wordtoimage" ||
                    activity.getType() == "ppttoimage" ||
                    activity.getType() == "exceltoimage") {
                    // The Word, PPT and Excel image conversions skip validateFile and start
                    // PdfToImageActivity with the bean serialized by Gson.
                    val pdftoimage = Intent(activity, PdfToImageActivity::class.java)
                    pdftoimage.putExtra("data", Gson().toJson(data))
                    pdftoimage.putExtra("password", "")
                    pdftoimage.putExtra("type", activity.getType())
                    pdftoimage.putExtra("title", activity.pageTitle)
                    activity.startActivity(pdftoimage)
                    activity.finish()
                } else if (activity.getType() == "pdfcompress") {
                    try {
                        activity.validateFile(data?.path, "", data)
                        val pdfcompress = Intent(activity, PdfCompressActivity::class.java)
                        pdfcompress.putExtra("data", Gson().toJson(data))
                        pdfcompress.putExtra("password", "")
                        pdfcompress.putExtra("title", activity.pageTitle)
                        pdfcompress.putExtra("type", activity.getType())
                        activity.startActivity(pdfcompress)
                        activity.finish()
                    } catch (e: Exception) {
                        if (e.message.toString().contains("password")) {
                            activity.showPasswordDialog(data)
                        }
                    }
                } else if (activity.getType() == "videocompress" ||
                    activity.getType() == "wordcompress" ||
                    activity.getType() == "pptcompress") {
                    // These compress types skip validateFile. The type extra is the only
                    // difference between what they send and what pdfcompress sends.
                    val compress = Intent(activity, PdfCompressActivity::class.java)
                    compress.putExtra("data", Gson().toJson(data))
                    compress.putExtra("password", "")
                    compress.putExtra("type", activity.getType())
                    compress.putExtra("title", activity.pageTitle)
                    activity.startActivity(compress)
                    activity.finish()
                } else if (activity.getType() == "pdfsign") {
                    try {
                        activity.validateFile(data?.path, "", data)
                        val pdfcsign = Intent(activity, PdfSignActivity::class.java)
                        pdfcsign.putExtra("data", Gson().toJson(data))
                        pdfcsign.putExtra("password", "")
                        pdfcsign.putExtra("title", activity.pageTitle)
                        pdfcsign.putExtra("type", activity.getType())
                        activity.startActivity(pdfcsign)
                        // pdfsign dismisses the loading dialog on both the success path and the
                        // failure path.
                        activity.dismissLoadingDialog()
                        activity.finish()
                    } catch (e: Exception) {
                        activity.dismissLoadingDialog()
                        if (e.message.toString().contains("password")) {
                            activity.showPasswordDialog(data)
                        }
                    }
                } else if (activity.getType() == "pdfsplit") {
                    try {
                        // Page counts of 0 and 1 are refused, while -1 and anything from 2 upward
                        // pass; e.g. 1 stops here and 5 continues. The test runs again after
                        // validateFile, which receives the bean itself. A null number throws
                        // inside the try and ends silently, because its message does not contain
                        // "password".
                        if (data?.number!! < 2 && data?.number!! > -1) {
                            ToastUtils.show("文档页数少于2页,不能进行拆分！")
                            return
                        }
                        activity.validateFile(data?.path, "", data)
                        if (data?.number!! < 2 && data?.number!! > -1) {
                            ToastUtils.show("文档页数少于2页,不能进行拆分！")
                            return
                        }
                        val pdfsplit = Intent(activity, PdfSplitActivity::class.java)
                        pdfsplit.putExtra("data", Gson().toJson(data))
                        pdfsplit.putExtra("password", "")
                        pdfsplit.putExtra("title", activity.pageTitle)
                        pdfsplit.putExtra("type", activity.getType())
                        activity.startActivity(pdfsplit)
                        activity.finish()
                    } catch (e: Exception) {
                        if (e.message.toString().contains("password")) {
                            activity.showPasswordDialog(data)
                        }
                    }
                } else if (activity.getType() == "pdfdecode") {
                    try {
                        activity.validateFile(data?.path, "", data)
                        // For pdfdecode, a file that passes validateFile gets showNoPwdDialog, and
                        // a password failure opens the password dialog. No screen is started
                        // either way.
                        activity.showNoPwdDialog()
                    } catch (e: Exception) {
                        if (e.message.toString().contains("password")) {
                            activity.showPasswordDialog(data)
                        }
                    }
                } else if (activity.getType() == "cadtoimage" || activity.getType() == "cadversion") {
                    // cadtoimage, cadversion and filepack start their screens without finishing
                    // this one, so the list stays on the back stack.
                    val cadtoimage = Intent(activity, CadToImageActivity::class.java)
                    cadtoimage.putExtra("data", Gson().toJson(data))
                    cadtoimage.putExtra("password", "")
                    cadtoimage.putExtra("type", activity.getType())
                    cadtoimage.putExtra("title", activity.pageTitle)
                    activity.startActivity(cadtoimage)
                } else if (activity.getType() == "filepack") {
                    val filepack = Intent(activity, ZipFileActivity::class.java)
                    filepack.putExtra("data", Gson().toJson(data))
                    filepack.putExtra("title", activity.pageTitle)
                    filepack.putExtra("type", activity.getType())
                    activity.startActivity(filepack)
                } else {
                    // Any remaining type goes to PdfToWordActivity. PDFs are validated first;
                    // other files are not.
                    val extension = CommonUtils.getFileType(data?.path).uppercase(Locale.getDefault())
                    if (extension.contains("PDF")) {
                        try {
                            activity.validateFile(data?.path, "", data)
                            val newintent = Intent(activity, PdfToWordActivity::class.java)
                            newintent.putExtra("data", Gson().toJson(data))
                            newintent.putExtra("password", "")
                            newintent.putExtra("type", activity.getType())
                            newintent.putExtra("title", activity.pageTitle)
                            activity.startActivity(newintent)
                            activity.finish()
                        } catch (e: Exception) {
                            if (e.message.toString().contains("password")) {
                                activity.showPasswordDialog(data)
                            }
                        }
                    } else {
                        // Reject file types that cannot be extracted
                        if (activity.pageTitle == "解压文件" &&
                            FileTypeHelper.getInstance().isArchiveExtension(CommonUtils.getFileType(data?.path))) {
                            ToastUtils.show("该文件不支持解压!")
                            return
                        }

                        val docintent = Intent(activity, PdfToWordActivity::class.java)
                        docintent.putExtra("data", Gson().toJson(data))
                        docintent.putExtra("type", activity.getType())
                        docintent.putExtra("password", "")
                        docintent.putExtra("title", activity.pageTitle)
                        activity.startActivity(docintent)
                        // On the extraction page, this screen stays open after PdfToWordActivity
                        // is started.
                        if (activity.pageTitle != "解压文件") {
                            activity.finish()
                        }
                    }
                }
            } else {
                // Editing mode or multi-select mode
                if (!data?.isCheck!!) {
                    // Only an unselected item is limited; tapping a selected one just toggles it
                    // off. The count is taken before the toggle.
                    val lengthCheck = activity.getSelectedCount()
                    var maxCount = 0
                    if (activity.isMultiSelect) {
                        // These are the same rules as in handleCheckChanged. The checkbox has not
                        // been touched yet, so a refusal just returns without resetting it.
                        if (App.downloadCount == 0 && activity.pageTitle != "ZIP压缩") {
                            if (lengthCheck > 0) {
                                var g = FileInForBean()
                                list.forEachIndexed { _, g1 ->
                                    if (g1.isCheck) {
                                        g = g1
                                    }
                                }
                                // This path passes FileItemTapListener, while the checkbox path
                                // passes FileItemClickListener.
                                val clickListener = FileItemTapListener(activity, g)
                                activity.showBatchConvertDialog("批量转换", clickListener)
                                return
                            }
                        } else {
                            if (activity.isMultiSelect) {
                                if (App.vipLevel != 0) {
                                    maxCount = activity.memberQuota
                                    if (maxCount == -1) {
                                        maxCount = 0
                                        activity.memberQuota = maxCount
                                    } else {
                                        if (lengthCheck >= maxCount) {
                                            activity.showVipUpgradeDialog()
                                            return
                                        }
                                    }
                                }
                            }

                            val nameexist = activity.hasSameName(data?.name!!)
                            if (nameexist && activity.pageTitle == "ZIP压缩") {
                                ToastUtils.show("你好，暂不支持同名文件多选~")
                                return
                            }

                            if (lengthCheck >= activity.getMaxSelectCount()) {
                                ToastUtils.show("最多可以选择" + activity.getMaxSelectCount() + "份文件!")
                                return
                            }
                        }
                    }
                    filesname.setSelected(true)
                    data?.isgundong = true
                }
                // The toggled state is copied to the checkbox. The tap lands on the row, not the
                // box, so the checkbox listener's isPressed guard skips this change.
                if (data != null) {
                    data.isCheck = !data.isCheck
                }
                checks!!.isChecked = data?.isCheck!!
                activity.showSelectedCount(activity.getSelectedCount())
            }
        }
    }

    override fun convert(helper: BaseViewHolder?, data: FileInForBean?) {
        // convert runs on every bind of a recycled row, so each view value and listener below is
        // set again for the current item.
        val filesname = helper?.getView<TextView>(R.id.item_files_list3_name)!!
        filesname.text = data?.name

        // Outside the selection modes the name is always selected. Inside them it starts
        // unselected, until a tick or tap selects it.
        if (!activity.isEditMode && !activity.isMultiSelect) {
            filesname.setSelected(true)
        } else {
            filesname.setSelected(false)
        }

        helper?.setText(R.id.item_files_list3_laizi, "来自：" + data?.origin)
        val checks = helper?.getView<CheckBox>(R.id.item_files_list3_check)
        AppLogger.log("进来了1：" + activity.isMultiSelect + ":" + activity.isEditMode)
        // Only these modes make the checkbox visible. Its state is restored from data.isCheck
        // before this bind's listener replaces the old one.
        if (activity.isEditMode || activity.isMultiSelect) {
            AppLogger.log("进来了：" + activity.isMultiSelect + ":" + activity.isEditMode)
            checks!!.visibility = View.VISIBLE
            checks!!.isChecked = data?.isCheck!!
        }

        // Times are formatted as year/month/day hour:minute. data.time is converted to Long and
        // passed to millis2String with this pattern.
        val timelaster = SimpleDateFormat("yyyy/MM/dd HH:mm")
        helper?.setText(R.id.item_files_list3_time, DateFormatUtils.millis2String(data?.time!!.toLong(), timelaster))

        val size: String = CommonUtils.formatFileSize(data?.size!!)
        helper?.setText(R.id.item_files_list3_size, size)

        val imageView = helper?.getView<ImageView>(R.id.item_files_list3_image)
        // The thumbnail is picked in order. A password-protected file gets the pwdpdf drawable, an
        // image extension loads the file itself, a video extension gets a cover from
        // VideoCoverLoader, and anything else gets FileTypeHelper's icon.
        if (data?.isIspwd!!) {
            ImageLoader2.load(R.drawable.pwdpdf, imageView, R.drawable.weizhi)
        } else {
            val i = FileTypeHelper.imageExtensions

            // The match is a substring test on the uppercased extension list. For example, a file
            // type of "jpg" becomes "JPG" and matches if JPG appears anywhere in the list.
            if (i.uppercase(Locale.getDefault()).contains(CommonUtils.getFileType(data?.path).uppercase(Locale.getDefault()))) {
                ImageLoader2.load(data?.path, imageView, R.drawable.weizhi)
            } else {
                if (FileTypeHelper.videoExtensions.uppercase(Locale.getDefault()).contains(
                        CommonUtils.getFileType(data?.path).uppercase(Locale.getDefault())
                    )) {
                    // The ImageView is wrapped in a Ref.ObjectRef, and the loader runs on
                    // ThreadPoolManager's pool rather than inside convert.
                    val task = VideoCoverLoader(data, kotlin.jvm.internal.Ref.ObjectRef<Any>().apply { element = imageView }, activity)

                    ThreadPoolManager.getInstance().execute(task)
                } else {
                    var id = FileTypeHelper.getInstance().getFileIcon(
                        activity, CommonUtils.getFileType(data?.path), 1
                    )

                    ImageLoader2.load(id, imageView, R.drawable.weizhi)
                }
            }
        }

        // The listeners are replaced on every bind so they capture this row's data instead of a
        // previous occupant's.
        if (checks != null) {
            checks!!.setOnCheckedChangeListener { buttonView, isChecked ->
                handleCheckChanged(data, activity, checks, items, filesname, buttonView, isChecked)
            }
        }

        // A tap anywhere on the row goes to handleItemClick with the same items list and checkbox
        // as the tick listener.
        helper?.itemView?.setOnClickListener { v ->
            handleItemClick(data, activity, items, filesname, checks, v)
        }
    }
}
