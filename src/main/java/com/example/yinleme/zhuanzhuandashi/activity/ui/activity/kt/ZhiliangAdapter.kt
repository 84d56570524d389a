/*
 * Renders the quality options, each showing its name and a radio button bound to its isCheck flag,
 * and enforces one selection across the list. Either a row tap or a radio press copies the chosen
 * bean's code into the activity's dataQuality. The same action marks only that layout position as
 * checked, then notifies the adapter so every row rebinds. A null code throws at the non-null
 * assertion.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.widget.CompoundButton
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean

class ZhiliangAdapter (data:ArrayList<GuGeTypeBean>, private val activity: CadToImageActivity):BaseQuickAdapter<GuGeTypeBean,BaseViewHolder>(R.layout.item_guge_list,data){
    override fun convert(helper: BaseViewHolder?, bean: GuGeTypeBean?) {
        helper?.setText(R.id.item_guge_list_text,bean?.name)
        val rb = helper?.getView<RadioButton>(R.id.item_guge_list_check)
        // The check state is applied before the listener is replaced. The isPressed test keeps any
        // stale listener from treating this as a user choice.
        rb?.isChecked = bean?.isCheck!!
        rb?.setOnCheckedChangeListener(checkedChangeListener(helper, bean))
        helper?.itemView?.setOnClickListener{
            // If this row is already the selection, nothing is stored or redrawn.
            if (bean!!.isCheck) return@setOnClickListener
            activity.dataQuality = bean.code!!
            // Example: with two options and position 0 tapped, the flags become true, false.
            data.forEachIndexed { index, bean ->
                bean.isCheck = helper != null && index == helper.layoutPosition
            }
            activity.findViewById<RecyclerView>(com.example.yinleme.zhuanzhuandashi.R.id.activity_cadtoimage_zhiliang_rv)!!.apply {
                // Calling notify during layout computation throws, so in that case the call waits
                // for the next frame via post.
                if (this.isComputingLayout){
                    this.post { this@ZhiliangAdapter.notifyDataSetChanged() }
                } else {
                    this@ZhiliangAdapter.notifyDataSetChanged()
                }
            }
        }
    }
    /**
     * 点击RadioButton 事件
     */
    private fun checkedChangeListener(helper: BaseViewHolder?, bean: GuGeTypeBean?): CompoundButton.OnCheckedChangeListener? {
        return CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                if (isChecked) {
                    activity.dataQuality = bean?.code!!
                    mData.forEachIndexed { i, bean -> bean.isCheck = helper != null && i == helper.layoutPosition }
                    activity.findViewById<RecyclerView>(com.example.yinleme.zhuanzhuandashi.R.id.activity_cadtoimage_zhiliang_rv)!!.apply {
                        if (this.isComputingLayout){
                            this.post { this@ZhiliangAdapter.notifyDataSetChanged() }
                        } else {
                            this@ZhiliangAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }
}
