/*
 * Binds each icon-list row to the tool menu entry that FileTypeHelper returns for its name, shows
 * its label and drawable, and routes a tap to that tool's screen. convert keeps the entry in a
 * per-row Ref.ObjectRef captured by the click lambda, and handleItemClick picks the destination by
 * name, then merge-tool status, then type. Unlike IconListAdapterA, "PDF合并" is matched before the
 * "weizhi" type check, "音频压缩" opens FindAudioActivity, and the "PDF解密" confirmation uses
 * FileListClickListener.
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
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FindAudioActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FindVideoActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageToPdfActivity
import com.example.yinleme.zhuanzhuandashi.bean.IconListBean
import com.example.yinleme.zhuanzhuandashi.bean.MenuInforBean

import kotlin.jvm.internal.Ref

import unnamed.CommonUtils
import unnamed.FileTypeHelper

/**
 * The list is taken from the holder's element once, at construction; later reassigning the
 * holder's element does not affect the adapter.
 */
class IconListAdapterB(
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
            // Name matches are tested before the merge-tool check, so the three image tools and
            // "图片转PDF" keep their own screens even if FileTypeHelper also counts them as merge
            // tools.
            when (bean.element.name) {
                "图片压缩", "图片格式转换", "图片加水印" -> {
                    // If getBaseActivity returns null, the safe call skips checkStorageAndOpen and
                    // the tap has no effect.
                    val activity = fragment.getBaseActivity() as MainActivity?
                    activity?.checkStorageAndOpen(bean.element.name)
                }

                "图片转PDF" -> {
                    val intent = Intent(fragment.activity, ImageToPdfActivity::class.java)
                    intent.putExtra("title", bean.element.name)
                    fragment.startActivity(intent)
                }

                else -> if (FileTypeHelper.getInstance().isMergeTool(bean.element.name)) {
                    // With App.shareCount at 0, only the batch-convert dialog appears; with a
                    // nonzero count, for example 2, the file list opens in merge mode with
                    // isFileMerge and isFrish.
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
                } else if (bean.element.name == "PDF合并") {
                    // PDF merge opens regardless of the tool type
                    val intent1 = Intent(fragment.activity, FileListActivity::class.java)
                    intent1.putExtra("type", bean.element.type)
                    intent1.putExtra("title", bean.element.name)
                    intent1.putExtra("isMerge", true)
                    intent1.putExtra("isFrish", true)
                    fragment.startActivity(intent1)
                } else if (bean.element.type != "weizhi") {
                    when (bean.element.name) {
                        "视频压缩" -> {
                            val intent1 = Intent(fragment.activity, FindVideoActivity::class.java)
                            intent1.putExtra("type", bean.element.type)
                            intent1.putExtra("title", bean.element.name)
                            fragment.startActivity(intent1)
                        }

                        "音频压缩" -> {
                            // Passes the same type and title extras as the video case, but starts
                            // FindAudioActivity.
                            val intent1 = Intent(fragment.activity, FindAudioActivity::class.java)
                            intent1.putExtra("type", bean.element.type)
                            intent1.putExtra("title", bean.element.name)
                            fragment.startActivity(intent1)
                        }

                        "PDF解密" -> {
                            // The listener reads the same holder as this row, so the dialog's
                            // action opens the file list for this row's entry, and only if the
                            // dialog invokes it.
                            val listener: View.OnClickListener = FileListClickListener(fragment, bean)
                            fragment.getBaseActivity()?.showHintDialog("", listener, null)
                        }

                        else -> {
                            // A sign tool with App.downloadCount at 0 gets the batch-convert
                            // dialog and no navigation; every other case here opens the file list
                            // with type and title.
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
