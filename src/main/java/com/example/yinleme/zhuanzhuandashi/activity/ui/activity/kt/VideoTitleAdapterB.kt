/*
 * Binds each VideoFileBean2 as a group: bean.data becomes the heading and bean.list fills a nested
 * RecyclerView. That view shows VideoFileAdapterB rows in a three-column TitleLayoutManagerB grid
 * that never scrolls vertically.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.bean.VideoFileBean2

internal class VideoTitleAdapterB(
    private val activity: FindVideoActivity,
    list: MutableList<VideoFileBean2>?
) : BaseQuickAdapter<VideoFileBean2, BaseViewHolder>(R.layout.item_video_title_list, list) {

    override fun convert(helper: BaseViewHolder?, bean: VideoFileBean2?) {
        helper?.setText(R.id.item_video_title_text, bean?.data)
        val recyclerView = helper?.getView<RecyclerView>(R.id.item_video_title_rv)
        // Every bind replaces the nested list's layout manager and adapter with fresh instances.
        recyclerView!!.layoutManager = TitleLayoutManagerB(activity)
        recyclerView.adapter = VideoFileAdapterB(activity, bean?.list)
    }
}
