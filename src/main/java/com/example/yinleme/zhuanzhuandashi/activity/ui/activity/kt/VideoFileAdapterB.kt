/*
 * Binds each VideoFileBean to an item_find_video_list row showing the lowercased file type, the
 * formatted file size, a cover fetched by a CoverLoadTaskB on ThreadPoolManager, and a checkbox
 * tied to bean.isCheck. Both the box and a row tap select through FindVideoActivity limits in a
 * fixed order: a member limit only when App.vipLevel is non-zero, then getMaxSelectCount. Every
 * accepted change reports getCheckedCount() through updateCheckedNumber. Deselecting skips all
 * limits.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.widget.CheckBox
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.VideoFileBean

import java.util.Locale

import unnamed.CommonUtils
import unnamed.FileSizeUtil
import unnamed.ThreadPoolManager
import unnamed.ToastUtils

internal class VideoFileAdapterB(
    private val activity: FindVideoActivity,
    list: MutableList<VideoFileBean>?
) : BaseQuickAdapter<VideoFileBean, BaseViewHolder>(R.layout.item_find_video_list, list) {

    override fun convert(helper: BaseViewHolder?, bean: VideoFileBean?) {
        val imageView = helper?.getView<ImageView>(R.id.item_find_video_list_im)
        if (helper != null) {
            // Lowercasing uses the default locale, so a type of "AVI" is shown as "avi".
            val fileType = CommonUtils.getFileType(bean?.fileName).lowercase(Locale.getDefault())
            helper.setText(R.id.item_find_video_list_type, fileType)
            val size = FileSizeUtil.getFileSize(bean?.path)
            helper.setText(R.id.item_find_video_list_size, CommonUtils.formatFileSize(size))
        }
        val chebox = helper?.getView<CheckBox>(R.id.item_find_video_list_check)
        // Requires a non-null view and bean.isCheck. Syncing the box before setting the new
        // listener avoids firing it, and a listener from an earlier bind reacts only to a pressed
        // box.
        chebox!!.isChecked = bean?.isCheck!!
        ThreadPoolManager.getInstance().execute(CoverLoadTaskB(bean, imageView, activity))

        chebox.setOnCheckedChangeListener { button, isChecked ->
            if (button.isPressed) {
                if (isChecked) {
                    val checkedCount = activity.getCheckedCount()
                    if (App.vipLevel != 0) {
                        // A member limit of -1 blocks the check: the box is unticked,
                        // loadUsedCount runs and a retry toast appears.
                        if (activity.getMemberLimit() == -1) {
                            chebox.isChecked = false
                            activity.loadUsedCount()
                            ToastUtils.show("获取会员信息失败,请重试!")
                            return@setOnCheckedChangeListener
                        }
                        // Example: vipLevel non-zero, member limit 3 and three checked gives 3 >=
                        // 3, so the box is unticked and the limit dialog shows.
                        if (checkedCount >= activity.getMemberLimit()) {
                            chebox.isChecked = false
                            activity.showFileLimitDialog(activity.getMemberLimit())
                            return@setOnCheckedChangeListener
                        }
                    }
                    // Checked for all users: with a max of 9 and 8 checked the check passes, and
                    // with 9 checked it is refused with a toast.
                    if (checkedCount >= activity.getMaxSelectCount()) {
                        chebox.isChecked = false
                        ToastUtils.show("最多可以选择${activity.getMaxSelectCount()}份文件!")
                        return@setOnCheckedChangeListener
                    }
                }
                bean?.isCheck = isChecked
                activity.updateCheckedNumber(activity.getCheckedCount())
            }
        }

        // A row tap flips the bean. The limits apply only when it is not yet checked, and the box
        // needs no reset on refusal since it was never changed.
        helper?.itemView?.setOnClickListener { view ->
            if (!bean?.isCheck!!) {
                val checkedCount = activity.getCheckedCount()
                if (App.vipLevel != 0) {
                    if (activity.getMemberLimit() == -1) {
                        activity.loadUsedCount()
                        ToastUtils.show("获取会员信息失败,请重试!")
                        return@setOnClickListener
                    }
                    if (checkedCount >= activity.getMemberLimit()) {
                        activity.showFileLimitDialog(activity.getMemberLimit())
                        return@setOnClickListener
                    }
                }
                if (checkedCount >= activity.getMaxSelectCount()) {
                    ToastUtils.show("最多可以选择${activity.getMaxSelectCount()}份文件!")
                    return@setOnClickListener
                }
            }
            if (bean != null) bean.isCheck = !bean.isCheck!!
            chebox.isChecked = bean?.isCheck!!
            activity.updateCheckedNumber(activity.getCheckedCount())
        }
    }
}
