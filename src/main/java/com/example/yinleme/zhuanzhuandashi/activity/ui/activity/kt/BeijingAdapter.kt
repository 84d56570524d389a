/*
 * Shows each option as a row with its name and a radio button that mirrors its isCheck flag, and
 * keeps a single option selected. A tap on the row or a press on the button stores the option's
 * code in the activity's colorValue, then rewrites every flag so only the tapped position is
 * checked. Finally it redraws the whole list.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.widget.CompoundButton
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean

class BeijingAdapter (data: ArrayList<GuGeTypeBean>,private val activity: CadToImageActivity): BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(R.layout.item_guge_list,data){
    override fun convert(helper: BaseViewHolder?, bean: GuGeTypeBean?) {
        helper?.setText(R.id.item_guge_list_text,bean?.name)
        val rb = helper?.getView<RadioButton>(R.id.item_guge_list_check)
        // The button is set before the new listener is attached. A listener left over from a
        // recycled row may fire here, and its isPressed check keeps this from counting as a
        // choice.
        rb?.isChecked = bean?.isCheck!!
        rb?.setOnCheckedChangeListener(checkedChangeListener(helper, bean))
        helper?.itemView?.setOnClickListener{
            // Tapping the row that is already selected changes nothing and skips the refresh.
            if (bean!!.isCheck) return@setOnClickListener
            activity.colorValue = bean.code!!
            // Example: with three options and position 1 tapped, the flags become false, true,
            // false.
            data.forEachIndexed { index, bean ->
                bean.isCheck = helper != null && index == helper.layoutPosition
            }
            activity.findViewById<RecyclerView>(com.example.yinleme.zhuanzhuandashi.R.id.activity_cadtoimage_bg_rv)!!.apply {
                // Notifying while the RecyclerView is computing its layout throws, so in that case
                // the refresh is posted to run after the current pass.
                if (this.isComputingLayout){
                    this.post { this@BeijingAdapter.notifyDataSetChanged() }
                } else {
                    this@BeijingAdapter.notifyDataSetChanged()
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
                    activity.colorValue = bean?.code!!
                    mData.forEachIndexed { i, bean -> bean.isCheck = helper != null && i == helper.layoutPosition }
                    activity.findViewById<RecyclerView>(com.example.yinleme.zhuanzhuandashi.R.id.activity_cadtoimage_bg_rv)!!.apply {
                        if (this.isComputingLayout){
                            this.post { this@BeijingAdapter.notifyDataSetChanged() }
                        } else {
                            this@BeijingAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }
}
