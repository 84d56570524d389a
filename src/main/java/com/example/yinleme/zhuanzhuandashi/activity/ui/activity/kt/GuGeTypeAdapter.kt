/*
 * Binds GuGeTypeBean options into grid rows, each with a label and a radio button, and keeps a
 * single selection. Tapping a row or pressing its radio copies the option's code into the
 * activity's pageType. It then shows or hides the page-number edit, marks only the tapped position
 * checked and redraws the list. The two handlers live in the companion object and receive
 * everything as parameters. Both share one rule: a refresh requested during layout is posted to
 * run afterwards.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View
import android.widget.CompoundButton
import android.widget.RadioButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean
import kotlinx.android.synthetic.main.activity_pdf_split.*

class GuGeTypeAdapter(
    private val yemianList: MutableList<GuGeTypeBean>,
    private val activity: PdfSplitActivity
) : BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(R.layout.item_guge_list, yemianList) {

    override fun convert(holder: BaseViewHolder?, item: GuGeTypeBean?) {
        holder?.setText(R.id.item_guge_list_text, item?.name)
        val compoundButton = holder?.getView<RadioButton>(R.id.item_guge_list_check)
        // The state is applied before the new listener is attached. A recycled view may still hold
        // the previous row's listener, and the isPressed test in onRadioChecked makes that
        // listener ignore this programmatic change.
        compoundButton?.isChecked = item?.isCheck!!
        compoundButton?.setOnCheckedChangeListener { compoundButton, isChecked ->
            onRadioChecked(activity, item, yemianList, this, holder, compoundButton, isChecked)
        }
        holder?.itemView?.setOnClickListener { view ->
            onItemClick(item, activity, yemianList, this, holder, view)
        }
    }

    companion object {
        private fun onRadioChecked(
            activity: PdfSplitActivity,
            item: GuGeTypeBean?,
            yemianList: MutableList<GuGeTypeBean>,
            adapter: GuGeTypeAdapter,
            holder: BaseViewHolder?,
            compoundButton: CompoundButton,
            isChecked: Boolean
        ) {
            // Reacts only to a user press that turns the radio on. Programmatic checks from
            // binding and unchecks are ignored.
            if (compoundButton.isPressed && isChecked) {
                activity.pageType = item?.code!!
                if (activity.pageType == "all") {
                    activity.hideKeyboard()
                    activity.activity_pdf_split_yemaedit.visibility =
                        View.GONE
                    activity.activity_pdf_split_yemaedit.setText("")
                } else {
                    activity.activity_pdf_split_yemaedit.visibility =
                        View.VISIBLE
                }
                // Rewrites every bean so that only the row at the holder's layout position stays
                // checked. A null holder clears all of them.
                for ((index, bean) in yemianList.withIndex()) {
                    bean.isCheck = holder != null && index == holder.layoutPosition
                }
                // RecyclerView throws if an adapter is notified while it computes layout, so the
                // refresh is posted to run after the current pass.
                if (activity.activity_pdf_split_rv?.isComputingLayout!!) {
                    activity.activity_pdf_split_rv
                        ?.post(AdapterRefreshOnLayout(adapter)) // 等待RecyclerView先绘制
                } else {
                    adapter.notifyDataSetChanged()
                }
            }
        }

        private fun onItemClick(
            item: GuGeTypeBean?,
            activity: PdfSplitActivity,
            yemianList: MutableList<GuGeTypeBean>,
            adapter: GuGeTypeAdapter,
            holder: BaseViewHolder?,
            view: View
        ) {
            // Tapping a row that is already checked changes nothing.
            if (!item?.isCheck!!) {
                activity.pageType = item?.code!!
                if (activity.pageType == "all") {
                    activity.hideKeyboard()
                    activity.activity_pdf_split_yemaedit.visibility =
                        View.GONE
                    activity.activity_pdf_split_yemaedit.setText("")
                } else {
                    activity.activity_pdf_split_yemaedit.visibility =
                        View.VISIBLE
                }
                for ((index, bean) in yemianList.withIndex()) {
                    bean.isCheck = holder != null && index == holder.layoutPosition
                }
                if (activity.activity_pdf_split_rv?.isComputingLayout!!) {
                    activity.activity_pdf_split_rv
                        ?.post(AdapterRefreshOnClick(adapter)) // 等待RecyclerView先绘制
                } else {
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }
}
