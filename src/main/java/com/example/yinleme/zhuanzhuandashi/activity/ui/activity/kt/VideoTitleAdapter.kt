/*
 * Binds each VideoFileBean2 as a titled group: bean.data fills the heading text and bean.list
 * feeds a nested RecyclerView, laid out as a three-column TitleLayoutManager grid of
 * VideoFileAdapter rows that does not scroll vertically.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.bean.VideoFileBean2

internal class VideoTitleAdapter(
    private val activity: FindVideoActivity,
    list: MutableList<VideoFileBean2>?
) : BaseQuickAdapter<VideoFileBean2, BaseViewHolder>(R.layout.item_video_title_list, list) {

    override fun convert(helper: BaseViewHolder?, bean: VideoFileBean2?) {
        helper?.setText(R.id.item_video_title_text, bean?.data)
        val recyclerView = helper?.getView<RecyclerView>(R.id.item_video_title_rv)
        // A new layout manager and a new adapter are created on every bind of the row.
        recyclerView!!.layoutManager = TitleLayoutManager(activity)
        recyclerView.adapter = VideoFileAdapter(activity, bean?.list)
    }
}
