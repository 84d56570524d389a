/*
 * Handles a user-info response for FileListActivity. It dismisses the loading dialog unless mode
 * is 1, then copies the returned user fields into App's global state and preferences. A null bean,
 * a code other than 1, or missing data each end in a toast instead. Only users whose isvip equals
 * "1" also get the VIP product name and package limits.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import unnamed.ToastUtils

class UserInfoCallback(
    val mode: Int,
    val activity: FileListActivity
) :Function1<MyBean?,Unit> {

    private fun applyUserInfo(bean: MyBean?) {
        // Every mode except 1 dismisses the dialog before the bean is read, so it closes even on
        // failure.
        if (mode != 1) {
            activity.dismissLoadingDialog()
        }

        if (bean != null) {
            if (bean.code == 1) {
                val user = bean.data
                if (user != null) {
                    // 应用用户信息到 App 的全局状态
                    App.payStatus = (user.isvip)
                    App.vipStatus = (user.vip_type)
                    App.memberStatus = (user.vip_times)
                    App.expireStatus = (user.free_times)

                    App.getInstance().setUserType(user.user_id)

                    App.userName = (user.nickname)
                    App.userAvatar = (user.avatar)
                    App.balance = (user.have_singleday_package)
                    App.token = (user.mobile)

                    // Saves the raw isvip value under isVip before the VIP check, so non-VIP
                    // values are stored too.
                    activity.prefs.put("isVip", App.payStatus)

                    if (user.isvip == "1") {
                        val vip = user.vip
                        if (vip != null) {
                            App.productId = vip.name
                        }
                        // The limits are set only when package_auth exists, otherwise the earlier
                        // App values stay.
                        if (vip?.package_auth != null) {
                            val pkg = vip.package_auth
                            App.quota = (pkg.file_maxsize.toInt())
                            App.vipLevel = (pkg.file_limit_num.toInt())
                            App.haveWatermark = (pkg.have_watermark.toInt())
                            App.shareCount = (pkg.table_merge.toInt())
                            App.downloadCount = (pkg.batch_process.toInt())
                        }
                    }
                } else {
                    ToastUtils.show("获取我的信息失败!")
                }
            } else {
                // Any code other than 1 shows the response's own msg.
                ToastUtils.show(bean.msg)
            }
        } else {
            ToastUtils.show("获取我的信息失败!")
        }
    }

    override fun invoke(bean: MyBean?) {
        applyUserInfo(bean)
    }
}
