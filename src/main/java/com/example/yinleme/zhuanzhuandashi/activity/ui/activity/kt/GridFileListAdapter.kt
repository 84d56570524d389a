/*
 * Binds FileInForBean items into the item_files_list4 grid cell and reacts to checkbox ticks and
 * cell taps. convert picks a cell style from activity.suffixRule: the image-only rule shows just
 * the picture, and any other rule shows the extension, size and a video cover loaded on
 * ThreadPoolManager. In isFileMerge or batchMode, a tick or tap runs the size cap, the paid quota
 * and the batch limits, then flips the bean's isCheck and calls showSelectedCount. Otherwise a tap
 * validates the file through FileListActivity.saveRecord where needed, starts the screen matching
 * getOperation and dismisses the loading dialog.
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
import java.util.Locale
import unnamed.CommonUtils
import unnamed.FileSizeUtil
import unnamed.FileTypeHelper
import unnamed.ImageLoader2
import unnamed.LogUtil
import unnamed.ThreadPoolManager
import unnamed.ToastUtils

/**
 * list may be null and goes straight to the base adapter; this class keeps no field of its own for
 * it.
 */
class GridFileListAdapter(
    list: MutableList<FileInForBean>?,
    private val activity: FileListActivity
) : BaseQuickAdapter<FileInForBean, BaseViewHolder>(R.layout.item_files_list4, list) {

    /**
     * Each bind sets visibility, text and listeners again for the recycled cell, so the listeners
     * capture this item.
     */
    override fun convert(holder: BaseViewHolder?, item: FileInForBean?) {
        val imageView = holder?.getView<ImageView>(R.id.item_files_list4_image)
        val videoListType = holder?.getView<TextView>(R.id.item_files_list4_video_list_type)
        val laoutbottom = holder?.getView<LinearLayout>(R.id.item_files_list4_bottom_layout)
        val itemCheckBox = holder?.getView<CheckBox>(R.id.item_files_list4_check)

        // The checkbox is shown and synced from isCheck only in these modes. A listener left from
        // an earlier bind ignores that sync because the box is not pressed.
        if (activity.isFileMerge || activity.batchMode) {
            itemCheckBox!!.visibility = View.VISIBLE
            itemCheckBox.isChecked = item?.isCheck!!
        }

        // suffixRule is compared for equality with imageExtensions, so only that exact rule gives
        // the image-only cell. Every other rule, not just video, gets the labelled cell with a
        // video cover.
        if (activity.suffixRule == FileTypeHelper.imageExtensions) {
            videoListType!!.visibility = View.GONE
            laoutbottom!!.visibility = View.GONE
            ImageLoader2.load(item?.path, imageView, R.drawable.weizhi)
        } else {
            laoutbottom!!.visibility = View.VISIBLE
            videoListType!!.visibility = View.VISIBLE
            // The label is the lowercased extension; e.g. an extension of MP4 shows as mp4.
            videoListType.text = CommonUtils.getFileExtension(item?.path).lowercase(Locale.getDefault())
            holder?.setText(
                R.id.item_files_list4_video_list_size,
                CommonUtils.formatFileSize(FileSizeUtil.getFileSize(item?.path))
            )
            // The size shown comes from FileSizeUtil reading the path, not from the bean's size
            // field. The cover comes from VideoCoverLoader on the shared thread pool.
            val coverLoader = VideoCoverLoader(item, kotlin.jvm.internal.Ref.ObjectRef<Any>().apply { element = imageView }, activity)
            ThreadPoolManager.getInstance().execute(coverLoader)
        }

        // The lambda is labelled so each refusal returns from the listener alone. Each refusal
        // unticks the box, which calls this listener again with isChecked false.
        itemCheckBox?.let { checkBox ->
            val checkListener = checkListener@{ button: android.widget.CompoundButton, isChecked: Boolean ->
                LogUtil.log("进来了")
                // only react to the user's own taps, not to programmatic changes
                if (button.isPressed) {
                    // Only ticking is limited; an untick goes straight to clearing isCheck and
                    // refreshing the count.
                    if (isChecked) {
                        if (FileSizeUtil.getFileSize(item?.path) > 100 * 1024 * 1024 &&
                            activity.getToolTitle() != "文档阅读" &&
                            activity.getToolTitle() != "ZIP压缩" &&
                            activity.getToolTitle() != "解压文件" &&
                            activity.getToolTitle() != "图片压缩" &&
                            activity.getToolTitle() != "视频压缩"
                        ) {
                            // 100 * 1024 * 1024 is 104,857,600 bytes. The five listed titles are
                            // exempt from this cap and from the quota cap below.
                            checkBox.isChecked = false
                            activity.showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                            return@checkListener
                        }

                        // With payStatus "1", the cap is App.quota megabytes; e.g. a quota of 20
                        // allows up to 20,971,520 bytes.
                        if (App.payStatus == "1" &&
                            FileSizeUtil.getFileSize(item?.path) > App.quota * 1024 * 1024 &&
                            activity.getToolTitle() != "文档阅读" &&
                            activity.getToolTitle() != "ZIP压缩" &&
                            activity.getToolTitle() != "解压文件" &&
                            activity.getToolTitle() != "图片压缩" &&
                            activity.getToolTitle() != "视频压缩"
                        ) {
                            checkBox.isChecked = false
                            activity.showFileSizeDialog(FileSizeUtil.getFileSize(item?.path))
                            return@checkListener
                        }

                        // The count is taken before this item is marked, so it does not include
                        // the box just ticked.
                        val getSelectedCount = activity.getSelectedCount()
                        if (activity.batchMode) {
                            // With downloadCount 0 and a page other than ZIP, a payStatus of "1"
                            // allows only one selection, and getMaxSelectCount bounds everyone
                            // else. For example, with one item selected and payStatus "1", the
                            // second tick is refused.
                            if (App.downloadCount == 0 && activity.getToolTitle() != "ZIP压缩") {
                                if (getSelectedCount > 0 && App.payStatus == "1") {
                                    checkBox.isChecked = false
                                    ToastUtils.show("您好，您开通的会员暂不支持批量转换功能。")
                                    return@checkListener
                                }
                                if (getSelectedCount >= activity.getMaxSelectCount()) {
                                    checkBox.isChecked = false
                                    ToastUtils.show("最多可以选择${activity.getMaxSelectCount()}份文件!")
                                    return@checkListener
                                }
                            } else if (activity.batchMode) {
                                if (App.vipLevel != 0) {
                                    // A vip limit of -1 refuses the tap and reloads the quota.
                                    // This only happens when App.vipLevel is not 0.
                                    if (activity.getVipLimit() == -1) {
                                        checkBox.isChecked = false
                                        activity.checkMemberQuota(0)
                                        ToastUtils.show("获取会员信息失败,请重试!")
                                        return@checkListener
                                    } else if (getSelectedCount > activity.getVipLimit()) {
                                        checkBox.isChecked = false
                                        activity.showFileLimitDialog(activity.getVipLimit())
                                        return@checkListener
                                    }
                                }

                                // item.name is force-unwrapped before the same-name test, even
                                // though that test only refuses on the ZIP page.
                                val name = item?.name!!
                                if (activity.hasSameName(name) && activity.getToolTitle() == "ZIP压缩") {
                                    checkBox.isChecked = false
                                    ToastUtils.show("你好，暂不支持同名文件多选~")
                                    return@checkListener
                                }
                                // getMaxSelectCount is checked last and refuses once the count is
                                // at or above the maximum.
                                if (getSelectedCount >= activity.getMaxSelectCount()) {
                                    checkBox.isChecked = false
                                    ToastUtils.show("最多可以选择${activity.getMaxSelectCount()}份文件!")
                                    return@checkListener
                                }
                            }
                        }
                        // isgundong is set only on an accepted tick; an untick leaves it as it
                        // was.
                        item?.isgundong = true
                    }
                    // Both accepted ticks and every untick reach this point.
                    item?.isCheck = isChecked
                    activity.showSelectedCount(activity.getSelectedCount())
                }
            }
            checkBox.setOnCheckedChangeListener(checkListener)
        }

        // Cell taps apply the same two size caps in every mode, before deciding between toggling
        // the item and opening a tool.
        holder?.itemView?.setOnClickListener { view ->
            if (FileSizeUtil.getFileSize(item?.path) > 100 * 1024 * 1024 &&
                activity.getToolTitle() != "文档阅读" &&
                activity.getToolTitle() != "ZIP压缩" &&
                activity.getToolTitle() != "解压文件" &&
                activity.getToolTitle() != "图片压缩" &&
                activity.getToolTitle() != "视频压缩"
            ) {
                activity.dismissLoadingDialog()
                activity.showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                return@setOnClickListener
            }

            if (App.payStatus == "1" &&
                FileSizeUtil.getFileSize(item?.path) > App.quota * 1024 * 1024 &&
                activity.getToolTitle() != "文档阅读" &&
                activity.getToolTitle() != "ZIP压缩" &&
                activity.getToolTitle() != "解压文件" &&
                activity.getToolTitle() != "图片压缩" &&
                activity.getToolTitle() != "视频压缩"
            ) {
                activity.dismissLoadingDialog()
                activity.showFileSizeDialog(FileSizeUtil.getFileSize(item?.path))
                return@setOnClickListener
            }

            // in selection mode a click toggles the item; otherwise it opens the chosen tool
            if (activity.isFileMerge || activity.batchMode) {
                // An unselected item runs the batch checks before toggling; a selected one is
                // toggled off without any checks.
                if (!item?.isCheck!!) {
                    val getSelectedCount = activity.getSelectedCount()
                    if (activity.batchMode) {
                        if (App.downloadCount == 0 && activity.getToolTitle() != "ZIP压缩") {
                            // These are the same refusals as in the tick path, but nothing needs
                            // unticking because the box has not changed yet.
                            if (getSelectedCount > 0 && App.payStatus == "1") {
                                ToastUtils.show("您好，您开通的会员暂不支持批量转换功能。")
                                return@setOnClickListener
                            }
                            if (getSelectedCount >= activity.getMaxSelectCount()) {
                                ToastUtils.show("最多可以选择${activity.getMaxSelectCount()}份文件!")
                                return@setOnClickListener
                            }
                        } else if (activity.batchMode) {
                            if (App.vipLevel != 0) {
                                if (activity.getVipLimit() == -1) {
                                    activity.checkMemberQuota(0)
                                    ToastUtils.show("获取会员信息失败,请重试!")
                                    return@setOnClickListener
                                } else if (getSelectedCount >= activity.getVipLimit()) {
                                    activity.showFileLimitDialog(activity.getVipLimit())
                                    return@setOnClickListener
                                }
                            }

                            val name = item?.name!!
                            if (activity.hasSameName(name) && activity.getToolTitle() == "ZIP压缩") {
                                ToastUtils.show("你好，暂不支持同名文件多选~")
                                return@setOnClickListener
                            }
                            if (getSelectedCount >= activity.getMaxSelectCount()) {
                                ToastUtils.show("最多可以选择${activity.getMaxSelectCount()}份文件!")
                                return@setOnClickListener
                            }
                        }
                    }
                    item?.isgundong = true
                }
                if (item != null) {
                    item.isCheck = !item.isCheck
                }
                // The new state is copied to the checkbox. The tap is on the cell, so the checkbox
                // listener's isPressed guard skips the change.
                itemCheckBox!!.isChecked = item?.isCheck!!
                activity.showSelectedCount(activity.getSelectedCount())
                return@setOnClickListener
            } else if (activity.isMerge) {
                // The same pattern is used for every tool entry below. A failure whose message
                // contains "password" opens the password dialog for this item. Any other failure
                // only dismisses the loading dialog, apart from merge and pdfcompress, which also
                // show a toast.
                try {
                    // saveRecord is the validation step for the PDF-based routes; it receives the
                    // path, an empty password and the bean.
                    FileListActivity.saveRecord(activity, item?.path, "", item!!)
                    // createNewFile picks between starting PdfMergeActivity and returning the path
                    // to the caller with RESULT_OK. Both paths then dismiss the loading dialog and
                    // finish.
                    if (activity.createNewFile) {
                        val intent = Intent(activity, PdfMergeActivity::class.java)
                        intent.putExtra("type", activity.getOperation())
                        intent.putExtra("title", activity.getToolTitle())
                        intent.putExtra("path", item.getPath())
                        intent.putExtra("pwd", "")
                        activity.startActivity(intent)
                    } else {
                        val intent = Intent().apply {
                            putExtra("path", item.getPath())
                            putExtra("pwd", "")
                        }
                        activity.setResult(Activity.RESULT_OK, intent)
                    }
                    activity.dismissLoadingDialog()
                    activity.finish()
                } catch (e: Exception) {
                    activity.dismissLoadingDialog()
                    if (e.message.toString().contains("password")) {
                        activity.showPasswordDialog(item!!)
                    } else {
                        ToastUtils.show("解析pdf文件失败!")
                    }
                }
            } else if (activity.getOperation() == "fileread") {
                // Only an extension containing PDF after uppercasing runs through saveRecord.
                // Other files open TbsWebviewActivity directly.
                if (CommonUtils.getFileExtension(item?.path).uppercase(Locale.getDefault()).contains("PDF")) {
                    try {
                        FileListActivity.saveRecord(activity, item?.path, "", item!!)
                        val intent = Intent(activity, TbsWebviewActivity::class.java).apply {
                            putExtra("path", item.getPath())
                            putExtra("password", "")
                            putExtra("title", activity.getToolTitle())
                        }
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
                    val intent = Intent(activity, TbsWebviewActivity::class.java).apply {
                        putExtra("path", item?.path)
                        putExtra("password", "")
                        putExtra("title", activity.getToolTitle())
                    }
                    activity.startActivity(intent)
                    activity.dismissLoadingDialog()
                    activity.finish()
                }
            } else if (activity.getOperation() == "pdftoimage" ||
                activity.getOperation() == "pdfgetimage" ||
                activity.getOperation() == "pdfrotate"
            ) {
                try {
                    FileListActivity.saveRecord(activity, item?.path, "", item!!)
                    val intent = Intent(activity, PdfToImageActivity::class.java).apply {
                        putExtra("data", Gson().toJson(item))
                        putExtra("password", "")
                        putExtra("title", activity.getToolTitle())
                        putExtra("type", activity.getOperation())
                    }
                    activity.startActivity(intent)
                    activity.dismissLoadingDialog()
                    activity.finish()
                } catch (e: Exception) {
                    activity.dismissLoadingDialog()
                    if (e.message.toString().contains("password")) {
                        activity.showPasswordDialog(item!!)
                    }
                }
            } else if (activity.getOperation() == "wordtoimage" ||
                activity.getOperation() == "ppttoimage" ||
                activity.getOperation() == "exceltoimage"
            ) {
                // The office-to-image types start PdfToImageActivity without calling saveRecord.
                val intent = Intent(activity, PdfToImageActivity::class.java).apply {
                    putExtra("data", Gson().toJson(item))
                    putExtra("password", "")
                    putExtra("type", activity.getOperation())
                    putExtra("title", activity.getToolTitle())
                }
                activity.startActivity(intent)
                activity.dismissLoadingDialog()
                activity.finish()
            } else if (activity.getOperation() == "pdfsign") {
                try {
                    FileListActivity.saveRecord(activity, item?.path, "", item!!)
                    val intent = Intent(activity, PdfSignActivity::class.java).apply {
                        putExtra("data", Gson().toJson(item))
                        putExtra("password", "")
                        putExtra("title", activity.getToolTitle())
                        putExtra("type", activity.getOperation())
                    }
                    activity.startActivity(intent)
                    activity.dismissLoadingDialog()
                    activity.finish()
                } catch (e: Exception) {
                    activity.dismissLoadingDialog()
                    if (e.message.toString().contains("password")) {
                        activity.showPasswordDialog(item!!)
                    }
                }
            } else if (activity.getOperation() == "pdfcompress") {
                try {
                    FileListActivity.saveRecord(activity, item?.path, "", item!!)
                    val intent = Intent(activity, PdfCompressActivity::class.java).apply {
                        putExtra("data", Gson().toJson(item))
                        putExtra("password", "")
                        putExtra("title", activity.getToolTitle())
                        putExtra("type", activity.getOperation())
                    }
                    activity.startActivity(intent)
                    activity.dismissLoadingDialog()
                    activity.finish()
                } catch (e: Exception) {
                    activity.dismissLoadingDialog()
                    if (e.message.toString().contains("password")) {
                        activity.showPasswordDialog(item!!)
                    } else {
                        ToastUtils.show("解析pdf文件失败!")
                    }
                }
            } else if (activity.getOperation() == "videocompress" ||
                activity.getOperation() == "wordcompress" ||
                activity.getOperation() == "pptcompress"
            ) {
                // These compress types skip saveRecord. The type extra is the only difference
                // between what they send and what pdfcompress sends.
                val intent = Intent(activity, PdfCompressActivity::class.java).apply {
                    putExtra("data", Gson().toJson(item))
                    putExtra("password", "")
                    putExtra("type", activity.getOperation())
                    putExtra("title", activity.getToolTitle())
                }
                activity.startActivity(intent)
                activity.dismissLoadingDialog()
                activity.finish()
            } else if (activity.getOperation() == "pdfsplit") {
                try {
                    // Page counts of 0 and 1 are refused, while -1 and 2 or more pass; the test
                    // runs again after saveRecord, which receives the bean. A null number throws
                    // inside the try. Its message lacks "password", so the catch only dismisses
                    // the loading dialog.
                    if (item?.number!! < 2 && item?.number!! > -1) {
                        ToastUtils.show("文档页数少于2页,不能进行拆分！")
                        return@setOnClickListener
                    }
                    FileListActivity.saveRecord(activity, item?.path, "", item!!)
                    if (item.number!! < 2 && item.number!! > -1) {
                        ToastUtils.show("文档页数少于2页,不能进行拆分！")
                        return@setOnClickListener
                    }
                    val intent = Intent(activity, PdfSplitActivity::class.java).apply {
                        putExtra("data", Gson().toJson(item))
                        putExtra("password", "")
                        putExtra("title", activity.getToolTitle())
                        putExtra("type", activity.getOperation())
                    }
                    activity.startActivity(intent)
                    activity.dismissLoadingDialog()
                    activity.finish()
                } catch (e: Exception) {
                    activity.dismissLoadingDialog()
                    if (e.message.toString().contains("password")) {
                        activity.showPasswordDialog(item!!)
                    }
                }
            } else if (activity.getOperation() == "pdfdecode") {
                try {
                    FileListActivity.saveRecord(activity, item?.path, "", item!!)
                    activity.dismissLoadingDialog()
                    // A file that passes saveRecord gets showNoPwdDialog, and no screen is
                    // started.
                    activity.showNoPwdDialog()
                } catch (e: Exception) {
                    activity.dismissLoadingDialog()
                    if (e.message.toString().contains("password")) {
                        activity.showPasswordDialog(item!!)
                    }
                }
            } else if (activity.getOperation() == "cadtoimage" || activity.getOperation() == "cadversion") {
                // cadtoimage, cadversion and filepack skip saveRecord and start their screens
                // directly.
                val intent = Intent(activity, CadToImageActivity::class.java).apply {
                    putExtra("data", Gson().toJson(item))
                    putExtra("password", "")
                    putExtra("title", activity.getToolTitle())
                    putExtra("type", activity.getOperation())
                }
                activity.startActivity(intent)
                activity.dismissLoadingDialog()
                activity.finish()
            } else if (activity.getOperation() == "filepack") {
                val intent = Intent(activity, ZipFileActivity::class.java).apply {
                    putExtra("data", Gson().toJson(item))
                    putExtra("title", activity.getToolTitle())
                    putExtra("type", activity.getOperation())
                }
                activity.startActivity(intent)
                activity.dismissLoadingDialog()
                activity.finish()
            } else {
                // Remaining operations go to PdfToWordActivity. PDFs are validated through
                // saveRecord first; other files are not.
                if (CommonUtils.getFileExtension(item?.path).uppercase(Locale.getDefault()).contains("PDF")) {
                    try {
                        FileListActivity.saveRecord(activity, item?.path, "", item!!)
                        val intent = Intent(activity, PdfToWordActivity::class.java).apply {
                            putExtra("data", Gson().toJson(item))
                            putExtra("password", "")
                            putExtra("title", activity.getToolTitle())
                            putExtra("type", activity.getOperation())
                        }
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
                    // On the extraction page, a type for which isArchiveExtension returns true is
                    // refused with a toast before anything starts.
                    if (activity.getToolTitle() == "解压文件" &&
                        FileTypeHelper.getInstance().isArchiveExtension(CommonUtils.getFileExtension(item?.path))
                    ) {
                        ToastUtils.show("该文件不支持解压!")
                        return@setOnClickListener
                    }
                    val intent = Intent(activity, PdfToWordActivity::class.java).apply {
                        putExtra("data", Gson().toJson(item))
                        putExtra("password", "")
                        putExtra("title", activity.getToolTitle())
                        putExtra("type", activity.getOperation())
                    }
                    activity.startActivity(intent)
                    activity.dismissLoadingDialog()
                    // the unzip tool stays open after starting the extraction screen
                    if (activity.getToolTitle() != "解压文件") {
                        activity.finish()
                    }
                }
            }
        }
    }
}
