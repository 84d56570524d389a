/*
 * Lists sort options and handles a tap on one. The tap flips that option's direction, rewrites its
 * label, writes the choice into the fragment's filter fields and reloads the file list from page
 * one. The adapter was built with newPaiXuList.element, so it and the ObjectRef share one list
 * while element is not reassigned. Edits to name and dec made through the ref therefore appear on
 * notifyDataSetChanged.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.bean.FilesPaiXuBean
import kotlin.jvm.internal.Ref

class FilesSortAdapter(private val newPaiXuList: Ref.ObjectRef<MutableList<FilesPaiXuBean>>,
                        private val fragment: FilesFragment):
    BaseQuickAdapter<FilesPaiXuBean, BaseViewHolder>(R.layout.item_files_type_list, newPaiXuList.element) {
    /**
     * Wraps a plain list in an ObjectRef, so both constructors end up sharing one list with the
     * base adapter.
     */
    constructor(list: MutableList<FilesPaiXuBean>, fragment: FilesFragment) :
        this(Ref.ObjectRef<MutableList<FilesPaiXuBean>>().apply { element = list }, fragment)

    override fun convert(helper: BaseViewHolder?, item: FilesPaiXuBean?) {
        helper?.setText(R.id.item_files_type_list_text, item?.name)
        // Clicking an option toggles its sort order, relabels it and reloads the file list
        helper?.itemView?.setOnClickListener { view: View ->
            if (item?.dec == "") {
                fragment.nameFilter = "desc"
                // The label is chosen by a substring of the current name: 时间 or 大小 picks that
                // key's label, and any other name falls through to the 名称 label.
                if (item?.name!!.contains("时间")) {
                    newPaiXuList.element!![helper!!.layoutPosition].name = "按时间(升序)"
                } else if (item?.name!!.contains("大小")) {
                    newPaiXuList.element!![helper!!.layoutPosition].name = "按大小(升序)"
                } else {
                    newPaiXuList.element!![helper!!.layoutPosition].name = "按名称(升序)"
                }

            } else if (item?.dec == "desc") {
                fragment.nameFilter = "asc"
                if (item?.name!!.contains("时间")) {
                    newPaiXuList.element!![helper!!.layoutPosition].name = "按时间(降序)"
                } else if (item?.name!!.contains("大小")) {
                    newPaiXuList.element!![helper!!.layoutPosition].name = "按大小(降序)"
                } else {
                    newPaiXuList.element!![helper!!.layoutPosition].name = "按名称(降序)"
                }
            } else {
                fragment.nameFilter = "desc"
                if (item?.name!!.contains("时间")) {
                    newPaiXuList.element!![helper!!.layoutPosition].name = "按时间(升序)"
                } else if (item?.name!!.contains("大小")) {
                    newPaiXuList.element!![helper!!.layoutPosition].name = "按大小(升序)"
                } else {
                    newPaiXuList.element!![helper!!.layoutPosition].name = "按名称(升序)"
                }
            }
            // sortKeys is indexed by the same layout position, so it needs at least as many
            // entries as the list.
            fragment.dateFilter = fragment.sortKeys[helper!!.layoutPosition]
            // Storing nameFilter as dec makes the next tap take the other branch, cycling "" to
            // "desc" to "asc" to "desc".
            newPaiXuList.element!![helper!!.layoutPosition].dec = fragment.nameFilter
            notifyDataSetChanged()
            fragment?.sortPopup?.dismiss()
            // Paging is reset to page 1 with no load-more pending before the dialog is shown and
            // loadFiles is called.
            fragment.page = 1
            fragment.loadingMore = false
            fragment.showLoadingDialog()
            fragment.loadFiles()
        }
    }


}
