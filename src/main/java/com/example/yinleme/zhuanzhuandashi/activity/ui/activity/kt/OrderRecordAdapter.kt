/*
 * Binds each order row. Title and amount are copied as they are. The status chip is green only
 * when status is "使用中" and grey otherwise, and the pay type is green for "微信支付" and blue for
 * anything else. Both time fields are read as seconds and shown as a validity range plus the
 * purchase time.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.graphics.Color
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.bean.OrderListBean
import java.text.SimpleDateFormat
import unnamed.DateFormatUtils

class OrderRecordAdapter(private val activity: OrderRecordActivity, list: List<OrderListBean.Data.mData>) : BaseQuickAdapter<OrderListBean.Data.mData, BaseViewHolder>(R.layout.item_order_record_list, list) {
    override fun convert(helper: BaseViewHolder?, item: OrderListBean.Data.mData?) {
        helper?.setText(R.id.item_order_record_list_title, item?.name)
        helper?.setText(R.id.item_order_record_list_money, item?.money)
        val itemStatus = helper?.getView<TextView>(R.id.item_order_record_list_status)
        val itemType = helper?.getView<TextView>(R.id.item_order_record_list_type)
        // The comparison is on exact text, so any other status, including null, takes the grey
        // branch.
        if (item?.status == "使用中") {
            val bg = ContextCompat.getDrawable(activity, R.drawable.btn_49cf54_bg_8)
            itemStatus?.background = bg
            itemStatus?.text = item?.status
        } else {
            val bg = ContextCompat.getDrawable(activity, R.drawable.btn_ccc_bg_8)
            itemStatus?.background = bg
            itemStatus?.text = item?.status
        }
        if (item?.paytype == "微信支付") {
            itemType?.text = item?.paytype
            itemType?.setTextColor(Color.parseColor("#49CF54"))
        } else {
            itemType?.text = item?.paytype
            itemType?.setTextColor(Color.parseColor("#3C76F8"))
        }

        val sdtfS = SimpleDateFormat("yyyy-MM-dd")
        val sdtfM = SimpleDateFormat("yyyy-MM-dd HH:mm")
        // exptime and createtime must be non-null, since !! throws otherwise. Each is multiplied
        // by 1000 to get milliseconds, so 86400 becomes 86400000.
        val mTime = DateFormatUtils.millis2String(item?.exptime!! * 1000, sdtfS)
        val bTime = DateFormatUtils.millis2String(item?.createtime!! * 1000, sdtfS)
        val mbuyTime = DateFormatUtils.millis2String(item?.createtime!! * 1000, sdtfM)
        helper?.setText(R.id.item_order_record_list_buytime, mbuyTime)
        // The range runs from the purchase day to the expiry day, both shown without a time of
        // day.
        helper?.setText(R.id.item_order_record_list_time, "$bTime 到 $mTime")
    }
}
