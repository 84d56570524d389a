/*
 * Lets the user tick rows of a file list read from the intent and delete the ticked files on the
 * server, one request at a time. The ticks are kept as row indices in selected, which convert
 * reads to set each checkbox, and toggle, selectAll and dropDeleted change before refreshing the
 * adapter and the two button labels. The confirm dialog starts deleteNext on a snapshot of those
 * indices. deleteNext chains itself through the network callbacks and closes the screen once every
 * request succeeds. If a request fails, dropDeleted removes only the rows already deleted and
 * shifts the remaining ticks down to match.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import unnamed.ActivityPresenter
import unnamed.ApiClient
import unnamed.CommonUtils
import unnamed.IoScheduler
import unnamed.MainScheduler
import unnamed.ToastUtils

/**
 * Batch operation on the converted-files list: the files tab passes its current list (extra "data", JSON) and view
 * mode (extra "type": 1 list, 2 grid). The user ticks files (or all of them) and deletes them from the server one by
 * one; the screen then closes and the files tab reloads its first page.
 */
class FilesOperateActivity : BaseActivity<ActivityPresenter>() {
    var files: MutableList<FilesListBean.Data.mData> = mutableListOf()
    /**
     * Holds row indices into files, not file ids. The linked set keeps tick order, and that order
     * is the order in which files are deleted.
     */
    val selected = linkedSetOf<Int>()
    var adapter: BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>? = null

    override fun createPresenter(): ActivityPresenter {
        return ActivityPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_files_operate)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = CommonUtils.getStatusBarHeightFrom(this)
        findViewById<ImageView>(R.id.activity_files_operate_back).setOnClickListener { finish() }
        val data = intent.getStringExtra("data")
        if (!data.isNullOrEmpty()) {
            val listType = object : TypeToken<MutableList<FilesListBean.Data.mData>>() {}.type
            // A null parse result falls back to an empty list, so files is never null.
            files = Gson().fromJson(data, listType) ?: mutableListOf()
        }
        val rv = findViewById<RecyclerView>(R.id.activity_files_operate_rv)
        rv.layoutManager = if (intent.getIntExtra("type", 1) == 2) GridLayoutManager(this, 3) else LinearLayoutManager(this)
        adapter = object : BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(R.layout.item_files_operate, files) {
            override fun convert(holder: BaseViewHolder?, item: FilesListBean.Data.mData?) {
                // The position is captured at bind time, and the click lambda toggles that
                // captured index.
                val position = holder?.layoutPosition ?: return
                holder.setText(R.id.item_files_operate_name, item?.new_file_name)
                holder.setText(R.id.item_files_operate_size, CommonUtils.formatFileSize(item?.new_file_size ?: 0L))
                holder.getView<CheckBox>(R.id.item_files_operate_check).isChecked = selected.contains(position)
                holder.itemView.setOnClickListener { toggle(position) }
            }
        }
        rv.adapter = adapter
        findViewById<TextView>(R.id.activity_files_operate_all).setOnClickListener { selectAll() }
        findViewById<TextView>(R.id.activity_files_operate_delete).setOnClickListener { onDeleteClick() }
        updateCount()
    }

    fun toggle(position: Int) {
        // remove returns false when the index was not ticked, so a single call both tests and
        // unticks.
        if (!selected.remove(position)) {
            selected.add(position)
        }
        adapter?.notifyItemChanged(position)
        updateCount()
    }

    /** Ticks every file, or clears the ticks when all are already ticked. */
    fun selectAll() {
        // With an empty list both sizes are 0, so this clears rather than adds, and the label
        // stays "全选".
        if (selected.size == files.size) {
            selected.clear()
        } else {
            selected.addAll(files.indices)
        }
        adapter?.notifyDataSetChanged()
        updateCount()
    }

    fun updateCount() {
        findViewById<TextView>(R.id.activity_files_operate_all).text =
            if (files.isNotEmpty() && selected.size == files.size) "取消全选" else "全选"
        findViewById<TextView>(R.id.activity_files_operate_delete).text = "删除(" + selected.size + ")"
    }

    private fun onDeleteClick() {
        if (selected.isEmpty()) {
            ToastUtils.show("请选择文件")
            return
        }
        showHintDialog("确定删除选中的" + selected.size + "个文件？", View.OnClickListener {
            showLoadingDialog()
            // A copy is passed on, so the chain walks a fixed order even though selected is later
            // rewritten by dropDeleted.
            deleteNext(selected.toList(), 0)
        }, null)
    }

    /** Deletes the ticked files one after another; a failure stops there with the server's message. */
    fun deleteNext(positions: List<Int>, index: Int) {
        // Reaching the end means every request returned code 1.
        if (index >= positions.size) {
            dismissLoadingDialog()
            ToastUtils.show("删除成功")
            finish()
            return
        }
        // files is not changed while the chain is running, so each stored index still points at
        // the row it was ticked on.
        ApiClient.getApi()
            .remove(files[positions[index]].id)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .doOnNext { bean ->
                if (bean != null && bean.code == 1) {
                    deleteNext(positions, index + 1)
                } else {
                    // The first index entries are the ones the server already confirmed, so only
                    // they leave the list. The rest stay ticked for a retry.
                    dropDeleted(positions.take(index))
                    dismissLoadingDialog()
                    ToastUtils.show(bean?.msg ?: "服务异常!")
                }
            }
            .doOnError {
                dropDeleted(positions.take(index))
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }
            .subscribe({ }, { })
    }

    private fun dropDeleted(deleted: List<Int>) {
        // Example: selected {1,3,4} with 1 and 3 deleted leaves 4, and 4 minus the two deleted
        // indices below it gives 2.
        val remaining = selected.filter { it !in deleted }.map { p -> p - deleted.count { it < p } }
        // Removing from the highest index down keeps the lower indices still to be removed valid.
        deleted.sortedDescending().forEach { files.removeAt(it) }
        selected.clear()
        selected.addAll(remaining)
        adapter?.notifyDataSetChanged()
        updateCount()
    }
}
