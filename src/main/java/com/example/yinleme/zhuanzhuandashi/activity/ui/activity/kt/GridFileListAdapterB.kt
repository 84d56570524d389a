/*
 * Binds the file grid rows of FileListActivity and turns taps on them into selections or
 * navigation. Each bind either loads the file as an image preview or shows its extension and size
 * and hands thumbnail loading to ThreadPoolManager. In merge or batch mode, checkbox toggles and
 * row taps both run size, membership and count checks against the activity's state, then write
 * isCheck and isgundong on the bean and refresh the activity's selected count. Otherwise a row tap
 * tries parsePdf on PDFs first, then picks a target screen from the activity's convertType, passes
 * the bean as Gson JSON and usually finishes the list.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.google.gson.Gson
import unnamed.CommonUtils
import unnamed.DeviceFlags
import unnamed.FileSizeUtil
import unnamed.FileTypeHelper
import unnamed.ImageLoader2
import unnamed.LogUtil
import unnamed.ThreadPoolManager
import unnamed.ToastUtils

/**
 * The list may be null and holds nullable beans. The activity is kept so the adapter can read its
 * mode fields (isFileMerge, suffixRule, convertType, createNewFile, isMerge) and call its dialog,
 * counter and navigation methods.
 */
class GridFileListAdapterB(
    data: List<FileInForBean?>?,
    private val activity: FileListActivity
) :
    BaseQuickAdapter<FileInForBean?, BaseViewHolder>(R.layout.item_files_list4, data) {
    
    /**
     * Every view lookup goes through the nullable holder, so a null holder turns the later !!
     * calls into a NullPointerException. The checkbox state is set before the new listener is
     * attached. Because handleCheckChanged ignores changes that are not pressed, that setting
     * never triggers the checks.
     */
    override fun convert(holder: BaseViewHolder?, item: FileInForBean?) {
        val ivImage = holder?.getView<ImageView>(R.id.item_files_list4_image)
        val tvType = holder?.getView<TextView>(R.id.item_files_list4_video_list_type)
        val llBottom = holder?.getView<LinearLayout>(R.id.item_files_list4_bottom_layout)
        val cbCheck = holder?.getView<CheckBox>(R.id.item_files_list4_check)
        
        // The checkbox is only ever made visible here, never hidden. Since getItemViewType gives
        // each position its own type, a row's view is not reused for a different position, so a
        // visibility set here stays with that row.
        if (activity.isFileMerge || activity.isBatchConvert()) {
            cbCheck!!.visibility = View.VISIBLE
            // Throws if the bean or its isCheck is null.
            cbCheck.isChecked = item?.isCheck!!
        }
        // Compares by equals against the image extension rule. In image mode the type label and
        // bottom bar are hidden and the file itself is loaded as the preview, with
        // R.drawable.weizhi as the placeholder.
        if (activity.suffixRule == FileTypeHelper.imageExtensions) {
            //是图片
            tvType!!.visibility = View.GONE
            llBottom!!.visibility = View.GONE
            ImageLoader2.load(item?.path, ivImage, R.drawable.weizhi)
        } else {
            llBottom!!.visibility = View.VISIBLE
            tvType!!.visibility = View.VISIBLE
            // The extension label is shown in lower case, whatever case the file name uses.
            tvType.text = CommonUtils.getFileExtension(item?.path).toLowerCase()
            // The size is read from disk on every bind and formatted for display.
            holder?.setText(R.id.item_files_list4_video_list_size, CommonUtils.formatFileSize(FileSizeUtil.getFileSize(item?.path)))
            // The ImageView is wrapped in a Ref.ObjectRef and passed with the bean and activity to
            // ThumbnailLoadRunnable, which runs on the shared pool rather than the bind thread.
            val runnable = ThumbnailLoadRunnable(item, kotlin.jvm.internal.Ref.ObjectRef<Any?>().apply { element = ivImage }, activity)
            ThreadPoolManager.getInstance().execute(runnable)
        }
        
        // A fresh listener is installed on each bind, replacing the one from the previous bind of
        // this view.
        cbCheck?.setOnCheckedChangeListener { compoundButton: CompoundButton, isChecked: Boolean ->
            handleCheckChanged(item, activity, cbCheck, compoundButton, isChecked)
        }
        
        // A tap anywhere on the row goes through handleItemClick, both in selection mode and in
        // single-pick mode.
        holder?.itemView?.setOnClickListener { v: View? ->
            handleItemClick(item, activity, cbCheck, v)
        }
    }
    
    /**
     * Returning the position makes every row its own view type. RecyclerView then only reuses a
     * holder for the same position, so state left on a view, such as checkbox visibility, cannot
     * leak to other rows.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
    
    /**
     * Gates a checkbox change made by the user. Only turning a box on is checked; any refusal sets
     * the box back to false, shows a toast or dialog and returns before the bean changes. Turning
     * a box off always goes through.
     */
    private fun handleCheckChanged(item: FileInForBean?, activity: FileListActivity, cbCheck: CheckBox?, compoundButton: CompoundButton, isChecked: Boolean) {
        LogUtil.debug("进来了2")
        // Programmatic changes, such as the one in convert or the one from handleItemClick, are
        // not pressed, so they are ignored here.
        if (compoundButton.isPressed) {
            if (isChecked) {
                // 100 * 1024 * 1024 is 104,857,600 bytes. The limit does not apply when the
                // activity title is one of the five listed (document reading, ZIP, unzip, image
                // and video compression).
                if (FileSizeUtil.getFileSize(item?.path) > 100 * 1024 * 1024 && activity.getTitleName() != "文档阅读" && activity.getTitleName() != "ZIP压缩" && activity.getTitleName() != "解压文件" && activity.getTitleName() != "图片压缩" && activity.getTitleName() != "视频压缩") {
                    cbCheck!!.isChecked = false
                    activity.showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                    return
                } else if (App.payStatus == "1" && FileSizeUtil.getFileSize(item?.path) > App.quota * 1024 * 1024 && activity.getTitleName() != "文档阅读" && activity.getTitleName() != "ZIP压缩" && activity.getTitleName() != "解压文件" && activity.getTitleName() != "图片压缩" && activity.getTitleName() != "视频压缩") {
                    cbCheck!!.isChecked = false
                    activity.showFileSizeDialog(FileSizeUtil.getFileSize(item?.path))
                    return
                }
                // Read before this bean's isCheck is set, so it counts only the other selected
                // files.
                val selectCount = activity.getSelectedCount()
                if (activity.isBatchConvert()) {
                    // With downloadCount at zero, and outside ZIP, a payStatus "1" user may select
                    // only one file, and everyone is capped at getMaxCount().
                    if (App.downloadCount == 0 && activity.getTitleName() != "ZIP压缩") {
                        if (selectCount > 0 && App.payStatus == "1") {
                            cbCheck!!.isChecked = false
                            ToastUtils.show("您好，您开通的会员暂不支持批量转换功能。")
                            return
                        }
                        if (selectCount >= activity.getMaxCount()) {
                            cbCheck!!.isChecked = false
                            ToastUtils.show("最多可以选择" + activity.getMaxCount() + "份文件!")
                            return
                        }
                    } else {
                        if (activity.isBatchConvert()) {
                            // For members, a remaining count of -1 means member data is not
                            // available. The quota is re-requested through checkMemberQuota(0) and
                            // the tap is refused. The test here is strictly greater;
                            // handleItemClick uses >=. With 3 remaining and 3 already selected, a
                            // checkbox tap is accepted while a row tap is refused.
                            if (App.vipLevel != 0) {
                                if (activity.getRemainingCount() == -1) {
                                    cbCheck!!.isChecked = false
                                    activity.checkMemberQuota(0)
                                    ToastUtils.show("获取会员信息失败,请重试!")
                                    return
                                } else if (selectCount > activity.getRemainingCount()) {
                                    cbCheck!!.isChecked = false
                                    activity.showFileLimitDialog(activity.getRemainingCount())
                                    return
                                }
                            }
                            // This ordinary-member refusal for PPT compression appears only on the
                            // checkbox path, not in handleItemClick.
                            if (DeviceFlags.isOrdinaryMember() && activity.getTitleName() == "PPT压缩") {
                                cbCheck!!.isChecked = false
                                ToastUtils.show("普通会员不支持批量转换")
                                return
                            }
                            // Throws if the bean's name is null. Selecting two files with the same
                            // name is refused only when the title is ZIP compression.
                            if (activity.hasSameName(item?.name!!) && activity.getTitleName() == "ZIP压缩") {
                                cbCheck!!.isChecked = false
                                ToastUtils.show("你好，暂不支持同名文件多选~")
                                return
                            }
                            if (selectCount >= activity.getMaxCount()) {
                                cbCheck!!.isChecked = false
                                ToastUtils.show("最多可以选择" + activity.getMaxCount() + "份文件!")
                                return
                            }
                        }
                    }
                }
                // Set only after a successful add, never cleared here on uncheck.
                if (item != null) {
                    item.isgundong = true
                }
            }
            // Reached for unchecks without any checks, and for checks that passed every gate.
            if (item != null) {
                item.isCheck = isChecked
            }
            // The count is taken again from the activity after the bean is updated, so it includes
            // this change.
            activity.showSelectedCount(activity.getSelectedCount())
        }
    }
    
    /**
     * Handles a row tap. The size gates run in every mode. In merge or batch mode the tap toggles
     * selection with the same checks as handleCheckChanged. Otherwise it opens the screen matching
     * convertType, dismissing the activity's loading dialog before each exit.
     */
    private fun handleItemClick(item: FileInForBean?, activity: FileListActivity, cbCheck: CheckBox?, v: View?) {
        // Same 104,857,600-byte limit and exempt titles as the checkbox path, but with no checkbox
        // to revert.
        if (FileSizeUtil.getFileSize(item?.path) > 100 * 1024 * 1024 && activity.getTitleName() != "文档阅读" && activity.getTitleName() != "ZIP压缩" && activity.getTitleName() != "解压文件" && activity.getTitleName() != "图片压缩" && activity.getTitleName() != "视频压缩") {
            activity.dismissLoadingDialog()
            activity.showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
            return
        } else if (App.payStatus == "1" && FileSizeUtil.getFileSize(item?.path) > App.quota * 1024 * 1024 && activity.getTitleName() != "文档阅读" && activity.getTitleName() != "ZIP压缩" && activity.getTitleName() != "解压文件" && activity.getTitleName() != "图片压缩" && activity.getTitleName() != "视频压缩") {
            activity.dismissLoadingDialog()
            activity.showFileSizeDialog(FileSizeUtil.getFileSize(item?.path))
            return
        }
        if (activity.isFileMerge || activity.isBatchConvert()) {
            // Throws if the bean or its isCheck is null.
            val isChecked = item?.isCheck
            // Only selecting runs the checks; tapping a selected row always deselects it.
            if (!isChecked!!) {
                val selectCount = activity.getSelectedCount()
                if (activity.isBatchConvert()) {
                    if (App.downloadCount == 0 && activity.getTitleName() != "ZIP压缩") {
                        if (selectCount > 0 && App.payStatus == "1") {
                            ToastUtils.show("您好，您开通的会员暂不支持批量转换功能。")
                            return
                        }
                        if (selectCount >= activity.getMaxCount()) {
                            ToastUtils.show("最多可以选择" + activity.getMaxCount() + "份文件!")
                            return
                        }
                    } else {
                        if (activity.isBatchConvert()) {
                            if (App.vipLevel != 0) {
                                // A -1 remaining count re-requests member quota and refuses the
                                // tap. Otherwise the selection must stay below the remaining
                                // count.
                                if (activity.getRemainingCount() == -1) {
                                    activity.checkMemberQuota(0)
                                    ToastUtils.show("获取会员信息失败,请重试!")
                                    return
                                } else if (selectCount >= activity.getRemainingCount()) {
                                    activity.showFileLimitDialog(activity.getRemainingCount())
                                    return
                                }
                            }
                            // Throws on a null name. Duplicate names are refused only for ZIP
                            // compression.
                            if (activity.hasSameName(item?.name!!) && activity.getTitleName() == "ZIP压缩") {
                                ToastUtils.show("你好，暂不支持同名文件多选~")
                                return
                            }
                            if (selectCount >= activity.getMaxCount()) {
                                ToastUtils.show("最多可以选择" + activity.getMaxCount() + "份文件!")
                                return
                            }
                        }
                    }
                }
                if (item != null) {
                    item.isgundong = true
                }
            }
            if (item != null) {
                // Flips the stored state. For a row that passed the gates, false becomes true, and
                // a selected row becomes unselected.
                item.isCheck = !item.isCheck!!
            }
            // Mirrors the bean onto the checkbox. This change is not pressed, so
            // handleCheckChanged does not run its checks again.
            cbCheck!!.isChecked = (item?.isCheck)!!
            activity.showSelectedCount(activity.getSelectedCount())
        } else {
            //非多选模式
            if (activity.createNewFile) {
                //解析
                try {
                    // parsePdf runs before any navigation. If it throws with a message containing
                    // "password", the password dialog opens for this item. Any other exception
                    // dismisses the loading dialog and shows a toast, and the list stays open.
                    activity.parsePdf(item?.path, "", item!!)
                    // On success, merge mode opens PdfMergeActivity with the path and an empty
                    // password. Otherwise the path goes back to the caller through setResult. Both
                    // branches then close the list.
                    if (activity.isMerge) {
                        //跳转到pdf
                        val intent = Intent(activity, PdfMergeActivity::class.java)
                        intent.putExtra("type", activity.convertType)
                        intent.putExtra("title", activity.getTitleName())
                        intent.putExtra("path", item.path)
                        intent.putExtra("pwd", "")
                        activity.startActivity(intent)
                    } else {
                        //解析完毕 跳转到转换
                        val intent = Intent()
                        intent.putExtra("path", item.path)
                        intent.putExtra("pwd", "")
                        activity.setResult(Activity.RESULT_OK, intent)
                    }
                    activity.dismissLoadingDialog()
                    activity.finish()
                } catch (e: Exception) {
                    activity.dismissLoadingDialog()
                    if (e.message.toString().contains("password")) {
                        // A password error opens the password dialog for this bean instead of
                        // navigating.
                        activity.showPasswordDialog(item!!)
                    } else {
                        ToastUtils.show("解析pdf文件失败!")
                    }
                }
            } else {
                // Single-pick routing is chosen by comparing convertType strings. Branches for PDF
                // work call parsePdf before starting a screen, so a password exception stops
                // navigation. Branches for other formats navigate directly.
                if (activity.convertType == "fileread") {
                    //阅读
                    val format = CommonUtils.getFileExtension(item?.path).toUpperCase()
                    // Matches any upper-cased extension containing "PDF". Only these files are
                    // parsed before the reader opens.
                    if (format.contains("PDF")) {
                        try {
                            activity.parsePdf(item?.path, "", item!!)
                            val intent = Intent(activity, TbsWebviewActivity::class.java)
                            intent.putExtra("path", item.path)
                            intent.putExtra("password", "")
                            intent.putExtra("title", activity.getTitleName())
                            activity.startActivity(intent)
                            activity.dismissLoadingDialog()
                            activity.finish()
                        } catch (e: Exception) {
                            // On this path an error other than a password error only dismisses the
                            // loading dialog. No toast appears and the list stays open.
                            activity.dismissLoadingDialog()
                            if (e.message.toString().contains("password")) {
                                activity.showPasswordDialog(item!!)
                            }
                        }
                    } else {
                        // Non-PDF documents open in the reader without parsing.
                        val intent = Intent(activity, TbsWebviewActivity::class.java)
                        intent.putExtra("path", item?.path)
                        intent.putExtra("password", "")
                        intent.putExtra("title", activity.getTitleName())
                        activity.startActivity(intent)
                        activity.dismissLoadingDialog()
                        activity.finish()
                    }
                } else if (activity.convertType == "pdftoimage" || activity.convertType == "pdfgetimage" || activity.convertType == "pdfrotate") {
                    //pdf转图片 pdf获取图片 pdf旋转
                    try {
                        // The PDF-to-image, image extraction and rotation modes share one target.
                        // They pass the whole bean as JSON under "data" plus the mode under
                        // "type".
                        activity.parsePdf(item?.path, "", item!!)
                        val intent = Intent(activity, PdfToImageActivity::class.java)
                        intent.putExtra("data", Gson().toJson(item))
                        intent.putExtra("password", "")
                        intent.putExtra("title", activity.getTitleName())
                        intent.putExtra("type", activity.convertType)
                        activity.startActivity(intent)
                        activity.dismissLoadingDialog()
                        activity.finish()
                    } catch (e: Exception) {
                        activity.dismissLoadingDialog()
                        if (e.message.toString().contains("password")) {
                            activity.showPasswordDialog(item!!)
                        }
                    }
                } else if (activity.convertType == "wordtoimage" || activity.convertType == "ppttoimage" || activity.convertType == "exceltoimage") {
                    //word转图片 ppt转图片 excel转图片
                    val intent = Intent(activity, PdfToImageActivity::class.java)
                    intent.putExtra("data", Gson().toJson(item))
                    intent.putExtra("password", "")
                    intent.putExtra("type", activity.convertType)
                    intent.putExtra("title", activity.getTitleName())
                    activity.startActivity(intent)
                    activity.dismissLoadingDialog()
                    activity.finish()
                } else if (activity.convertType == "pdfsign") {
                    //pdf签名
                    try {
                        // PDF signing must parse successfully before PdfSignActivity opens.
                        activity.parsePdf(item?.path, "", item!!)
                        val intent = Intent(activity, PdfSignActivity::class.java)
                        intent.putExtra("data", Gson().toJson(item))
                        intent.putExtra("password", "")
                        intent.putExtra("title", activity.getTitleName())
                        intent.putExtra("type", activity.convertType)
                        activity.startActivity(intent)
                        activity.dismissLoadingDialog()
                        activity.finish()
                    } catch (e: Exception) {
                        activity.dismissLoadingDialog()
                        if (e.message.toString().contains("password")) {
                            activity.showPasswordDialog(item!!)
                        }
                    }
                } else if (activity.convertType == "pdfcompress") {
                    //pdf压缩
                    try {
                        // PDF compression parses first; video, Word and PPT compression below use
                        // the same screen without parsing.
                        activity.parsePdf(item?.path, "", item!!)
                        val intent = Intent(activity, PdfCompressActivity::class.java)
                        intent.putExtra("data", Gson().toJson(item))
                        intent.putExtra("password", "")
                        intent.putExtra("title", activity.getTitleName())
                        intent.putExtra("type", activity.convertType)
                        activity.startActivity(intent)
                        activity.dismissLoadingDialog()
                        activity.finish()
                    } catch (e: Exception) {
                        activity.dismissLoadingDialog()
                        if (e.message.toString().contains("password")) {
                            activity.showPasswordDialog(item!!)
                        }
                    }
                } else if (activity.convertType == "videocompress" || activity.convertType == "wordcompress" || activity.convertType == "pptcompress") {
                    val intent = Intent(activity, PdfCompressActivity::class.java)
                    intent.putExtra("data", Gson().toJson(item))
                    intent.putExtra("password", "")
                    intent.putExtra("type", activity.convertType)
                    intent.putExtra("title", activity.getTitleName())
                    activity.startActivity(intent)
                    activity.dismissLoadingDialog()
                    activity.finish()
                } else if (activity.convertType == "pdfsplit") {
                    //pdf拆分
                    try {
                        //判断多少页才能进行拆分
                        if (item?.number!! < 2 && item?.number!! > -1) {
                            // Only a page count of 0 or 1 is refused; -1 and anything from 2
                            // upward pass. This first check uses whatever count the bean already
                            // holds.
                            ToastUtils.show("文档页数少于2页,不能进行拆分！")
                            return
                        }
                        activity.parsePdf(item?.path, "", item!!)
                        // Checked again after parsePdf, which receives the bean, so a count set
                        // during parsing is also enforced before PdfSplitActivity opens.
                        if (item.number < 2 && item.number > -1) {
                            ToastUtils.show("文档页数少于2页,不能进行拆分！")
                            return
                        }
                        val intent = Intent(activity, PdfSplitActivity::class.java)
                        intent.putExtra("data", Gson().toJson(item))
                        intent.putExtra("password", "")
                        intent.putExtra("title", activity.getTitleName())
                        intent.putExtra("type", activity.convertType)
                        activity.startActivity(intent)
                        activity.dismissLoadingDialog()
                        activity.finish()
                    } catch (e: Exception) {
                        activity.dismissLoadingDialog()
                        if (e.message.toString().contains("password")) {
                            activity.showPasswordDialog(item!!)
                        }
                    }
                } else if (activity.convertType == "pdfdecode") {
                    //pdf解密
                    try {
                        // Decryption does not navigate. A successful parse with an empty password
                        // shows showNoPwdDialog, and a password error opens the password dialog.
                        activity.parsePdf(item?.path, "", item!!)
                        activity.dismissLoadingDialog()
                        activity.showNoPwdDialog()  //直接转换
                    } catch (e: Exception) {
                        activity.dismissLoadingDialog()
                        if (e.message.toString().contains("password")) {
                            activity.showPasswordDialog(item!!)
                        }
                    }
                } else if (activity.convertType == "cadtoimage" || activity.convertType == "cadversion") {
                    //CAD转图片 CAD转换格式
                    val intent = Intent(activity, CadToImageActivity::class.java)
                    intent.putExtra("data", Gson().toJson(item))
                    intent.putExtra("password", "")
                    intent.putExtra("title", activity.getTitleName())
                    intent.putExtra("type", activity.convertType)
                    activity.startActivity(intent)
                    activity.dismissLoadingDialog()
                    activity.finish()
                } else if (activity.convertType == "filepack") {
                    // Packing sends no password extra, unlike the other targets.
                    val intent = Intent(activity, ZipFileActivity::class.java)
                    intent.putExtra("data", Gson().toJson(item))
                    intent.putExtra("title", activity.getTitleName())
                    intent.putExtra("type", activity.convertType)
                    activity.startActivity(intent)
                    activity.dismissLoadingDialog()
                    activity.finish()
                } else {
                    // Fallback for every other convertType. PDFs are parsed before
                    // PdfToWordActivity opens, and other files go there directly.
                    val format = CommonUtils.getFileExtension(item?.path).toUpperCase()
                    if (format.contains("PDF")) {
                        try {
                            activity.parsePdf(item?.path, "", item!!)
                            val intent = Intent(activity, PdfToWordActivity::class.java)
                            intent.putExtra("data", Gson().toJson(item))
                            intent.putExtra("password", "")
                            intent.putExtra("title", activity.getTitleName())
                            intent.putExtra("type", activity.convertType)
                            activity.startActivity(intent)
                            activity.dismissLoadingDialog()
                            activity.finish()
                        } catch (e: Exception) {
                            activity.dismissLoadingDialog()
                            if (e.message.toString().contains("password")) {
                                activity.showPasswordDialog(item!!)
                            }
                        }
                    } else {
                        // Under the unzip title, files whose extension FileTypeHelper reports as
                        // an archive extension are refused with the "not supported" toast.
                        if (activity.getTitleName() == "解压文件" && FileTypeHelper.getInstance().isArchiveExtension(CommonUtils.getFileExtension(item?.path))) {
                            ToastUtils.show("该文件不支持解压!")
                            return
                        }
                        //普通文档转换
                        val intent = Intent(activity, PdfToWordActivity::class.java)
                        intent.putExtra("data", Gson().toJson(item))
                        intent.putExtra("password", "")
                        intent.putExtra("title", activity.getTitleName())
                        intent.putExtra("type", activity.convertType)
                        activity.startActivity(intent)
                        activity.dismissLoadingDialog()
                        // Under the unzip title the list stays open after PdfToWordActivity
                        // starts; every other title closes it.
                        if (activity.getTitleName() != "解压文件") {
                            activity.finish()
                        }
                    }
                }
            }
        }
    }
}
