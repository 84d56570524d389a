/*
 * Shows the signed-in user's server-side document library as a paged, filterable list or grid, and
 * lets the user search, filter by type, sort, rename, delete, mark as read, preview images and
 * unpack archives. Every list change funnels into loadFiles, which sends the shared query state
 * (keyword, page, dateFilter, nameFilter, typeFilter, sortIndex) and then either replaces or
 * appends to files, depending on loadingMore. Each trigger (search, type pick, refresh, pull-up,
 * event, return from the operate screen, becoming visible) sets page and loadingMore first and
 * then calls loadFiles, so those two fields must be set before every call. Network calls run on
 * the IO scheduler and deliver results on the main thread, where views and the adapter are
 * updated. Rename, delete and mark-read take a list position and act on files at that index.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.app.AlertDialog
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CadListActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FilesOperateActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.UnZipListActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseFragment
import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean
import com.example.yinleme.zhuanzhuandashi.bean.FilesPaiXuBean
import com.example.yinleme.zhuanzhuandashi.widget.MyPopupWindow
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.umeng.analytics.MobclickAgent
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import kotlinx.android.synthetic.main.fragment_files.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.ApiClient
import unnamed.CommonUtils
import unnamed.DensityUtils
import unnamed.DeviceFlags
import unnamed.FileSizeUtil
import unnamed.FileTypeHelper
import unnamed.FilesChangedEvent
import unnamed.ImageLoader2
import unnamed.IoScheduler
import unnamed.LogUtil
import unnamed.MainEvent
import unnamed.MainScheduler
import unnamed.SdCardUtils
import unnamed.ToastUtils

/**
 * 文件库Fragment
 */
class FilesFragment : BaseFragment() {

    /**
     * Down and up arrow icons for the type selector; the arrow shows up while the type popup is
     * open and goes back down when it is dismissed.
     */
    private var arrowDown: Drawable? = null
    private var arrowUp: Drawable? = null
    /**
     * Set by the search actions and read once by loadFiles: if a search comes back with no files,
     * the empty hint changes to the no-match text and the flag is cleared.
     */
    var searching: Boolean = false

    /**
     * One adapter field serves both view modes; the mode toggle replaces it, and loadFiles only
     * builds a new one when it is null.
     */
    var adapter: BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>? = null

    /**
     * Only one of these two decorations is attached to the list at a time; the mode toggle removes
     * one before it adds the other.
     */
    private var listDivider: RecyclerView.ItemDecoration? = null
    private var gridDivider: RecyclerView.ItemDecoration? = null
    /**
     * Both popups are built once in onViewCreated and then only shown or dismissed.
     */
    var typePopup: MyPopupWindow? = null
    var sortPopup: MyPopupWindow? = null

    /**
     * Typed reference to the host screen, set in onViewCreated; it is used for the login dialog
     * and for posting unzip results back to the UI thread.
     */
    private var activity: MainActivity? = null
    /**
     * Set when the operate screen is opened so that the next onResume reloads page 1; onResume
     * clears it so that the reload happens once.
     */
    private var returnedFromOperate: Boolean = false

    // 是否在加载更多的标志位
    var loadingMore: Boolean = false

    /**
     * Each dialog is created lazily on first use and then reused, so its content view is set again
     * on every show.
     */
    private var bigImageDialog: AlertDialog? = null
    private var renameDialog: AlertDialog? = null
    private var deleteDialog: AlertDialog? = null

    /**
     * The items currently shown; a fresh load replaces this reference with the server's list, and
     * a load-more appends to it.
     */
    var files: MutableList<FilesListBean.Data.mData> = ArrayList()
    // 查看模式（1：列表  2：网格）
    var viewMode: Int = 1

    /**
     * Labels shown in the type popup. typeKeys at the same index gives the filter value sent to
     * the server, so the two lists must keep the same length and order.
     */
    private val typeNames = listOf(
        "所有文档", "压缩包", "仅PDF", "仅图片", "仅视频", "仅Word", "仅PPT"
    )
    /**
     * For example, tapping the third row ("仅PDF", position 2) sets typeFilter to typeKeys[2],
     * which is "pdf".
     */
    val typeKeys = listOf(
        "", "zip", "pdf", "image", "video", "word", "ppt"
    )
    /**
     * Three sort labels, paired by index with sortKeys.
     */
    private val sortNames = listOf("按时间排序", "按大小排序", "按名称排序")
    val sortKeys = listOf("createtime", "new_file_size", "new_file_name")

    /**
     * Query state read by loadFiles on every request. The search actions, refresh, filters and
     * visibility changes reset these fields before reloading.
     */
    var keyword = ""
    /**
     * One-based page number: pull-up increments it before loading, and an empty or failed
     * load-more decrements it again.
     */
    var page = 1
    /**
     * Page size sent to the server as a string with every query.
     */
    private val pageSize = 10
    var dateFilter = ""
    var nameFilter = ""
    var typeFilter = ""
    /**
     * Starts at -1 and is passed straight to queryFiles as the sort argument; this class only
     * reads it.
     */
    var sortIndex = -1

    /**
     * 重命名文件
     *
     * @param filekey 文件唯一key
     * @param newName 新的文件名
     * @param position 文件在列表中的位置
     */
    fun renameFile(filekey: String, newName: String, position: Int) {
        // On code 1 the local copy, if present, is renamed first (using the old name, which is
        // still in files[position]), and then the item's name and URLs are taken from the server
        // reply so the list matches the server. Any other code shows the server's message.
        ApiClient.getApi()
            .rename(filekey, newName)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { null }
            .doOnNext { downFileInfoBean ->
                dismissLoadingDialog()
                if (downFileInfoBean != null) {
                    if (downFileInfoBean.code == 1) {
                        // 先修改本地文件名,如果本地有的话
                        val file_path = App.downDir + files[position].new_file_name
                        // Only the copy in App.downDir is renamed here; a copy held elsewhere is
                        // left as it is.
                        if (File(file_path).exists()) {
                            FileSizeUtil.renameFile(file_path, downFileInfoBean.data.new_file_name)
                        }
                        // 修改集合里数据
                        files[position].new_file_name = downFileInfoBean.data.new_file_name
                        files[position].downloadurl = downFileInfoBean.data.downloadurl
                        files[position].fileurl = downFileInfoBean.data.fileurl
                        // The whole list is redrawn rather than one row, so position is not needed
                        // for the refresh itself.
                        adapter?.notifyDataSetChanged()

                        ToastUtils.show("修改成功!")
                    } else {
                        ToastUtils.show(downFileInfoBean.msg)
                    }
                } else {
                    ToastUtils.show("服务异常!")
                }
            }
            .doOnError { err ->
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }
            .subscribe()
    }

    /**
     * 标记已读
     *
     * @param file_key 文件key
     * @param position 文件在列表中的位置
     */
    fun markAsRead(file_key: String?, position: Int) {
        // On code 1 only the local item's isread flag is set to 1 and the list redrawn; the list
        // is not reloaded from the server.
        ApiClient.getApi()
            .markRead(file_key)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { null }
            .doOnNext { baseBean ->
                dismissLoadingDialog()
                if (baseBean != null) {
                    if (baseBean.code == 1) {
                        // position must still point at the same item as when the call was made,
                        // because files may be replaced by a reload in the meantime.
                        files[position].isread = 1
                        adapter?.notifyDataSetChanged()

                    } else {
                        ToastUtils.show(baseBean.msg)
                    }
                } else {
                    ToastUtils.show("服务异常!")
                }
            }
            .doOnError { err ->
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }
            .subscribe()
    }

    /**
     * Returns true when a local copy exists. Image types (matched case-insensitively against
     * FileTypeHelper.imageExtensions) are looked for in both the download folder and the camera
     * folder, and other types only in the download folder. The name is appended directly to each
     * folder path, so filename must be a bare file name.
     */
    fun isFileDownloaded(filename: String): Boolean {
        // 图片可能在下载目录，也可能在相册目录
        if (FileTypeHelper.imageExtensions.toUpperCase()
                .contains(CommonUtils.getFileType(filename).toUpperCase())
        ) {
            // The download folder is checked first; either location existing is enough.
            val local_image_file_path = CommonUtils.getCameraDirectory() + filename
            val local_file_path = App.downDir + filename
            val local_image_file = File(local_image_file_path)
            val local_file = File(local_file_path)
            if (local_file.exists()) {
                return true
            } else if (local_image_file.exists()) {
                return true
            }
        } else {
            // 不是图片的话直接判断是否存到了下载目录
            val local_file_path = App.downDir + filename
            if (File(local_file_path).exists()) {
                return true
            }
        }
        return false
    }

    /**
     * Removes the file on the server and, when deleteLocal is true and the file exists, the copy
     * under App.downDir. On success the list restarts from page 1 instead of removing one row, so
     * positions are rebuilt from the server.
     */
    fun deleteFile(
        file_key: String?,
        position: Int,
        deleteLocal: Boolean,
        filename: String
    ) {
        ApiClient.getApi()
            .remove(file_key)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { null }
            .doOnNext { socketBean ->
                dismissLoadingDialog()
                if (socketBean != null) {
                    if (socketBean.code == 1) {
                        // 删除本地文件
                        val delete_local_file =
                            File(App.downDir + filename)
                        // Only App.downDir is checked here, so an image saved to the camera folder
                        // is kept.
                        if (deleteLocal && delete_local_file.exists()) {
                            delete_local_file.delete()
                        }
                        // 删除成功后从第一页重新加载列表
                        loadingMore = false
                        page = 1
                        showLoadingDialog()
                        loadFiles()
                    }
                    // The server's message is shown on both success and failure codes.
                    ToastUtils.show(socketBean.msg)
                } else {
                    ToastUtils.show("服务异常!")
                }
            }
            .doOnError { err ->
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }
            .subscribe()
    }

    /**
     * Shows a confirm dialog whose checkbox decides whether the local copy is deleted too;
     * confirming passes that choice to deleteFile.
     */
    fun showDeleteDialog(file_key: String?, position: Int, filename: String) {
        // The same AlertDialog instance is reused across calls; its views are looked up again
        // after each show.
        if (deleteDialog == null) {
            deleteDialog = AlertDialog.Builder(getActivity()).create()
        }
        deleteDialog?.show()
        deleteDialog?.setCanceledOnTouchOutside(true)
        deleteDialog?.setCancelable(true)
        val window = deleteDialog?.window!!
        // The custom layout is installed after show(), since an AlertDialog builds its own content
        // when first shown and would otherwise replace this one.
        window.setContentView(R.layout.dialog_caozuo2_hint)
        window.setBackgroundDrawableResource(R.color.transparency)
        // Clearing these flags lets the dialog window take focus and the soft keyboard; the same
        // step appears in all three dialogs here.
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )

        val dialog_cancel = window.findViewById<View>(R.id.dialog_caozuo2_hint_cancel) as TextView
        val dialog_confirm = window.findViewById<View>(R.id.dialog_caozuo2_hint_ok) as TextView
        val dialog_hint = window.findViewById<View>(R.id.dialog_caozuo2_hint_check) as CheckBox
        val dialog_content = window.findViewById<View>(R.id.dialog_caozuo2_hint_content) as TextView
        dialog_content.text = Html.fromHtml("确认删除该文件？<br />文件删除后不可恢复")
        dialog_cancel.setOnClickListener { deleteDialog?.dismiss() }
        dialog_confirm.setOnClickListener {
            deleteDialog?.dismiss()

            showLoadingDialog()
            // The loading dialog is shown first; deleteFile dismisses it when its response or
            // error arrives.
            deleteFile(file_key, position, dialog_hint.isChecked, filename)
        }
    }

    /**
     * Opens url in a full-window dialog. Padding is removed so the image can fill the window, and
     * a tap on the outer layout closes it.
     */
    fun showBigImage(url: String?) {
        if (bigImageDialog == null) {
            bigImageDialog = AlertDialog.Builder(getActivity()).create()
        }
        bigImageDialog?.show()
        bigImageDialog?.setCanceledOnTouchOutside(true)
        bigImageDialog?.setCancelable(true)
        val window = bigImageDialog?.window!!
        window.setContentView(R.layout.dialog_big_image)
        // Zeroing the decor view's padding removes the default inset around dialog content.
        window.decorView.setPadding(0, 0, 0, 0)
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
        val dialog_image =
            window.findViewById<View>(R.id.dialog_big_image_image) as ImageView
        val dialog_layout =
            window.findViewById<View>(R.id.dialog_big_image_layout) as LinearLayout

        ImageLoader2.load(url, dialog_image, R.drawable.image_default)

        // Tapping anywhere on the layout closes the preview; a tap outside the dialog closes it as
        // well.
        dialog_layout.setOnClickListener { bigImageDialog?.dismiss() }
    }

    /**
     * Edits only the base name: the field is filled with the text before the first dot, and on
     * confirm the original extension is added back when checking for a clash with a local file.
     */
    fun showRenameDialog(filekey: String, position: Int) {
        if (renameDialog == null) {
            renameDialog = AlertDialog.Builder(getActivity()).create()
        }
        renameDialog?.show()
        renameDialog?.setCanceledOnTouchOutside(true)
        renameDialog?.setCancelable(true)
        val window = renameDialog?.window!!
        window.setContentView(R.layout.dialog_rename)
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
        val dialog_edit = window.findViewById<View>(R.id.dialog_rename_edit) as EditText
        val dialog_cancel = window.findViewById<View>(R.id.dialog_rename_cancel) as TextView
        val dialog_confirm = window.findViewById<View>(R.id.dialog_rename_ok) as TextView

        // 设置原文件本来名字
        val fileName = files[position].new_file_name
        // Cut at the first dot, so "report.final.pdf" shows as "report", and only that part can be
        // edited.
        val file_name_without_extension = fileName.substringBefore(".")
        dialog_edit.setText(file_name_without_extension)
        // 光标位置
        dialog_edit.setSelection(dialog_edit.text.toString().length)
        dialog_confirm.setOnClickListener {
            if (dialog_edit.text.toString().isNotEmpty()) {
                // 所有重命名的文件都不改变扩展名
                val file_extension = "." + CommonUtils.getFileType(files[position].new_file_name)
                // The trimmed text is sent without the extension; the full name comes back from
                // the server in renameFile.
                val new_file_name = dialog_edit.text.toString().trim()
                // A clash is only checked against files in App.downDir, not against other
                // server-side names.
                val local_file_name = App.downDir + new_file_name + file_extension
                val file = File(local_file_name)
                // 存在要重命名的名字的本地已下载文件
                if (file.exists()) {
                    // The dialog stays open on a clash so the user can change the name.
                    ToastUtils.show("该文件名已存在!")
                    return@setOnClickListener
                }

                // The loading dialog shown here is dismissed inside renameFile's callbacks.
                showLoadingDialog()
                renameFile(filekey, new_file_name, position)
                // The dialog closes right away; success or failure is reported later by toast.
                renameDialog?.dismiss()
            } else {
                ToastUtils.show("请输入新文件名")
            }
        }
        dialog_cancel.setOnClickListener { renameDialog?.dismiss() }
    }

    /**
     * Single loader for the list; it reads all query fields at call time, so callers set page and
     * loadingMore first.
     */
    fun loadFiles() {
        LogUtil.log("mApp.token:" + mApp.token)

        // The query runs on the IO scheduler and its result is observed on the main thread, so the
        // view and adapter updates below run on the UI thread.
        ApiClient.getApi()
            .queryFiles(
                mApp.token,
                keyword,
                page.toString(),
                pageSize.toString(),
                dateFilter,
                nameFilter,
                typeFilter,
                sortIndex
            )
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { null }
            .doOnNext { filesListBean ->
                dismissLoadingDialog()
                // A failed call takes the same steps in each failure branch: roll back page during
                // a load-more, clear the list if a type filter is set, and show a toast.
                if (filesListBean != null) {
                    // Code 401 is handled on its own as signed out; any other non-1 code shows the
                    // server's message.
                    if (filesListBean.code == 1) {
                        if (filesListBean.data != null) {
                            // A non-empty page hides the empty-state layout and fills the list; an
                            // empty page is handled below depending on load-more and type filter.
                            if (filesListBean.data.data != null && filesListBean.data.data.size > 0) {
                                // Visibility is switched only when the empty layout is visible, so
                                // repeated loads do not toggle it back and forth.
                                if (fragment_files_nofile_layout.visibility == View.VISIBLE) {
                                    fragment_files_nofile_layout.visibility = View.GONE
                                    fragment_files_list_layout.visibility = View.VISIBLE
                                }
                                // 加载更多时追加，否则替换集合
                                if (loadingMore) {
                                    // For example, with page 1 holding 10 items, pulling up loads
                                    // page 2 and adds its items, giving 20 rows.
                                    files.addAll(filesListBean.data.data)
                                } else {
                                    // A fresh load replaces the list reference, so the adapter has
                                    // to be handed the current list again rather than relying on
                                    // the list it was built with.
                                    files = filesListBean.data.data
                                }
                                LogUtil.log(
                                    "filesListBean.data.data:" + files.size
                                )
                                // 按查看模式设置适配器
                                if (viewMode == 1) {
                                    // A new adapter is only built when none exists; in list mode
                                    // that is FilesListAdapter and otherwise FilesUnzipAdapter.
                                    // After a mode toggle the adapter set by the toggle is reused.
                                    if (adapter == null) {
                                        adapter = FilesListAdapter(
                                            this@FilesFragment,
                                            files
                                        )
                                        fragment_files_rv1.adapter = adapter
                                    } else {
                                        // The existing adapter is given the current files on every
                                        // load, because the reference may have changed in the
                                        // replace branch above.
                                        adapter?.J(files)
                                        adapter?.notifyDataSetChanged()
                                    }
                                } else {
                                    if (adapter == null) {
                                        adapter = FilesUnzipAdapter(
                                            this@FilesFragment,
                                            files
                                        )
                                        fragment_files_rv1.adapter = adapter
                                    } else {
                                        adapter?.J(files)
                                        adapter?.notifyDataSetChanged()
                                    }
                                }
                            } else {
                                // 上拉加载但是没有更多数据了,加载页数-1(因为已经累计+1了)
                                if (loadingMore && page > 1) {
                                    // Pull-up has already raised page, so an empty page lowers it
                                    // again: page 3 becomes 2, and the next pull-up asks for 3
                                    // again.
                                    page -= 1
                                    ToastUtils.show("没有更多数据!")
                                } else {
                                    // 筛选了类型时清空现有数据
                                    if (typeFilter.length > 0) {
                                        // With a type filter set, an empty result clears the shown
                                        // rows but keeps the list layout and shows a toast instead
                                        // of the empty-state screen.
                                        adapter?.J(ArrayList())
                                        adapter?.notifyDataSetChanged()
                                        // 没有相关的文件
                                        ToastUtils.show("暂无相关文档!")
                                    } else {
                                        // Without a type filter, an empty first page switches to
                                        // the empty-state layout and hides the login button, since
                                        // the user is signed in.
                                        if (fragment_files_nofile_layout.visibility == View.GONE) {
                                            fragment_files_nofile_layout.visibility = View.VISIBLE
                                            fragment_files_list_layout.visibility = View.GONE
                                        }

                                        // searching is cleared here so that later empty loads show
                                        // the normal hint again.
                                        if (searching) {
                                            searching = false
                                            fragment_files_hint_text.text = "暂无相关文档"
                                        } else {
                                            fragment_files_hint_text.text = resources.getString(R.string.files_nofile_hint)
                                        }
                                        fragment_files_login.visibility = View.GONE
                                    }
                                }
                            }
                        } else {
                            // 加载更多时回退页数
                            if (loadingMore && page > 1) {
                                // Same page rollback as above, for a reply with no data object at
                                // all.
                                page -= 1
                            } else {
                                if (typeFilter.length > 0) {
                                    adapter?.J(ArrayList())
                                    adapter?.notifyDataSetChanged()
                                }
                            }
                            ToastUtils.show("没有数据了!")
                        }
                    } else if (filesListBean.code == 401) {
                        // 401：未登录
                        page = 1
                        // Signing out resets paging and search fields; typeFilter and sortIndex
                        // are kept.
                        keyword = ""
                        dateFilter = ""
                        nameFilter = ""
                        loadingMore = false
                        fragment_files_login.visibility = View.VISIBLE

                        if (fragment_files_nofile_layout.visibility == View.GONE) {
                            fragment_files_nofile_layout.visibility = View.VISIBLE
                            fragment_files_list_layout.visibility = View.GONE
                        }
                        fragment_files_hint_text.text = "请登录后查看转换文档列表"
                        activity?.showLoginDialog()
                    } else {
                        // Any other server code gets the same rollback or clear as an empty reply,
                        // then shows the server's message.
                        if (loadingMore && page > 1) {
                            page -= 1
                        } else {
                            if (typeFilter.length > 0) {
                                adapter?.J(ArrayList())
                                adapter?.notifyDataSetChanged()
                            }
                        }
                        ToastUtils.show(filesListBean.msg)
                    }
                } else {
                    // A null reply is handled like a failed one: rollback or clear, then a service
                    // error toast.
                    if (loadingMore && page > 1) {
                        page -= 1
                    } else {
                        if (typeFilter.length > 0) {
                            adapter?.J(ArrayList())
                            adapter?.notifyDataSetChanged()
                        }
                    }
                    ToastUtils.show("服务异常!")
                }
            }
            .doOnError { err ->
                dismissLoadingDialog()
                // The error path repeats the null-reply handling so that page never stays ahead of
                // what was actually loaded.
                if (loadingMore && page > 1) {
                    page -= 1
                } else {
                    if (typeFilter.length > 0) {
                        adapter?.J(ArrayList())
                        adapter?.notifyDataSetChanged()
                    }
                }
                ToastUtils.show("服务异常!")
            }
            .subscribe()
    }

    /**
     * Records a share click, then continues only when App.payStatus is "1".
     */
    fun shareFile(filename: String) {
        // 友盟统计
        MobclickAgent.onEvent(getActivity(), "files_click_share")
        // 仅 payStatus 为 "1" 时继续请求
        if (App.payStatus != "1") {
            return
        }

        // The request's result is not read: both callbacks are empty, so nothing on screen
        // changes.
        ApiClient.getApi()
            .share("7", "app")
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .onErrorReturn { null }
            .doOnNext { }
            .doOnError { }
            .subscribe()
    }

    /**
     * Opens CadListActivity on the given folder path; it is called from unzipAndOpen once
     * extraction succeeds.
     */
    fun openCadList(path: String) {
        val intent = Intent(getActivity(), CadListActivity::class.java)
        intent.putExtra("path", path)
        startActivity(intent)

    }

    /** Unpacks an unencrypted archive on a new background thread, then opens the folder or tells of the failure. */
    fun unzipAndOpen(archive: File, unZipPath: String) {
        // Extraction runs off the main thread, and both outcomes return to it through
        // runOnUiThread before touching the UI.
        Thread {
            try {
                // On Android N and later unzipGbk is used, and on older versions unzipFile.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //下面这句在不加密时使用，在Android高版本使用
                    CommonUtils.unzipGbk(archive, unZipPath)
                } else {
                    CommonUtils.unzipFile(archive, unZipPath)
                }
                // If the activity field is null, neither the toast nor the navigation happens,
                // although the files may already be extracted.
                activity?.runOnUiThread {
                    ToastUtils.show("解压成功!")
                    openCadList(unZipPath)
                }
            } catch (e: Exception) {
                // Any exception from either unzip call ends here, and only a failure toast is
                // shown.
                activity?.runOnUiThread { ToastUtils.show("解压失败!") }
            }
        }.start()
    }

    /**
     * Posts FilesChangedEvent before opening the folder in UnZipListActivity, marked as a folder
     * through the isFolder extra.
     */
    fun openUnzipList(path: String) {
        EventBus.getDefault().post(FilesChangedEvent())
        val intent = Intent(activity, UnZipListActivity::class.java)
        intent.putExtra("path", path)
        intent.putExtra("isFolder", true)
        startActivity(intent)
    }

    /**
     * Builds the type popup from typeNames. A tap on a row sets the label and typeFilter from the
     * same index, then reloads from page 1 as a fresh load.
     */
    fun initTypePopup() {
        val view = LayoutInflater.from(getActivity()).inflate(R.layout.view_paixu_pop, null)
        val layoutManager = LinearLayoutManager(getActivity())
        val recyclerView = view.findViewById<View>(R.id.view_paixu_rv) as RecyclerView
        val layout = view.findViewById<View>(R.id.view_paixu_layout) as LinearLayout
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(
            MyRecyclerViewDivider(
                getActivity(),
                0,
                DensityUtils.dp2px(1f),
                ContextCompat.getColor(activity!!, R.color.color999)
            )
        )
        // An inline adapter binds each type label and attaches the tap handler that applies the
        // filter.
        recyclerView.adapter = object :
            BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_files_type_list, typeNames) {
            override fun convert(baseViewHolder: BaseViewHolder?, s: String?) {

                baseViewHolder?.f(R.id.item_files_type_list_text, s)
                baseViewHolder?.itemView?.setOnClickListener {
                    requireView().findViewById<TextView>(R.id.fragment_files_type).text = s
                    // layoutPosition maps the tapped row to typeKeys, which is why typeNames and
                    // typeKeys must stay aligned.
                    typeFilter = typeKeys[baseViewHolder?.layoutPosition!!]
                    typePopup?.dismiss()
                    // 筛选了类型后页码归1
                    page = 1
                    // A fresh load, not a load-more, so the filtered results replace the list.
                    loadingMore = false
                    showLoadingDialog()
                    loadFiles()
                }
            }
        }
        // Focusable and outside-touchable let a tap outside close the popup, which also fires the
        // dismiss listener below.
        typePopup = MyPopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        typePopup!!.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_transparency_bg))
        typePopup?.isFocusable = true
        typePopup?.isOutsideTouchable = true
        // On any dismiss, by selection or outside tap, the selector arrow is set back to the down
        // icon.
        typePopup?.setOnDismissListener {
            CommonUtils.setDrawableByPosition(
                requireView().findViewById<TextView>(R.id.fragment_files_type),
                arrowDown,
                App.typeYear
            )
        }
        layout.setOnClickListener { typePopup?.dismiss() }
    }

    /**
     * Builds the sort popup from sortNames. Choosing a row is left to FilesSortAdapter, which
     * receives this fragment.
     */
    fun initSortPopup() {
        val view = LayoutInflater.from(getActivity()).inflate(R.layout.view_paixu_pop, null)
        val layoutManager = LinearLayoutManager(getActivity())
        val recyclerView = view.findViewById<View>(R.id.view_paixu_rv) as RecyclerView
        val layout = view.findViewById<View>(R.id.view_paixu_layout) as LinearLayout
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(
            MyRecyclerViewDivider(
                getActivity(),
                0,
                DensityUtils.dp2px(1f),
                ContextCompat.getColor(activity!!, R.color.color999)
            )
        )
        // One FilesPaiXuBean per label, in sortNames order, so row index matches sortKeys index.
        val data = ArrayList<FilesPaiXuBean>()
        for (name in sortNames) {
            val bean = FilesPaiXuBean()
            bean.name = name
            data.add(bean)
        }
        // The fragment is passed so the adapter can reach its public fields and methods.
        recyclerView.adapter = FilesSortAdapter(data, this@FilesFragment)
        sortPopup = MyPopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        sortPopup!!.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_transparency_bg))
        sortPopup?.isFocusable = true
        sortPopup?.isOutsideTouchable = true
        // The sort checkbox acts as an open indicator and is unchecked whenever the popup closes.
        sortPopup?.setOnDismissListener {
            requireView().findViewById<CheckBox>(R.id.fragment_files_paixu).isChecked = false
        }
        layout.setOnClickListener { sortPopup?.dismiss() }
    }

    /**
     * 收到主界面事件后延迟刷新列表
     *
     * @param mainEvent 事件对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(mainEvent: MainEvent) {
        // Resets the empty hint and paging right away; the reload itself runs after 500 ms.
        fragment_files_hint_text.text = resources.getString(R.string.files_nofile_hint)
        fragment_files_login.visibility = View.GONE
        page = 1
        loadingMore = false

        // 延迟拿数据
        Handler().postDelayed({
            // The loading dialog and the request both start inside the delayed block, 500 ms after
            // the event.
            showLoadingDialog()
            loadFiles()
        }, 500)

        // 隐藏广告
        if (App.payStatus == "1") {
            // When payStatus is "1" the ad container is emptied and hidden.
            fragment_files_ad.removeAllViews()
            fragment_files_ad.visibility = View.GONE
        }
    }

    /**
     * Only inflates the layout; all wiring happens in onViewCreated, once the view exists.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_files, container, false)
    }

    /**
     * Unregisters from EventBus, pairing with the register call in onViewCreated, so mainEvent is
     * no longer delivered to a fragment without a view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs when the fragment is shown again after being hidden. Search state and the input box are
     * cleared each time; the list is reloaded only with a token, and otherwise the login prompt is
     * shown.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // 显示之前判断是否登录了
            if (mApp.token.isNotEmpty()) {
                // With a token, the list reloads from page 1 with the current type filter kept.
                fragment_files_login.visibility = View.GONE
                // 显示时恢复第一页
                page = 1
                fragment_files_hint_text.text = resources.getString(R.string.files_nofile_hint)
                // 清空输入框
                requireView().findViewById<EditText>(R.id.fragment_files_edit).setText("")
                // 清空搜索条件，保留类型筛选
                keyword = ""
                dateFilter = ""
                nameFilter = ""
                loadingMore = false
                showLoadingDialog()
                loadFiles()
            } else {
                // Without a token nothing is requested; only the state is reset and the signed-out
                // screen shown.
                page = 1
                keyword = ""
                dateFilter = ""
                nameFilter = ""
                // 清空输入框
                requireView().findViewById<EditText>(R.id.fragment_files_edit).setText("")
                loadingMore = false

                fragment_files_login.visibility = View.VISIBLE

                if (fragment_files_nofile_layout.visibility == View.GONE) {
                    fragment_files_nofile_layout.visibility = View.VISIBLE
                    fragment_files_list_layout.visibility = View.GONE
                }
                fragment_files_hint_text.text = "请登录后查看转换文档列表"
            }

            // A page-view event is recorded on every show, whether or not the user is signed in.
            val map = HashMap<String, String>()
            map["page"] = "文件库"
            MobclickAgent.onEvent(getActivity(), "page_files", map)
        }
    }

    override fun onResume() {
        super.onResume()
        // 从文件操作界面返回
        if (returnedFromOperate) {
            // Cleared before reloading so the refresh happens once per return from the operate
            // screen.
            returnedFromOperate = false
            // 返回后更新数据
            page = 1
            loadingMore = false
            showLoadingDialog()
            loadFiles()
        }
    }

    /**
     * Wires every control and then loads the first page if a token exists. The host must be a
     * MainActivity, because of the cast below.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the fragment is hosted by any other activity type.
        activity = getActivity() as MainActivity
        // Registered here and unregistered in onDestroyView, so events are received only while the
        // view exists.
        EventBus.getDefault().register(this)
        // 设置状态栏高度
        layout_status_height.layoutParams.height = CommonUtils.getStatusBarHeightFrom(getActivity())

        val map = HashMap<String, String>()
        map["page"] = "文件库"
        MobclickAgent.onEvent(getActivity(), "page_files", map)

        // Shows the download folder, with the SD card root prefix replaced by "手机存储".
        fragment_files_path.text = "存储路径：" + App.downDir.replace(SdCardUtils.getSDCardPathByEnvironment(), "手机存储")
        // 准备箭头图片
        arrowDown = ContextCompat.getDrawable(activity!!, R.drawable.arrows_down_hei)
        arrowUp = ContextCompat.getDrawable(activity!!, R.drawable.arrows_up_hei)
        // 搜索
        requireView().findViewById<ImageView>(R.id.fragment_files_seek).setOnClickListener {
            // The search icon does nothing without a token.
            if (mApp.token.isEmpty()) return@setOnClickListener
            searching = true
            keyword = requireView().findViewById<EditText>(R.id.fragment_files_edit).text.toString()
            page = 1
            loadingMore = false
            showLoadingDialog()
            loadFiles()
        }
        // The keyboard search action searches only with a token, but it hides the keyboard in
        // either case.
        requireView().findViewById<EditText>(R.id.fragment_files_edit)?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (mApp.token.isNotEmpty()) {
                    keyword = requireView().findViewById<EditText>(R.id.fragment_files_edit)?.text.toString()
                    page = 1
                    loadingMore = false
                    searching = true
                    showLoadingDialog()
                    loadFiles()
                }
                // 关闭键盘
                CommonUtils.hideKeyboard(requireView().findViewById<EditText>(R.id.fragment_files_edit))
            }
            // Returning false leaves the editor action unconsumed.
            false
        }
        // On tablets a different empty-state image is used.
        if (DeviceFlags.isTablet(getActivity())) {
            fragment_files_nofile_image.setImageResource(R.drawable.no_files_bg)
        }
        // 操作
        requireView().findViewById<LinearLayout>(R.id.fragment_files_caozuo_layout).setOnClickListener {
            // Set before leaving so that onResume reloads the list on return.
            returnedFromOperate = true
            // The current list is sent as JSON together with viewMode, so the operate screen opens
            // with the same items and layout.
            val file_json = Gson().toJson(files)
            val intent = Intent(getActivity(), FilesOperateActivity::class.java)
            // 把当前的查看模式传递过去
            intent.putExtra("type", viewMode)
            intent.putExtra("data", file_json)
            startActivity(intent)
        }
        // Both layout managers are created once and swapped by the mode toggle; the grid uses 3
        // columns.
        val gridLayoutManager = GridLayoutManager(getActivity(), 3)
        val linearLayoutManager = LinearLayoutManager(getActivity())
        // 初始化为列表模式
        fragment_files_rv1.layoutManager = linearLayoutManager
        // The list divider is 1 dp, and the grid divider is spaced at 7 dp.
        listDivider = MyRecyclerViewDivider(
            getActivity(),
            0,
            DensityUtils.dp2px(1f),
            ContextCompat.getColor(activity!!.applicationContext!!, R.color.theme_bg)
        )
        gridDivider = RecycleGridDivider(DensityUtils.dp2px(7f))
        fragment_files_rv1?.addItemDecoration(listDivider as MyRecyclerViewDivider)
        // 初始化两个Popup
        initSortPopup()
        initTypePopup()
        // The refresh layout is configured through its own methods here, followed by the classic
        // header and footer.
        fragment_files_refreshLayout.A(0.6f)
        fragment_files_refreshLayout.a(false)
        // 头部样式
        fragment_files_refreshLayout.setRefreshHeader(ClassicsHeader(getActivity()))
        // 底部样式
        fragment_files_refreshLayout.setRefreshFooter(ClassicsFooter(getActivity()))
        fragment_files_refreshLayout.C(true)
        fragment_files_refreshLayout.B(true)
        fragment_files_refreshLayout.z(true)
        fragment_files_refreshLayout.y(true)
        // 刷新监听
        fragment_files_refreshLayout.F {
            // The refresh block starts a fresh load from page 1.
            page = 1
            // 第一次加载模式
            loadingMore = false
            loadFiles()
            fragment_files_refreshLayout.p()
        }
        // 加载更多监听
        fragment_files_refreshLayout.E {
            // The load-more block raises page before loading; loadFiles lowers it again if that
            // page is empty or fails.
            page++
            // 加载更多模式
            loadingMore = true
            loadFiles()
            fragment_files_refreshLayout.l()
        }
        // 列表和网格切换
        requireView().findViewById<LinearLayout>(R.id.fragment_files_moshi_layout).setOnClickListener {
            // 切换列表和网格模式
            if (viewMode == 1) {
                // Switching to grid mode: the list gets 14 dp side padding and 7 dp bottom
                // padding, the grid layout manager and grid divider, and a new FilesGridAdapter
                // over the same files.
                viewMode = 2
                requireView().findViewById<ImageView>(R.id.fragment_files_moshi).setImageDrawable(
                    ContextCompat.getDrawable(activity!!.applicationContext, R.drawable.fragment_files_moshi2)
                )
                requireView().findViewById<RecyclerView>(R.id.fragment_files_rv1).setPadding(
                    DensityUtils.dp2px(14f),
                    0,
                    DensityUtils.dp2px(14f),
                    DensityUtils.dp2px(7f)
                )
                requireView().findViewById<RecyclerView>(R.id.fragment_files_rv1).layoutManager = gridLayoutManager
                // The old decoration is removed before the new one is added, so the two dividers
                // never stack.
                fragment_files_rv1?.removeItemDecoration(listDivider as MyRecyclerViewDivider)
                fragment_files_rv1?.addItemDecoration(gridDivider as RecycleGridDivider)

                // 设置adapter
                adapter = FilesGridAdapter(this@FilesFragment, files)
                // The new adapter is stored in the field too, so the next loadFiles reuses it
                // instead of building one.
                requireView().findViewById<RecyclerView>(R.id.fragment_files_rv1).adapter = adapter
            } else {
                // Switching back to list mode reverses each step: no padding, the linear manager,
                // the list divider and a FilesLinearAdapter.
                viewMode = 1
                requireView().findViewById<ImageView>(R.id.fragment_files_moshi).setImageDrawable(
                    ContextCompat.getDrawable(activity!!.applicationContext, R.drawable.files_moshi)
                )
                requireView().findViewById<RecyclerView>(R.id.fragment_files_rv1).setPadding(0, 0, 0, 0)
                requireView().findViewById<RecyclerView>(R.id.fragment_files_rv1).layoutManager = linearLayoutManager
                // Removal again comes before adding, matching the grid branch.
                fragment_files_rv1?.removeItemDecoration(gridDivider as RecycleGridDivider)
                fragment_files_rv1?.addItemDecoration(listDivider as MyRecyclerViewDivider)

                // 设置adapter
                adapter = FilesLinearAdapter(this@FilesFragment, files)
                requireView().findViewById<RecyclerView>(R.id.fragment_files_rv1).adapter = adapter
            }
        }
        // 各个过滤条件
        requireView().findViewById<TextView>(R.id.fragment_files_type).setOnClickListener {
            // The popup opens 10 dp below the type label, and the arrow turns up until the popup's
            // dismiss listener turns it back down.
            typePopup?.showAsDropDown(
                requireView().findViewById<TextView>(R.id.fragment_files_type), 0, DensityUtils.dp2px(10f)
            )
            // The arrow drawable is placed using App.typeYear as the position argument.
            CommonUtils.setDrawableByPosition(
                requireView().findViewById<TextView>(R.id.fragment_files_type),
                arrowUp,
                App.typeYear
            )
        }
        requireView().findViewById<CheckBox>(R.id.fragment_files_paixu).setOnClickListener {
            // The sort popup is shifted 36 dp left and 10 dp down from the checkbox.
            sortPopup?.showAsDropDown(
                requireView().findViewById<CheckBox>(R.id.fragment_files_paixu),
                -DensityUtils.dp2px(36f),
                DensityUtils.dp2px(10f)
            )
        }

        // 未登录时显示提示，已登录时加载列表
        if (mApp.token.isEmpty()) {
            // Without a token the empty layout shows the login hint and no request is made.
            if (fragment_files_nofile_layout.visibility == View.GONE) {
                fragment_files_nofile_layout.visibility = View.VISIBLE
                fragment_files_list_layout.visibility = View.GONE
            }
            fragment_files_hint_text.text = "请登录后查看转换文档列表"
        } else {
            // With a token the normal empty hint is prepared and the first page is loaded with a
            // loading dialog.
            fragment_files_hint_text.text = resources.getString(R.string.files_nofile_hint)
            fragment_files_login.visibility = View.GONE
            // 显示进度条
            showLoadingDialog()
            loadFiles()
        }
        // 登录按钮
        fragment_files_login.setOnClickListener { activity?.showLoginDialog() }
    }
}
