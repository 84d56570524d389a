/*
 * Binds each FileInForBean row of the list owned by FileListActivity: name, origin, time, size and
 * a thumbnail. In merge or batch mode, both the checkbox and a row click toggle bean.isCheck. A
 * selection has to pass file-size, membership, duplicate-name and count limits first, and the
 * activity's selected count is refreshed afterwards. In single mode, a row click checks the file
 * size and then runs activity.prepareFile for the PDF-based tools. It then either hands the file
 * to the screen that matches activity.getToolType() and finishes the list, or shows a dialog on
 * the list. Every decision reads the activity's mode flags, tool type and title, and the values
 * held on App.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.google.gson.Gson
import java.text.SimpleDateFormat
import kotlin.jvm.internal.Ref
import unnamed.DeviceFlags
import unnamed.DateFormatUtils
import unnamed.FileSizeUtil
import unnamed.FileTypeHelper
import unnamed.CommonUtils
import unnamed.ImageLoader2
import unnamed.LogUtil
import unnamed.ThreadPoolManager
import unnamed.ToastUtils

/**
 * The constructor unwraps fileData.element and casts it to MutableList<FileInForBean>, which
 * becomes the adapter's data list. A null element gives the adapter a null list, which the
 * nullable cast allows.
 */
class FileListAdapterB(
    fileData: Ref.ObjectRef<*>,
    private val activity: FileListActivity
) : BaseQuickAdapter<FileInForBean, BaseViewHolder>(R.layout.item_files_list3, fileData.element as MutableList<FileInForBean>?) {


    /**
     * Runs for every row bind. Both listeners are installed again on each bind, so they always
     * capture the bean and views of the current binding rather than those of a recycled row.
     */
    override fun convert(holder: BaseViewHolder?, bean: FileInForBean?) {
        // Views are kept in Ref.ObjectRef holders so the checkbox and click lambdas below read the
        // same reference that is filled in here.
        val textView = Ref.ObjectRef<TextView>()
        textView.element = holder?.getView(R.id.item_files_list3_name)
        textView.element!!.text = bean?.name
        holder?.setText(R.id.item_files_list3_laizi, "来自：" + bean?.origin)
        val chebox = Ref.ObjectRef<CheckBox>()
        chebox.element = holder?.getView(R.id.item_files_list3_check)
        // The checkbox is only made visible, and synced to bean.isCheck, while the activity is
        // merging or in batch mode. Setting isChecked here can fire an older listener, but that
        // listener ignores changes that are not pressed.
        if (activity.isFileMerge || activity.isBatchMode()) {
            chebox.element!!.visibility = View.VISIBLE
            chebox.element!!.isChecked = bean?.isCheck!!
        }
        // The name view starts unselected in merge or batch mode and becomes selected once the row
        // is picked. In single mode it is always selected.
        if (activity.isFileMerge || activity.isBatchMode()) {
            textView.element.isSelected = false
        } else {
            textView.element.isSelected = true
        }
        // The pattern gives year/month/day and a 24-hour hour:minute. A new formatter is built on
        // each bind.
        val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm")
        // bean.time is force-unwrapped, so a bean with no time throws here while the row is being
        // bound.
        holder?.setText(R.id.item_files_list3_time, DateFormatUtils.millis2String(bean?.time!!, sdf))
        val fileResult = CommonUtils.formatFileSize(bean?.size!!)
        holder?.setText(R.id.item_files_list3_size, fileResult)

        val image = Ref.ObjectRef<ImageView>()
        image.element = holder?.getView(R.id.item_files_list3_image)
        // A password-protected file always gets the fixed pwdpdf drawable, whatever its extension.
        // R.drawable.weizhi is passed as the third argument in every branch.
        if (bean?.isIspwd!!) {
            ImageLoader2.load(
                R.drawable.pwdpdf,
                image.element,
                R.drawable.weizhi
            )
        } else {
            // The extension is tested against FileTypeHelper.imageExtensions as an uppercase substring, so
            // the extension's case does not matter.
            if (FileTypeHelper.imageExtensions.toUpperCase()
                    .contains(CommonUtils.getFileType(bean?.path).toUpperCase())
            ) {
                // Image files are loaded straight from their path, so the picture itself becomes
                // the thumbnail.
                ImageLoader2.load(
                    bean?.path,
                    image.element,
                    R.drawable.weizhi
                )
            } else if (FileTypeHelper.videoExtensions.toUpperCase()
                    .contains(CommonUtils.getFileType(bean?.path).toUpperCase())
            ) {
                // A video cover is produced by a CoverLoadRunnable on the shared thread pool, not
                // on the UI thread. The runnable receives the bean, the ImageView holder and the
                // activity.
                val loadRunnable = CoverLoadRunnable(bean, image, activity)
                ThreadPoolManager.getInstance().execute(loadRunnable)
            } else {
                // Every other type gets the icon that FileTypeHelper returns for its extension,
                // with variant 1.
                ImageLoader2.load(
                    FileTypeHelper.getInstance()
                        .getFileIcon(activity, CommonUtils.getFileType(bean?.path), 1),
                    image.element,
                    R.drawable.weizhi
                )
            }
        }
        // Handles checkbox toggles in merge or batch mode. A refused selection is undone by
        // unchecking the box, and the handler returns before bean.isCheck is written.
        chebox.element?.setOnCheckedChangeListener { btn, isCheck ->//监听checkbox的isChecked变化
            LogUtil.log("进来了1")
            // Only a user press counts. Programmatic changes, such as the rebind above or the row
            // click below that sets isChecked, pass through without touching bean.isCheck or the
            // count.
            if (btn.isPressed) {//判断是否按下checkbox  是  btn:checkbox
                if (isCheck) {//isChecked  选中  is:是
                    // The 100 MB cap is 104,857,600 bytes. It does not apply to the five exempt
                    // tool titles. For example, a 150 MB file (157,286,400) checked under any
                    // other tool is unchecked and the hint dialog is shown.
                    if (FileSizeUtil.getFileSize(bean?.path) > 100 * 1024 * 1024 && activity.getToolTitle() != "文档阅读"
                        && activity.getToolTitle() != "ZIP压缩" && activity.getToolTitle() != "解压文件" && activity.getToolTitle() != "图片压缩" && activity.getToolTitle() != "视频压缩"
                    ) {
                        // The box has already flipped visually, so it is set back. Returning here
                        // skips the isCheck assignment, leaving the bean unselected.
                        chebox.element.isChecked = false
                        activity.showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                        return@setOnCheckedChangeListener
                    } else if (App.payStatus == "1" && FileSizeUtil.getFileSize(bean?.path) > App.quota * 1024 * 1024 && activity.getToolTitle() != "文档阅读"
                        && activity.getToolTitle() != "ZIP压缩" && activity.getToolTitle() != "解压文件" && activity.getToolTitle() != "图片压缩" && activity.getToolTitle() != "视频压缩"
                    ) {
                        // This applies only when App.payStatus is "1". App.quota is scaled as
                        // megabytes: with quota 50 the limit is 52,428,800 bytes, so a 60 MB file
                        // (62,914,560) is refused and its size is shown in the dialog.
                        chebox.element.isChecked = false
                        activity.showFileSizeDialog(FileSizeUtil.getFileSize(bean?.path))
                        return@setOnCheckedChangeListener
                    } else {
                        //判断用户选中 的文件总数量是否超限
                        val selectedCount = activity.getSelectedCount()
                        // selectedCount is read before this bean's isCheck is updated. The limits
                        // below therefore compare against the selection as it stood before this
                        // tap.
                        if (activity.isBatchMode()) {
                            //判断vip限制
                            if (App.downloadCount == 0 && activity.getToolTitle() != "ZIP压缩") {
                                // Used when App.downloadCount is 0, except under ZIP压缩. A paid
                                // user, or an ordinary member under PPT压缩, cannot add a second
                                // file. Otherwise selection stops at getMaxSelectable(): with a
                                // maximum of 9 and 9 already chosen, the tenth is refused.
                                if (selectedCount > 0 && App.payStatus == "1") {
                                    chebox.element.isChecked = false
                                    ToastUtils.showLong("您好，您开通的会员暂不支持批量转换功能。")
                                    return@setOnCheckedChangeListener
                                } else if (DeviceFlags.isOrdinaryMember() && activity.getToolTitle() == "PPT压缩" && selectedCount > 0) {
                                    chebox.element.isChecked = false
                                    ToastUtils.show("普通会员不支持批量转换")
                                    return@setOnCheckedChangeListener
                                } else if (selectedCount >= activity.getMaxSelectable()) {
                                    chebox.element.isChecked = false
                                    ToastUtils.show("最多可以选择${activity.getMaxSelectable()}份文件!")
                                    return@setOnCheckedChangeListener
                                }
                            } else {
                                //判断vip限制
                                if (activity.isBatchMode()) {
                                    //判断用户选中 的文件总数量是否超限
                                    if (App.vipLevel != 0) {
                                        // A member limit of -1 is treated as unknown. The box is
                                        // unchecked, checkMemberQuota(0) is called and the user is
                                        // asked to try again.
                                        if (activity.getMemberLimit() == -1) {
                                            chebox.element.isChecked = false
                                            activity.checkMemberQuota(0)
                                            ToastUtils.show("获取会员信息失败,请重试!")
                                            return@setOnCheckedChangeListener
                                        } else {
                                            // Here the limit is exceeded only when the count is
                                            // strictly greater: with a limit of 5, a count of 5
                                            // passes and a count of 6 opens the limit dialog.
                                            if (selectedCount > activity.getMemberLimit()) {
                                                chebox.element.isChecked = false
                                                activity.showFileLimitDialog(activity.getMemberLimit())
                                                return@setOnCheckedChangeListener
                                            }
                                        }
                                    }
                                    // The same PPT压缩 rule for ordinary members applies after the
                                    // member-limit check.
                                    if (DeviceFlags.isOrdinaryMember() && activity.getToolTitle() == "PPT压缩" && selectedCount > 0) {
                                        chebox.element.isChecked = false
                                        ToastUtils.show("普通会员不支持批量转换")
                                        return@setOnCheckedChangeListener
                                    } else if (activity.hasSameName(bean?.name!!) && activity.getToolTitle() == "ZIP压缩") {
                                        chebox.element.isChecked = false
                                        ToastUtils.show("你好，暂不支持同名文件多选~")
                                        return@setOnCheckedChangeListener
                                    } else if (selectedCount >= activity.getMaxSelectable()) {
                                        chebox.element.isChecked = false
                                        ToastUtils.show("最多可以选择${activity.getMaxSelectable()}份文件!")
                                        return@setOnCheckedChangeListener
                                    }
                                }
                            }
                        }
                        // Only a selection that passed every check reaches here. It highlights the
                        // name and sets bean.isgundong.
                        textView.element.isSelected = true
                        bean?.isgundong = true
                    }
                }
                // Runs for both checking and unchecking. Unchecking skips all the limits above,
                // since they sit inside the isCheck branch.
                bean?.isCheck = isCheck//true false  赋值给这个条目的 isCheck的变量，选中或取消(true false)
                // The count is refreshed only after the bean has changed, so the activity sees the
                // new state.
                activity.showSelectedCount(activity.getSelectedCount())
            }
        }

        // Handles a row tap. In single mode it opens a tool; in merge or batch mode it behaves
        // like the checkbox.
        holder?.itemView?.setOnClickListener {
            // These are the same 100 MB and quota checks as the checkbox handler, with the same
            // exempt titles. They apply to every mode before anything else happens.
            if (FileSizeUtil.getFileSize(bean?.path) > 100 * 1024 * 1024 && activity.getToolTitle() != "文档阅读"
                && activity.getToolTitle() != "ZIP压缩" && activity.getToolTitle() != "解压文件" && activity.getToolTitle() != "图片压缩" && activity.getToolTitle() != "视频压缩"
            ) {
                // The loading dialog is closed before the hint is shown, so the two dialogs never
                // overlap.
                activity.dismissLoadingDialog()
                activity.showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
            } else if (App.payStatus == "1" && FileSizeUtil.getFileSize(bean?.path) > App.quota * 1024 * 1024 && activity.getToolTitle() != "文档阅读"
                && activity.getToolTitle() != "ZIP压缩" && activity.getToolTitle() != "解压文件" && activity.getToolTitle() != "图片压缩" && activity.getToolTitle() != "视频压缩"
            ) {
                activity.dismissLoadingDialog()
                activity.showFileSizeDialog(FileSizeUtil.getFileSize(bean?.path))

            } else {
                // Dispatches on activity.isMerge first, then on getToolType(). Each branch that
                // reaches a new screen finishes the list afterwards, except the 解压文件 case below.
                if (!activity.isFileMerge && !activity.isBatchMode()) {
                    // prepareFile runs before any screen opens, so a failure stops the hand-off.
                    // Only errors whose message contains "password" lead to the password dialog;
                    // any other error closes the loading dialog and, in the merge and compress
                    // branches, also shows a message.
                    if (activity.isMerge) {
                        //合并PDF类型
                        try {
                            activity.prepareFile(bean?.path, "", bean)
                            // activity.createNewFile chooses between opening PdfMergeActivity with
                            // the file and returning the file to the caller. The list finishes in
                            // both cases.
                            if (activity.createNewFile) {
                                val intent = Intent(activity, PdfMergeActivity::class.java)
                                intent.putExtra("type", activity.getToolType())
                                intent.putExtra("title", activity.getToolTitle())
                                intent.putExtra("path", bean?.path)
                                intent.putExtra("pwd", "")
                                activity.startActivity(intent)
                            } else {
                                val intent = Intent()
                                intent.putExtra("path", bean?.path)
                                intent.putExtra("pwd", "")
                                // The caller receives the path with an empty pwd under RESULT_OK.
                                activity.setResult(Activity.RESULT_OK, intent)
                            }
                            activity.dismissLoadingDialog()
                            activity.finish()
                        } catch (e: Exception) {
                            activity.dismissLoadingDialog()
                            if (e.message.toString().contains("password")) {
                                activity.showPasswordDialog(bean)
                            } else {
                                ToastUtils.show("解析pdf文件失败!")
                            }
                        }
                        return@setOnClickListener
                    }

                    // For fileread, only files whose extension contains PDF go through prepareFile
                    // first. Every other extension opens in TbsWebviewActivity straight away.
                    if (activity.getToolType() == "fileread") {
                        val ext = CommonUtils.getFileType(bean?.path).toUpperCase()
                        if (ext.contains("PDF")) {
                            try {
                                activity.prepareFile(bean?.path, "", bean)
                                val intent = Intent(activity, TbsWebviewActivity::class.java)
                                intent.putExtra("path", bean?.path)
                                intent.putExtra("password", "")
                                intent.putExtra("title", activity.getToolTitle())
                                activity.startActivity(intent)
                                activity.dismissLoadingDialog()
                                activity.finish()
                            } catch (e: Exception) {
                                activity.dismissLoadingDialog()
                                // A non-password error only closes the loading dialog and leaves
                                // the list open without a message.
                                if (e.message.toString().contains("password")) {
                                    activity.showPasswordDialog(bean)
                                }
                            }

                        } else {
                            val intent = Intent(activity, TbsWebviewActivity::class.java)
                            intent.putExtra("path", bean?.path)
                            intent.putExtra("password", "")
                            intent.putExtra("title", activity.getToolTitle())
                            activity.startActivity(intent)
                            activity.dismissLoadingDialog()
                            activity.finish()
                        }
                    } else if (activity.getToolType() == "pdftoimage" || activity.getToolType() == "pdfgetimage" || activity.getToolType() == "pdfrotate") {
                        //PDF管理，PDF转图片类型
                        try {
                            // Under the PDF-to-image, image-extraction and rotate tools, the bean
                            // is serialized to JSON with Gson and passed as the "data" extra. The
                            // screen gets the whole bean rather than just the path.
                            activity.prepareFile(bean?.path, "", bean)
                            val intent = Intent(activity, PdfToImageActivity::class.java)
                            intent.putExtra("data", Gson().toJson(bean))
                            intent.putExtra("password", "")
                            intent.putExtra("title", activity.getToolTitle())
                            intent.putExtra("type", activity.getToolType())
                            activity.startActivity(intent)
                            activity.dismissLoadingDialog()
                            activity.finish()
                        } catch (e: Exception) {
                            activity.dismissLoadingDialog()
                            if (e.message.toString().contains("password")) {
                                activity.showPasswordDialog(bean)
                            }
                        }
                    } else if (activity.getToolType() == "wordtoimage" || activity.getToolType() == "ppttoimage" || activity.getToolType() == "exceltoimage") {
                        //word图片转换类型
                        val intent = Intent(activity, PdfToImageActivity::class.java)
                        intent.putExtra("data", Gson().toJson(bean))
                        intent.putExtra("password", "")
                        intent.putExtra("type", activity.getToolType())
                        intent.putExtra("title", activity.getToolTitle())
                        activity.startActivity(intent)
                        activity.dismissLoadingDialog()
                        activity.finish()
                    } else if (activity.getToolType() == "pdfsign") {
                        //pdf签名
                        try {
                            // For pdfsign, the bean is prepared and then handed to
                            // PdfSignActivity. A failure keeps the list open.
                            activity.prepareFile(bean?.path, "", bean)
                            val intent = Intent(activity, PdfSignActivity::class.java)
                            intent.putExtra("data", Gson().toJson(bean))
                            intent.putExtra("password", "")
                            intent.putExtra("title", activity.getToolTitle())
                            intent.putExtra("type", activity.getToolType())
                            activity.startActivity(intent)
                            activity.dismissLoadingDialog()
                            activity.finish()
                        } catch (e: Exception) {
                            activity.dismissLoadingDialog()
                            if (e.message.toString().contains("password")) {
                                activity.showPasswordDialog(bean)
                            }
                        }
                    } else if (activity.getToolType() == "pdfcompress") {
                        //pdf压缩
                        try {
                            // For pdfcompress, the file goes through prepareFile before
                            // PdfCompressActivity opens.
                            activity.prepareFile(bean?.path, "", bean)
                            val intent = Intent(activity, PdfCompressActivity::class.java)
                            intent.putExtra("data", Gson().toJson(bean))
                            intent.putExtra("password", "")
                            intent.putExtra("title", activity.getToolTitle())
                            intent.putExtra("type", activity.getToolType())
                            activity.startActivity(intent)
                            activity.dismissLoadingDialog()
                            activity.finish()
                        } catch (e: Exception) {
                            activity.dismissLoadingDialog()
                            if (e.message.toString().contains("password")) {
                                activity.showPasswordDialog(bean)
                            } else {
                                // This branch tells the user about a failure not related to a
                                // password.
                                ToastUtils.show("解析pdf文件失败!")
                            }
                        }
                    } else if (activity.getToolType() == "videocompress" || activity.getToolType() == "wordcompress" || activity.getToolType() == "pptcompress") {
                        //视频压缩、word压缩、ppt压缩
                        val intent = Intent(activity, PdfCompressActivity::class.java)
                        intent.putExtra("data", Gson().toJson(bean))
                        intent.putExtra("password", "")
                        intent.putExtra("type", activity.getToolType())
                        intent.putExtra("title", activity.getToolTitle())
                        activity.startActivity(intent)
                        activity.dismissLoadingDialog()
                        activity.finish()
                    } else if (activity.getToolType() == "pdfsplit") {
                        //pdf拆分
                        try {
                            // A page count from 0 to 1 blocks splitting, while -1 or below passes.
                            // For example, number 1 shows the toast and number 2 continues.
                            if (bean?.number!! < 2 && bean?.number!! > -1) {
                                ToastUtils.show("文档页数少于2页,不能进行拆分！")
                                return@setOnClickListener
                            }
                            activity.prepareFile(bean?.path, "", bean)
                            // The page count is checked again after prepareFile, because the bean
                            // is handed to that call.
                            if (bean?.number!! < 2 && bean?.number!! > -1) {
                                ToastUtils.show("文档页数少于2页,不能进行拆分！")
                                return@setOnClickListener
                            }
                            val intent = Intent(activity, PdfSplitActivity::class.java)
                            intent.putExtra("data", Gson().toJson(bean))
                            intent.putExtra("password", "")
                            intent.putExtra("title", activity.getToolTitle())
                            intent.putExtra("type", activity.getToolType())
                            activity.startActivity(intent)
                            activity.dismissLoadingDialog()
                            activity.finish()
                        } catch (e: Exception) {
                            activity.dismissLoadingDialog()
                            if (e.message.toString().contains("password")) {
                                activity.showPasswordDialog(bean)
                            }
                        }
                    } else if (activity.getToolType() == "pdfdecode") {
                        //pdf取消加密
                        try {
                            // For pdfdecode, no screen opens. If prepareFile succeeds, the
                            // no-password dialog is shown on the list; a password error leads to
                            // the password dialog instead.
                            activity.prepareFile(bean?.path, "", bean)
                            activity.dismissLoadingDialog()
                            activity.showNoPwdDialog()
                        } catch (e: Exception) {
                            activity.dismissLoadingDialog()
                            if (e.message.toString().contains("password")) {
                                activity.showPasswordDialog(bean)
                            }
                        }
                    } else if (activity.getToolType() == "cadtoimage" || activity.getToolType() == "cadversion") {
                        //cad图片
                        val intent = Intent(activity, CadToImageActivity::class.java)
                        intent.putExtra("data", Gson().toJson(bean))
                        intent.putExtra("password", "")
                        intent.putExtra("title", activity.getToolTitle())
                        intent.putExtra("type", activity.getToolType())
                        activity.startActivity(intent)
                        activity.dismissLoadingDialog()
                        activity.finish()
                    } else if (activity.getToolType() == "filepack") {
                        //文件压缩
                        val intent = Intent(activity, ZipFileActivity::class.java)
                        intent.putExtra("data", Gson().toJson(bean))
                        intent.putExtra("title", activity.getToolTitle())
                        intent.putExtra("type", activity.getToolType())
                        activity.startActivity(intent)
                        activity.dismissLoadingDialog()
                        activity.finish()
                    } else {
                        //pdf转word
                        val ext = CommonUtils.getFileType(bean?.path).toUpperCase()
                        if (ext.contains("PDF")) {
                            try {
                                activity.prepareFile(bean?.path, "", bean)
                                val intent = Intent(activity, PdfToWordActivity::class.java)
                                intent.putExtra("data", Gson().toJson(bean))
                                intent.putExtra("password", "")
                                intent.putExtra("title", activity.getToolTitle())
                                intent.putExtra("type", activity.getToolType())
                                activity.startActivity(intent)
                                activity.dismissLoadingDialog()
                                activity.finish()
                            } catch (e: Exception) {
                                activity.dismissLoadingDialog()
                                if (e.message.toString().contains("password")) {
                                    activity.showPasswordDialog(bean)
                                }
                            }
                        } else {
                            // Under 解压文件, a file that FileTypeHelper reports as an archive
                            // extension gets the unsupported toast, and nothing opens.
                            if (activity.getToolTitle() == "解压文件" && FileTypeHelper.getInstance()
                                    .isArchiveExtension(CommonUtils.getFileType(bean?.path))
                            ) {
                                ToastUtils.show("该文件不支持解压!")
                                return@setOnClickListener
                            }
                            val intent = Intent(activity, PdfToWordActivity::class.java)
                            intent.putExtra("data", Gson().toJson(bean))
                            intent.putExtra("password", "")
                            intent.putExtra("title", activity.getToolTitle())
                            intent.putExtra("type", activity.getToolType())
                            activity.startActivity(intent)
                            activity.dismissLoadingDialog()
                            // Under 解压文件 the list stays open after the screen starts, so the user
                            // can come back to it.
                            if (activity.getToolTitle() != "解压文件") {
                                activity.finish()
                            }
                        }
                    }
                } else {
                    // A tap in merge or batch mode runs the limits only when the row is being
                    // selected. Deselecting skips straight to the toggle.
                    if (!bean?.isCheck!!) {
                        //判断用户选中 的文件总数量是否超限
                        val selectedCount = activity.getSelectedCount()
                        // This mirrors the checkbox handler's limits. Refusal here simply returns,
                        // because the checkbox has not been touched yet.
                        if (activity.isBatchMode()) {
                            //判断vip限制
                            if (App.downloadCount == 0 && activity.getToolTitle() != "ZIP压缩") {
                                if (selectedCount > 0 && App.payStatus == "1") {
                                    ToastUtils.showLong("您好，您开通的会员暂不支持批量转换功能。")
                                    return@setOnClickListener
                                } else if (DeviceFlags.isOrdinaryMember() && activity.getToolTitle() == "PPT压缩" && selectedCount > 0) {
                                    ToastUtils.show("普通会员不支持批量转换")
                                    return@setOnClickListener
                                } else if (selectedCount >= activity.getMaxSelectable()) {
                                    ToastUtils.show("最多可以选择${activity.getMaxSelectable()}份文件!")
                                    return@setOnClickListener
                                }
                            } else {
                                //判断vip限制
                                if (activity.isBatchMode()) {
                                    //判断用户选中 的文件总数量是否超限
                                    if (App.vipLevel != 0) {
                                        // An unknown member limit of -1 triggers
                                        // checkMemberQuota(0) and a retry message, as in the
                                        // checkbox path.
                                        if (activity.getMemberLimit() == -1) {
                                            activity.checkMemberQuota(0)
                                            ToastUtils.show("获取会员信息失败,请重试!")
                                            return@setOnClickListener
                                        } else {
                                            // Here reaching the limit is enough to refuse: with a
                                            // limit of 5, a count of 5 opens the limit dialog.
                                            if (selectedCount >= activity.getMemberLimit()) {
                                                activity.showFileLimitDialog(activity.getMemberLimit())
                                                return@setOnClickListener
                                            }
                                        }
                                    }
                                    if (DeviceFlags.isOrdinaryMember() && activity.getToolTitle() == "PPT压缩" && selectedCount > 0) {
                                        ToastUtils.show("普通会员不支持批量转换")
                                        return@setOnClickListener
                                    } else if (activity.hasSameName(bean?.name!!) && activity.getToolTitle() == "ZIP压缩") {
                                        ToastUtils.show("你好，暂不支持同名文件多选~")
                                        return@setOnClickListener
                                    } else if (selectedCount >= activity.getMaxSelectable()) {
                                        ToastUtils.show("最多可以选择${activity.getMaxSelectable()}份文件!")
                                        return@setOnClickListener
                                    }
                                }
                            }
                        }
                        // A row selection that passed every check highlights the name and sets
                        // isgundong, just as the checkbox path does.
                        textView.element.isSelected = true
                        bean?.isgundong = true
                    }
                    // The bean is flipped first and the checkbox is synced from it. That change is
                    // programmatic, so the checkbox listener ignores it.
                    bean?.isCheck = !bean?.isCheck!!
                    chebox.element!!.isChecked = bean?.isCheck!!
                    // The count is refreshed after the toggle so the activity reflects the new
                    // selection.
                    activity.showSelectedCount(activity.getSelectedCount())
                }
            }
        }
    }
}
