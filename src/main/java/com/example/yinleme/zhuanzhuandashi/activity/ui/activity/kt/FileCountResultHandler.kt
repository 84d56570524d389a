/*
 * Applies a file-count response to FileListActivity: hides the loading dialog unless mode is 1,
 * then either updates memberQuota or shows a toast.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import unnamed.LogUtil
import unnamed.ToastUtils

internal class FileCountResultHandler(
    private val mode: Int,
    private val activity: FileListActivity
) : (FileCountBean?) -> Unit {
    override fun invoke(result: FileCountBean?) {
        if (mode != 1) activity.dismissLoadingDialog()

        result?.let {
            if (it.code == 1) {
                LogUtil.log("upRecord","已用次数：${it.data}" )
                // The quota is App.vipLevel minus data; for example, vipLevel 10 and data 3 give
                // 7.
                activity.memberQuota = App.vipLevel - it.data
            } else ToastUtils.show(it.msg)
        } ?: ToastUtils.show("服务异常!")
    }
}
