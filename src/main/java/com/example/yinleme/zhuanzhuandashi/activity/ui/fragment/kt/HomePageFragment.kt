/*
 * Builds the home screen's two tool grids from fixed name arrays. onCreateView inflates the
 * layout; onViewCreated then finds both lists, gives each a four-column GridLayoutManager, and
 * hands each adapter a fresh list built by tools, together with the fragment itself.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.base.BaseFragment
import com.example.yinleme.zhuanzhuandashi.bean.IconListBean
import kotlin.jvm.internal.Ref

/**
 * Home tab: the tools, in two grids. Document tools go through IconListAdapterA, image, video and archive tools
 * through IconListAdapterB; each row name is one of FileTypeHelper.getToolMenu's names, and a tap routes as the
 * adapters do.
 */
class HomePageFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val documentRv = view.findViewById<RecyclerView>(R.id.fragment_home_page_rv1)
        // Four columns: the 37 document names fill nine full rows and leave one cell in a tenth,
        // and the 8 media names fill exactly two rows.
        documentRv.layoutManager = GridLayoutManager(activity, 4)
        documentRv.adapter = IconListAdapterA(tools(DOCUMENT_TOOLS), this)
        val mediaRv = view.findViewById<RecyclerView>(R.id.fragment_home_page_rv2)
        mediaRv.layoutManager = GridLayoutManager(activity, 4)
        mediaRv.adapter = IconListAdapterB(tools(MEDIA_TOOLS), this)
    }

    /**
     * The adapters take the list inside a Ref.ObjectRef holder, not the bare list, so it is
     * wrapped here.
     */
    private fun tools(names: Array<String>): Ref.ObjectRef<MutableList<IconListBean.Data>?> {
        val ref = Ref.ObjectRef<MutableList<IconListBean.Data>?>()
        // Each call makes new Data objects carrying only a name, in array order, so a rebuilt view
        // never shares entries with an earlier one.
        ref.element = names.map { IconListBean.Data().apply { name = it } }.toMutableList()
        return ref
    }

    companion object {
        /**
         * Array order is the order of the cells in the grid, read row by row.
         */
        val DOCUMENT_TOOLS = arrayOf(
            "PDF转WORD", "PDF转EXCEL", "PDF转PPT", "PDF转图片", "PDF转HTML", "PDF转TXT", "PDF转CAD",
            "WORD转PDF", "EXCEL转PDF", "PPT转PDF", "TXT转PDF", "WPS转PDF", "XPS转PDF",
            "WORD转图片", "EXCEL转图片", "PPT转图片",
            "PDF合并", "PDF分割", "PDF压缩", "PDF旋转", "PDF密码解除", "PDF添加水印", "PDF删减水印", "PDF图片获取",
            "WORD合并", "EXCEL合并", "PPT合并", "WORD压缩", "PPT压缩",
            "CAD转PDF", "CAD转图片", "CAD转DWF", "CAD版本转换",
            "转成PDF", "转成WORD", "转成TXT", "文档阅读"
        )
        val MEDIA_TOOLS = arrayOf(
            "图片转PDF", "图片格式转换", "图片压缩", "图片加水印", "视频压缩", "音频压缩", "ZIP压缩", "解压文件"
        )
    }
}
