/*
 * Handles a file-count check result and decides whether PdfCompressActivity compresses, shows a
 * size or page-limit hint, or opens the VIP page. A null result, or one whose code is not 1, is
 * ignored; otherwise its data is stored in App.loginType. Only mode "2" goes further. A non-empty
 * token hands off to fetchUserInfo. Without one, a stored count and App.loginType are checked
 * against App.pageIndex, non-media titles face a 100M size limit, and membership decides the final
 * step.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import unnamed.Analytics
import unnamed.FileSizeUtil
import unnamed.MemberUtils

/**
 * Callback for file count check result.
 */
class FileCountCallback(
    private val mode: String,
    private val activity: PdfCompressActivity
) : (FileCountBean?) -> Unit {

    override fun invoke(fileCountBean: FileCountBean?) {
        if (fileCountBean == null || fileCountBean.code != 1) return
        App.loginType = fileCountBean.data
        if (!mode.equals("2")) return

        val token = activity.mApp.token
        if (token.isNotEmpty()) {
            activity.fetchUserInfo()
            return
        }

        val giveCount = activity.prefs.getInt("youkecishu", 0)
        // Either value reaching the limit blocks the user; e.g. with pageIndex 3, a stored count
        // of 3 or a loginType of 2 lands here.
        if (giveCount >= App.pageIndex || App.loginType > App.pageIndex - 1) {
            activity.dismissLoadingDialog()
            Analytics.getInstance().logVipHint(activity, activity.type)

            if (activity.title == "视频压缩" || activity.title == "图片压缩") {
                activity.openVipPage(activity.type)
                return
            }

            val fileSize = FileSizeUtil.getFileSize(activity.fileInfo?.path)
            // 104857600 bytes is 100 × 1024 × 1024, which matches the 100M in the message.
            if (fileSize > 104857600L) {
                activity.showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                return
            }
            activity.openVipPage(activity.type)
            return
        }

        // Free user with remaining quota
        if (activity.title != "视频压缩" && activity.title != "图片压缩") {
            val fileSize = FileSizeUtil.getFileSize(activity.fileInfo?.path)
            if (fileSize > 104857600L) {
                activity.dismissLoadingDialog()
                activity.showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                return
            }
        }

        // Non-members get a dialog whose buttons open the VIP page or go on with the conversion
        // anyway.
        if (MemberUtils.isNotMember(activity)) {
            activity.dismissLoadingDialog()
            val vipListener = OpenVipClickListener(activity)
            val convertListener = ConvertClickListener(activity)
            activity.showHintDialog("非会员用户仅支持转换文档前" + App.pageSize + "页,<br />如需转换全部内容请开通会员。", vipListener, convertListener)
        } else {
            if (activity.title != "视频压缩" && activity.title != "图片压缩") {
                activity.startCompressRequest()
            } else {
                activity.startCompress()
            }
        }
    }
}
