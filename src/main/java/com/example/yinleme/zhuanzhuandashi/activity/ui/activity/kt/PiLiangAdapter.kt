/*
 * Binds each FileInForBean row of a batch-processing list to its views and sends the row's button
 * taps back to the owning PiLiangActivity. convert picks a thumbnail, fills in the progress and
 * sizes, then shows one layout chosen by item.status: 0 waiting, 5 checking, 1 uploading, 3
 * converting, 4 downloading, 2 finished, -1 failed. The companion handlers work on the activity's
 * file list, adapter and queue state. For in-flight rows they stop running work with disposeAll,
 * drop the row, refresh the totals and, one second later, call processNextFile to resume the
 * queue. A failed row is instead reset to status 0 in place.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.graphics.Color
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import unnamed.CommonUtils
import unnamed.FileTypeHelper
import unnamed.ImageLoader2
import unnamed.LogUtil

/**
 * The activity is the single source for the title text, file list, adapter, file key and queue
 * methods that every handler below calls.
 */
class PiLiangAdapter(private val activity: PiLiangActivity, dataset: MutableList<FileInForBean>) :
    BaseQuickAdapter<FileInForBean, BaseViewHolder>(R.layout.item_piliang_list, dataset) {

    override fun convert(helper: BaseViewHolder?, item: FileInForBean?) {

        helper?.setText(R.id.item_piliang_list_name,item?.name)
        var image = helper?.getView<ImageView>(R.id.item_piliang_list_image)
        var initLayout = helper?.getView<LinearLayout>(R.id.item_piliang_list_initlayout)
        var processingLayout = helper?.getView<LinearLayout>(R.id.item_piliang_list_startlayout)
        var status2 = helper?.getView<TextView>(R.id.item_piliang_list_status2)
        var status1 = helper?.getView<TextView>(R.id.item_piliang_list_status1)
        var size = helper?.getView<TextView>(R.id.item_piliang_list_size)
        var size2 = helper?.getView<TextView>(R.id.item_piliang_list_size2)
        var line = helper?.getView<View>(R.id.item_piliang_list_line)
        var jindu = helper?.getView<ProgressBar>(R.id.item_piliang_list_progressbar)
        var ok_layout = helper?.getView<LinearLayout>(R.id.item_piliang_list_ok_layout)
        var caozuo = helper?.getView<ImageView>(R.id.item_piliang_list_caozuo)
        var yulan = helper?.getView<ImageView>(R.id.item_piliang_list_yulan)
        var fenxiang = helper?.getView<ImageView>(R.id.item_piliang_list_fenxiang)

        // The screen title picks the thumbnail source. Under the image-compression title the
        // file's own path is loaded; otherwise an icon is looked up from the name's extension. In
        // both cases R.drawable.weizhi is the placeholder.
        if ("图片压缩" == activity.getTitleText()){
            ImageLoader2.load(item?.getPath(), image, R.drawable.weizhi)
        }else{
            ImageLoader2.load(
                FileTypeHelper.getInstance().getFileIcon(
                    activity,
                    CommonUtils.getFileExtension(item?.name), 1
                ), image, R.drawable.weizhi
            )
        }

        // Preview and share taps pass the bound item straight to the activity. The tapped View is
        // forwarded but not used.
        yulan!!.setOnClickListener { v -> openFileItem(activity,item, v) }
        fenxiang!!.setOnClickListener { v -> onActionClick(activity,item, v) }
        // The progress bar is filled and shown for every status; only the -1 branch below hides it
        // again.
        jindu!!.progress = item!!.getProgress()
        jindu!!.visibility = View.VISIBLE
        caozuo!!.visibility = View.VISIBLE
        // The row's own views are handed to the delete/retry handler so a failed row can be
        // redrawn in place without a rebind.
        caozuo!!.setOnClickListener { v -> onDeleteClick(item,activity,helper,initLayout,processingLayout,jindu,status2,caozuo,v) }
        // Only a finished item shows both sizes, for example "转换前：" plus the formatted getSize()
        // beside "转换后：" plus the formatted getNewSize(). Every other status shows just the
        // original size and keeps the divider line visible.
        if(item?.status==2){
            size2!!.visibility = View.VISIBLE
            line!!.visibility = View.GONE
            size2!!.text = "转换后："+CommonUtils.formatFileSize(item!!.getNewSize())
            size!!.text = "转换前："+CommonUtils.formatFileSize(item!!.getSize())
        }else{
            size2!!.visibility = View.GONE
            line!!.visibility = View.VISIBLE
            size!!.text =  CommonUtils.formatFileSize(item!!.getSize())
        }

        // Statuses 1, 3 and 4 share the processing layout with blue text and the delete icon.
        // Statuses 0, 5 and 2 use the initial layout with a status1 label.
        if(item?.status==0){
            initLayout?.visibility = View.VISIBLE
            processingLayout?.visibility = View.GONE
            status1!!.text = "等待中..."
        }else if (item?.status==1) {
            initLayout?.visibility = View.GONE
            processingLayout?.visibility = View.VISIBLE
            status2!!.text = "正在上传中..."
            status2!!.setTextColor(Color.parseColor("#3C76F8"))
            caozuo!!.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.piliang_del))
        } else if (item?.status==3) {
            initLayout?.visibility = View.GONE
            processingLayout?.visibility = View.VISIBLE
            status2!!.text = "正在转换..."
            status2!!.setTextColor(Color.parseColor("#3C76F8"))
            caozuo!!.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.piliang_del))
        } else if (item?.status==4) {
            initLayout?.visibility = View.GONE
            processingLayout?.visibility = View.VISIBLE
            status2!!.text = "正在下载..."
            status2!!.setTextColor(Color.parseColor("#3C76F8"))
            caozuo!!.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.piliang_del))
        } else if (item?.status==5) {
            initLayout?.visibility = View.VISIBLE
            processingLayout?.visibility = View.GONE
            status1!!.text = "检测中..."
        } else if(item?.status==2){
            initLayout?.visibility = View.VISIBLE
            processingLayout?.visibility = View.GONE
            status1!!.text = "转换成功"
            ok_layout!!.visibility = View.VISIBLE
            caozuo!!.visibility = View.GONE
        }else if(item?.status==-1){
            jindu!!.visibility = View.GONE
            status2!!.text = "转换遇到点问题，请重新转换..."
            status2!!.setTextColor(Color.parseColor("#FF5563"))
            initLayout?.visibility = View.GONE
            processingLayout?.visibility = View.VISIBLE
            caozuo!!.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.piliang_reset))
            jindu!!.visibility = View.GONE
        }

    }

    companion object {

        /**
         * Forwards the tap unchanged to deleteTaskByStatus.
         */
        private fun onDeleteClick(fileInForBean:FileInForBean?,activity:PiLiangActivity, helper: BaseViewHolder?,initLayout:LinearLayout?,processingLayout:LinearLayout?,jindu:ProgressBar?,status2:TextView?,caozuo:ImageView?,view: View) {
            deleteTaskByStatus(fileInForBean,activity,helper,initLayout,processingLayout,jindu,status2,caozuo,view)
        }
        /**
         * Opens the item's result through the activity; a null item throws on !!.
         */
        private fun openFileItem(activity:PiLiangActivity,fileInForBean:FileInForBean?,view: View) {
            activity.openResultFile(fileInForBean!!)
        }

        /**
         * Under the image- or video-compression titles the file is shared directly; under any
         * other title a share dialog is shown.
         */
        private fun onActionClick(activity:PiLiangActivity,fileInForBean:FileInForBean?,view: View) {
            if ("图片压缩" == activity.getTitleText() || "视频压缩" == activity.getTitleText()
            ) {
                activity.shareFile(fileInForBean!!)
            } else {
                activity.showShareDialog(fileInForBean!!)
            }
        }

        /**
         * The item's current status decides what the caozuo tap does. The row is removed at
         * helper.layoutPosition from activity.getFileList(). A null status, or status 2, matches
         * no branch and does nothing.
         */
        private fun deleteTaskByStatus(fileInForBean:FileInForBean?,activity:PiLiangActivity,helper: BaseViewHolder?,initLayout:LinearLayout?,processingLayout:LinearLayout?,jindu:ProgressBar?,status2:TextView?,caozuo:ImageView?,view: View) {
            LogUtil.log("upRecord", "删除任务的状态status:" + fileInForBean?.status)
            when (fileInForBean?.status) {
                // A waiting item has no running work, so the row is only removed, the adapter
                // refreshed and the totals recomputed.
                0 // 等待中
                    -> {
                    (activity.getFileList() as MutableList).removeAt(helper!!.layoutPosition)

                    activity!!.getAdapter()?.notifyDataSetChanged()

                    activity!!.updateTotals()
                }
                // A checking item is handled the same way as a waiting one, with no disposal and
                // no queue restart.
                5 // 检测中
                    -> {

                    (activity!!.getFileList() as MutableList).removeAt(helper!!.layoutPosition)

                    activity!!.getAdapter()?.notifyDataSetChanged()

                    activity!!.updateTotals()
                }
                1 // 上传中
                    -> {
                    // disposeAll stops the running work before the row goes away.
                    // setProcessing(false) then clears the busy flag, and 1000 ms later the next
                    // file is started.
                    activity!!.disposeAll()
                    (activity!!.getFileList() as MutableList).removeAt(helper!!.layoutPosition)
                    activity!!.getAdapter()?.notifyDataSetChanged()

                    activity!!.updateTotals()
                    activity!!.setProcessing(false)
                    Handler().postDelayed({
                        reloadListAfterUpload(activity!!)
                    }, 1000)
                }
                3 // 转换中
                    -> {
                    // Before stopping, the record for the activity's current file key is updated
                    // with status "2". The remaining steps match the upload case.
                    activity!!.updateRecordStatus("2", activity.getFileKey())
                    LogUtil.log("tag", "2")

                    activity!!.disposeAll()

                    (activity!!.getFileList() as MutableList).removeAt(helper!!.layoutPosition)
                    activity!!.getAdapter()?.notifyDataSetChanged()

                    activity!!.updateTotals()
                    activity!!.setProcessing(false)
                    Handler().postDelayed({
                        reloadListAfterTask(activity!!)
                    }, 1000)
                }
                4 // 下载中
                    -> {
                    // A download in progress is cancelled in the same order as a conversion:
                    // record update, disposeAll, removal, totals, busy flag off, then a delayed
                    // restart.
                    activity!!.updateRecordStatus("2", activity!!.getFileKey())
                    LogUtil.log("tag", "3")

                    activity!!.disposeAll()
                    (activity!!.getFileList() as MutableList).removeAt(helper!!.layoutPosition)
                    activity!!.getAdapter()?.notifyDataSetChanged()
                    activity!!.updateTotals()
                    activity!!.setProcessing(false)
                    Handler().postDelayed({
                        reloadListAfterConvert(activity!!)
                    }, 1000)
                }
                -1 // 失败
                    -> {
                    // A failed item is not removed. It goes back to status 0 and the row is
                    // switched to the waiting layout, with the progress bar reset to 0 and the
                    // delete icon restored. After one second processNextFile runs so the queue can
                    // pick the item up again.
                    fileInForBean?.status = 0
                    initLayout?.visibility = View.VISIBLE

                    processingLayout?.visibility = View.GONE
                    jindu!!.visibility = View.VISIBLE
                    jindu!!.progress = 0
                    status2!!.text = "正在上传中..."
                    status2!!.setTextColor(Color.parseColor("#3C76F8"))
                    caozuo!!.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.piliang_del))
                    Handler().postDelayed({
                        reloadListAfterDelay(activity)
                    }, 1000)
                }
            }


        }

        /**
         * Each of the four reload helpers only calls processNextFile. They differ only in which
         * branch posts them.
         */
        private fun reloadListAfterUpload(activity: PiLiangActivity) {
            activity!!.processNextFile()
        }

        private fun reloadListAfterTask(activity: PiLiangActivity) {
            activity!!.processNextFile()
        }

        private fun reloadListAfterConvert(activity: PiLiangActivity) {
            activity!!.processNextFile()
        }

        private fun reloadListAfterDelay(activity: PiLiangActivity) {
            activity!!.processNextFile()
        }
    }

}
