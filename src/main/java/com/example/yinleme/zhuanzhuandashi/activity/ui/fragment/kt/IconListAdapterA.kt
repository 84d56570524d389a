/*
 * Binds each icon-list row to a tool menu entry and turns a tap on the row into navigation to that
 * tool's screen. convert looks the row's name up through FileTypeHelper.getToolMenu, shows the
 * entry's name and drawable, and stores the entry in a fresh Ref.ObjectRef that the row's click
 * lambda captures. handleItemClick picks the destination by checking the entry's name, then
 * merge-tool status, then type, in that order. Merge and sign tools read the global counters
 * App.shareCount and App.downloadCount and show a batch-convert dialog instead of navigating when
 * the relevant counter is zero.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.content.Intent
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FindVideoActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageToPdfActivity
import com.example.yinleme.zhuanzhuandashi.bean.IconListBean
import com.example.yinleme.zhuanzhuandashi.bean.MenuInforBean

import kotlin.jvm.internal.Ref

import unnamed.CommonUtils
import unnamed.FileTypeHelper

/**
 * The list is read from the holder's element once, at construction, so assigning a new list to the
 * holder later does not change what the adapter shows.
 */
class IconListAdapterA(
    data: Ref.ObjectRef<MutableList<IconListBean.Data>?>,
    private val fragment: HomePageFragment
) : BaseQuickAdapter<IconListBean.Data, BaseViewHolder>(R.layout.item_icon_list, data.element) {

    override fun convert(holder: BaseViewHolder?, item: IconListBean.Data?) {
        val toolName: TextView? = holder?.getView(R.id.item_icon_list_text) as TextView?
        val bean: Ref.ObjectRef<MenuInforBean> = Ref.ObjectRef<MenuInforBean>()
        bean.element = FileTypeHelper.getInstance().getToolMenu(fragment.activity, item?.name)

        toolName?.text = bean.element.name

        CommonUtils.setDrawableByPosition(toolName, bean.element.drawable, App.typeNone)

        holder?.itemView?.setOnClickListener { v -> handleItemClick(bean, fragment, v) }
    }

    companion object {
        private fun handleItemClick(
            bean: Ref.ObjectRef<MenuInforBean>,
            fragment: HomePageFragment,
            v: View?
        ) {
            // Exact names are tested before the merge-tool check, so these names go to their own
            // screens even if FileTypeHelper also counts them as merge tools.
            when (bean.element.name) {
                "图片压缩", "图片格式转换", "图片加水印" -> {
                    // Hands the tool name to MainActivity.checkStorageAndOpen; if getBaseActivity
                    // returns null, the safe call skips it and the tap does nothing.
                    val activity = fragment.getBaseActivity() as MainActivity?
                    activity?.checkStorageAndOpen(bean.element.name)
                }

                "图片转PDF" -> {
                    val intent = Intent(fragment.activity, ImageToPdfActivity::class.java)
                    intent.putExtra("title", bean.element.name)
                    fragment.startActivity(intent)
                }

                else -> if (FileTypeHelper.getInstance().isMergeTool(bean.element.name)) {
                    // If App.shareCount is 0, the batch-convert dialog is shown and navigation
                    // stops; if it is, say, 3, the file list opens with isFileMerge and isFrish
                    // set.
                    if (App.shareCount == 0) {
                        fragment.getBaseActivity()
                            ?.showBatchConvertDialog(bean.element.name, null)
                        return
                    }
                    val intentMerge = Intent(fragment.activity, FileListActivity::class.java)
                    intentMerge.putExtra("type", bean.element.type)
                    intentMerge.putExtra("title", bean.element.name)
                    intentMerge.putExtra("isFileMerge", true)
                    intentMerge.putExtra("isFrish", true)
                    fragment.startActivity(intentMerge)
                } else if (bean.element.type != "weizhi") {
                    when (bean.element.name) {
                        "视频压缩" -> {
                            val intent1 = Intent(fragment.activity, FindVideoActivity::class.java)
                            intent1.putExtra("type", bean.element.type)
                            intent1.putExtra("title", bean.element.name)
                            fragment.startActivity(intent1)
                        }

                        "PDF合并" -> {
                            // This case is reached only for a non-"weizhi" entry that is not a
                            // merge tool; it sets isMerge, not isFileMerge.
                            val intent1 = Intent(fragment.activity, FileListActivity::class.java)
                            intent1.putExtra("type", bean.element.type)
                            intent1.putExtra("title", bean.element.name)
                            intent1.putExtra("isMerge", true)
                            intent1.putExtra("isFrish", true)
                            fragment.startActivity(intent1)
                        }

                        "PDF解密" -> {
                            // The file list opens only from this listener, which is handed to
                            // showHintDialog instead of being run directly.
                            val listener: View.OnClickListener = object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    val intent1 = Intent(
                                        fragment.activity,
                                        FileListActivity::class.java
                                    )
                                    intent1.putExtra("type", bean.element.type)
                                    intent1.putExtra("title", bean.element.name)
                                    fragment.startActivity(intent1)
                                }
                            }
                            fragment.getBaseActivity()?.showHintDialog("", listener, null)
                        }

                        else -> {
                            // A sign tool with App.downloadCount at 0 shows the batch-convert
                            // dialog instead; any other tool, or a sign tool with a nonzero count,
                            // opens the file list with type and title.
                            if (FileTypeHelper.getInstance()
                                    .isSignTool(bean.element.name) && App.downloadCount == 0
                            ) {
                                fragment.getBaseActivity()
                                    ?.showBatchConvertDialog(bean.element.name, null)
                                return
                            }
                            val intent1 = Intent(fragment.activity, FileListActivity::class.java)
                            intent1.putExtra("type", bean.element.type)
                            intent1.putExtra("title", bean.element.name)

                            fragment.startActivity(intent1)
                        }
                    }
                }
            }
        }
    }
}
