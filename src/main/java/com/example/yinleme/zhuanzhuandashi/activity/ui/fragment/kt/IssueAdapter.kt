/*
 * Binds each TagTitleBean.Data to an expandable list row: the title and the HTML content are
 * passed through StringExtensionsKt.d0, and the item's isShow flag decides whether the content is
 * visible and which arrow is drawn. Tapping the title row flips isShow and redraws the whole list,
 * so the flag on the data item, not the view, holds the expanded state when rows are recycled.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.bean.TagTitleBean
import unnamed.StringExtensionsKt

class IssueAdapter(private val fragment: IssueListFragment, data: List<TagTitleBean.Data>) :
    BaseQuickAdapter<TagTitleBean.Data, BaseViewHolder>(R.layout.item_issue_list,data) {



    /**
     * Runs on every bind, so both the expanded and collapsed branches must set visibility and the
     * arrow; otherwise a recycled row would keep the previous item's state.
     */
    override fun convert(helper: BaseViewHolder?, item: TagTitleBean.Data?) {
        helper?.let {
            val title = item?.title?.let { StringExtensionsKt.d0(it).toString() }
            helper?.setText(
                R.id.item_issue_list_title,
                title
            )
        }

        // Content is parsed as HTML after d0, so any tags in it render as formatting rather than
        // as literal text.
        if (helper != null) {
            helper.setText(
                R.id.item_issue_list_content,
                Html.fromHtml(item?.content?.let { StringExtensionsKt.d0(it).toString() })
            )
        }
        val arrow = helper?.getView<ImageView>(R.id.item_issue_list_arrow)
        val titleLayout = helper?.getView<LinearLayout>(R.id.item_issue_list_title_layout)
        val content = helper?.getView<TextView>(R.id.item_issue_list_content)
        if (item?.isShow!!) {
            content?.visibility = View.VISIBLE
            arrow?.setImageDrawable(
                ContextCompat.getDrawable(
                    fragment.requireActivity(),
                    R.drawable.arrows_up_hei
                )
            )
        } else {
            content?.visibility = View.GONE
            arrow?.setImageDrawable(
                ContextCompat.getDrawable(
                    fragment.requireActivity(),
                    R.drawable.arrows_down_hei
                )
            )
        }
        // The listener is attached again on each bind and captures this item, so a tap always
        // toggles the item currently shown in the row.
        titleLayout?.setOnClickListener {
            item?.isShow = !item!!.isShow
            // Refresh later if the list is in the middle of a layout pass
            if (fragment.requireView().findViewById<RecyclerView>(com.example.yinleme.zhuanzhuandashi.R.id.fragment_issue_list_rv)
                    ?.isComputingLayout!!
            ) {
                // Posting defers notifyDataSetChanged until the RecyclerView finishes its layout
                // pass, because RecyclerView throws if it is notified while computing layout.
                fragment.requireView()
                    .findViewById<RecyclerView>(com.example.yinleme.zhuanzhuandashi.R.id.fragment_issue_list_rv)?.post(RefreshRunnable(this))
            } else {
                notifyDataSetChanged()
            }
        }

    }


}
