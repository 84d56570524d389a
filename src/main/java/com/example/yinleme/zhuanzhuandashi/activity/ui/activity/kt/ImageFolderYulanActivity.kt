/*
 * Shows the plain files of the directory named by the "path" extra as a two-column grid of
 * thumbnails, each with a checkbox. onCreate makes one FolderFileBean per non-directory entry in
 * fileBeans, and an anonymous BaseQuickAdapter renders that same list. Selection therefore lives
 * on the beans, not on recycled views. Each bind restores the checkbox and border from isSelect,
 * then installs a listener that writes user taps back to the bean and swaps the border drawable.
 * If the path is missing or is not a directory, a toast is shown and the grid stays empty.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.R.id
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FolderFileBean
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import java.io.File
import unnamed.ActivityPresenter
import unnamed.CommonUtils
import unnamed.DensityUtils
import unnamed.ImageLoader2
import unnamed.ToastUtils

class ImageFolderYulanActivity : BaseActivity<ActivityPresenter>() {
    override fun createPresenter(): ActivityPresenter {
        return ActivityPresenter()
    }

    var path = ""
    /**
     * Holds every entry of the directory, subdirectories included; fileBeans holds only the files
     * shown.
     */
    private var files: List<File> = mutableListOf<File>()
    var fileBeans = mutableListOf<FolderFileBean>()
    var label = ""
    var fileType = "zip"
    /**
     * Kept as a field and assigned once in onCreate, after fileBeans is filled.
     */
    var adapter: BaseQuickAdapter<*, *>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_folderlist)
        findViewById<View>(id.layout_status_height).layoutParams.height =
            CommonUtils.getStatusBarHeightFrom(this)
        findViewById<ImageView>(id.activity_folderlist_back).setOnClickListener {

            finish()

        }
        // A missing extra still yields a non-null string, because toString on a null String?
        // returns "null", so the existence check below handles it.
        path = intent.getStringExtra("path").toString()
        val file = File(path)
        if (file.exists() && file.isDirectory) {
            files = file.listFiles().toMutableList()
            for (file in files) {
                // Subdirectories are skipped, so only regular entries get a bean and a grid cell.
                if (!file.isDirectory) {
                    val fileBean = FolderFileBean()
                    fileBean.file = file
                    fileBeans.add(fileBean)
                }

            }
        } else {
            ToastUtils.show("文件不存在!");
        }
        findViewById<RecyclerView>(id.activity_folderlist_rv).layoutManager =
            GridLayoutManager(this, 2)//布局管理器
        // Spacing between grid cells is 8dp, converted to pixels.
        findViewById<RecyclerView>(id.activity_folderlist_rv).addItemDecoration(
            RecycleGridDivider(
                (DensityUtils.dp2px(8f))
            )
        )
        adapter = object :
            BaseQuickAdapter<FolderFileBean?, BaseViewHolder>(
                R.layout.item_folder_files_list,
                fileBeans as MutableList<FolderFileBean>
            ) {
            override fun convert(holder: BaseViewHolder?, item: FolderFileBean?) {
                val image =
                    holder?.getView<ImageView>(R.id.item_folder_files_list_image)

                val cb =
                    holder?.getView<CheckBox>(R.id.item_folder_files_list_ck)

                val rl =
                    holder?.getView<RelativeLayout>(R.id.item_image_yulan_layout)
                // Views are recycled, so the checked state is always reset from the bean. Without
                // this, a cell would show the previous item's state.
                cb?.setChecked(item!!.isSelect)
                // The border drawable also follows isSelect: btn_3c76f8_bk_5 when selected,
                // btn_eee_bk_5 otherwise.
                if (item!!.isSelect) {

                    rl?.background =
                        ContextCompat.getDrawable(
                            this@ImageFolderYulanActivity,
                            R.drawable.btn_3c76f8_bk_5
                        )
                } else {
                    rl?.background =
                        ContextCompat.getDrawable(
                            this@ImageFolderYulanActivity,
                            R.drawable.btn_eee_bk_5
                        )

                }
                ImageLoader2.load(
                    item?.file,
                    image,
                    R.drawable.image_default, 5
                )
                // layoutPosition is zero-based, so the label is one-based and padded to two
                // digits: position 3 gives "03", and 12 gives "12".
                val position = holder?.layoutPosition!! + 1
                holder?.setText(R.id.item_folder_files_list_pos,
                    if (position > 9) position.toString() else "0" + position.toString()
                )
                // A new listener replaces the old one on each bind. The isPressed guard means that
                // only real taps update the bean. The programmatic setChecked above can fire the
                // listener left from the view's previous item, and this guard stops it from
                // touching that item's bean.
                cb?.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (buttonView.isPressed) {
                        item!!.isSelect = isChecked
                        var isQuanXuan = true
                        // Unchecking any item resets the activity_folderlist_text label and drops
                        // the highlighted border.
                        if (!isChecked) {
                            isQuanXuan = false
                            findViewById<TextView>(id.activity_folderlist_text).text = "全选"
                            rl?.background =
                                ContextCompat.getDrawable(
                                    this@ImageFolderYulanActivity,
                                    R.drawable.btn_eee_bk_5
                                )
                        } else {
                            rl?.background =
                                ContextCompat.getDrawable(
                                    this@ImageFolderYulanActivity,
                                    R.drawable.btn_3c76f8_bk_5
                                )

                        }
                        // Scans every bean, and any unselected one clears isQuanXuan.
                        for (item in fileBeans) {
                            if (!item.isSelect) {
                                isQuanXuan = false
                            }
                        }
                    }
                }
            }
        }
        findViewById<RecyclerView>(id.activity_folderlist_rv).adapter = adapter
    }

    override fun onResume() {
        super.onResume()

    }
}
