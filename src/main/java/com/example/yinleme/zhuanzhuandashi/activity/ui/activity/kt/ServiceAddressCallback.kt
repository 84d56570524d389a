/*
 * Handles the service-address response for one file in the batch activity. Only a non-null bean
 * with code 1 and non-null data moves the file on: its status becomes 1, its adapter row is
 * redrawn and uploadFile gets the bean, file, path and view. Every other case calls
 * markFileFailed.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean

class ServiceAddressCallback(
    private val fileInForBean: FileInForBean,
    private val activity: PiLiangActivity,
    private val filePath: String,
    private val view: View
) : (ServiceAddressBean?) -> Unit {

    override fun invoke(bean: ServiceAddressBean?) {
        if (bean != null) {
            if (bean.code == 1) {
                if (bean.data != null) {
                    fileInForBean.status = 1
                    activity.adapter?.notifyItemChanged(fileInForBean.mindex)
                    activity.uploadFile(bean, fileInForBean, filePath, view)
                } else {
                    activity.markFileFailed(view, fileInForBean)
                }
            } else {
                activity.markFileFailed(view, fileInForBean)
            }
        } else {
            activity.markFileFailed(view, fileInForBean)
        }
    }
}
