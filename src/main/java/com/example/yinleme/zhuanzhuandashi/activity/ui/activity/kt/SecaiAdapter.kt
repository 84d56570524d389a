/*
 * Binds the colour-type options into rows of item_guge_list and lets the user pick exactly one.
 * The checked state lives only in each bean's isCheck flag, and the radio button just reflects it.
 * Choosing a row, by tapping it or by pressing its button, sets the activity's colorType to that
 * bean's code. It then clears every other flag and refreshes the list.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.widget.CompoundButton
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean

class SecaiAdapter (data: ArrayList<GuGeTypeBean>, private val activity: CadToImageActivity): BaseQuickAdapter<GuGeTypeBean,BaseViewHolder>(R.layout.item_guge_list,data){
    override fun convert(helper: BaseViewHolder?, bean: GuGeTypeBean?) {
        helper?.setText(R.id.item_guge_list_text,bean?.name)
       val rb = helper?.getView<RadioButton>(R.id.item_guge_list_check)
        // A recycled row may still hold the previous listener when this is set, and its isPressed
        // guard stops it from reacting.
        rb?.isChecked = bean?.isCheck!!
        rb?.setOnCheckedChangeListener(checkedChangeListener(helper, bean))
        helper?.itemView?.setOnClickListener{
            // A repeat tap on the current choice returns early and leaves the list untouched.
            if (bean!!.isCheck) return@setOnClickListener
            activity.colorType = bean.code!!
            // Example: with four options and position 2 tapped, only index 2 ends up true.
            data.forEachIndexed { index, bean ->
                bean.isCheck = helper != null && index == helper.layoutPosition
            }
            // Inside let, this still refers to the adapter, so both branches below refresh the
            // adapter.
            activity.findViewById<RecyclerView>(com.example.yinleme.zhuanzhuandashi.R.id.activity_cadtoimage_secai_rv)!!.let {
                // A refresh requested during a layout pass would throw, so it is deferred with
                // post.
                if (it.isComputingLayout){
                    it.post { this.notifyDataSetChanged() }
                } else {
                    this.notifyDataSetChanged()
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
                    activity.colorType = bean?.code!!
                    mData.forEachIndexed { i, bean -> bean.isCheck = helper != null && i == helper.layoutPosition }
                    activity.findViewById<RecyclerView>(com.example.yinleme.zhuanzhuandashi.R.id.activity_cadtoimage_secai_rv)!!.apply {
                        if (this.isComputingLayout){
                            this.post { this@SecaiAdapter.notifyDataSetChanged() }
                        } else {
                            this@SecaiAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }
}
