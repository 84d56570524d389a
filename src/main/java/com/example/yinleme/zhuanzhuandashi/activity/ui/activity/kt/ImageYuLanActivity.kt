/*
 * Unpacks a zip archive named by the "path" extra into a folder under App.downDir, shows the
 * extracted files as a three-column checkable grid, and lets the user copy the checked ones into
 * the camera directory or open them in ImageDetailsActivity. Extraction runs on a worker thread
 * and reports to the main thread through handler: message 1 shows the grid, 2 reports a failed
 * unzip and 3 ends a finished export. imageBeans is the shared state; it is filled on the main
 * thread and read by the adapter, the buttons and the export thread, whose isIscheck flags set the
 * count on the save button. The temporary folder is removed before extraction and again in
 * onDestroy.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.adapter.ImageYuLanAdapter
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.BitMapImageBean
import com.example.yinleme.zhuanzhuandashi.bean.ImageToPdfBean
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.google.gson.Gson

import java.io.File

import kotlinx.android.synthetic.main.activity_image_yu_lan.*

import unnamed.ActivityPresenter
import unnamed.CommonUtils
import unnamed.DensityUtils
import unnamed.FileSizeUtil
import unnamed.ImageLoader2
import unnamed.LogUtil
import unnamed.ToastUtils
import unnamed.ZipUtil

class ImageYuLanActivity : BaseActivity<ActivityPresenter>(),
    ImageYuLanAdapter.ItemClickListener {
    /**
     * Left empty; checking and unchecking are handled by the checkbox listener set in the grid
     * adapter's convert.
     */
    override fun onItemClick(position: Int) {
    }

    /**
     * Built in onCreate but attached to the RecyclerView only when message 1 arrives, so the grid
     * stays empty until extraction succeeds.
     */
    var adapter: BaseQuickAdapter<ImageToPdfBean, BaseViewHolder>? = null
    /**
     * Extraction target, App.downDir plus the archive's base name; wiped before unzipping and
     * again in onDestroy.
     */
    var tempDir: File? = null
    /**
     * Listing of tempDir taken right after unzipping; each entry becomes one ImageToPdfBean.
     */
    var fileList: MutableList<File> = ArrayList()

    /**
     * Filled only by runnable2, together with bitmapBeans.
     */
    var guideBitmaps: MutableList<Bitmap> = mutableListOf()
    /**
     * One bean per extracted file; this list is passed to the adapter and its isIscheck flags
     * decide what is exported and previewed.
     */
    var imageBeans: MutableList<ImageToPdfBean> = mutableListOf()

    var bitmapBeans: MutableList<BitMapImageBean> = mutableListOf()

    //wen jian path
    var path: String = ""

    //wen jian's name
    var fileName: String = ""

    override fun createPresenter(): ActivityPresenter {
        return ActivityPresenter()
    }

    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs there
     * and may touch views; worker threads report only through it.
     */
    val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                //解压成功，进行其他操作
                1 -> {
                    activity_image_yulan_rv.adapter = adapter
                    adapter?.J(imageBeans)
                    // Every bean starts checked, so the label shows the full count.
                    activity_image_yulan_daochu.text = "保存到相册（${imageBeans.size}）"
                    ToastUtils.show("解压成功!")
                    activity_image_yulan_hint.visibility = View.GONE
                    activity_image_yulan_rv.visibility = View.VISIBLE
                }
                //解压失败
                2 -> {
                    dismissLoadingDialog()
                    ToastUtils.show("解压失败!")
                }
                //导出完成
                3 -> {
                    dismissLoadingDialog()
                    ToastUtils.show("导出完成!")
                    // Finishing leads to onDestroy, which deletes tempDir.
                    finish()
                }

            }
        }
    }

    /**
     * Removes the contents of a directory, subfolders included, then the directory itself; a plain
     * file is deleted directly.
     */
    fun deleteFileTree(tempFile: File) {
        // Children are removed first because File.delete fails on a non-empty directory.
        if (!tempFile.exists()) return
        if (tempFile.isDirectory) {
            val files = tempFile.listFiles()!!
            for (file in files) {
                deleteFileTree(file)
            }
            tempFile.delete()
        } else {
            tempFile.delete()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_yu_lan)

        //获取
        path = intent.getStringExtra("path") + ""

        //设置statusBar对应状态栏高度
        findViewById<View>(R.id.layout_status_height).layoutParams.height =
            CommonUtils.getStatusBarHeightFrom(this)

        //获取解压路径名称
        val fileName = path.substring(
            path.lastIndexOf("/"),
            path.lastIndexOf(".")
        )
        //拼接
        val https = App.downDir + fileName
        //get
        tempDir = File(https)

        // Runs on a worker thread: unzip, list the folder, build beans, then hand them to the main
        // thread.
        val runnable1 = Runnable {
            val file = File(path)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    // A failure here is logged and reported with message 2; the folder is not
                    // listed.
                    CommonUtils.unzipGbk(file, https)
                } catch (e: Exception) {
                    LogUtil.log("解压失败");
                    handler.sendEmptyMessage(2)
                    return@Runnable
                }

            } else {
                ZipUtil.unzip(path, https)
            }
            // Entries come in whatever order listFiles returns, not sorted, and subfolders become
            // beans too.
            fileList = tempDir!!.listFiles().toMutableList()
            val newBeans = mutableListOf<ImageToPdfBean>()
            fileList.forEachIndexed { index: Int, file: File ->
                val imageToPdfBean = ImageToPdfBean()
                imageToPdfBean.url = file.absolutePath
                imageToPdfBean.isIscheck = true
                newBeans.add(imageToPdfBean)
            }
            // post and sendMessage go to the same queue in order, so the beans are added on the
            // main thread before message 1 is handled.
            handler.post { imageBeans.addAll(newBeans) }
            val message = Message()
            message.what = 1
            handler.sendMessage(message)
        }
        // Clearing the old folder before the thread starts keeps earlier extractions out of the
        // listing.
        tempDir?.run {
            if (exists()) {
                deleteFileTree(this)
            }
        }
        Thread(runnable1).start()


        //子线程加载其他数据
        val runnable2 = Runnable {
            try {
                guideBitmaps = CommonUtils.loadBitmapsFromZip(path)
                guideBitmaps.forEachIndexed { index, bitmap ->
                    val bitMapImageBean = BitMapImageBean()
                    bitMapImageBean.bytes =
                        DensityUtils.bitmapToBytes(bitmap, Bitmap.CompressFormat.JPEG, 100)
                    bitMapImageBean.isCheck = true
                    bitmapBeans.add(bitMapImageBean)
                }
                val message = Message()
                message.what = 1
                handler.sendMessage(message)
            } catch (e: Exception) {
                val message = Message()
                message.what = 2
                handler.sendMessage(message)
            }
        }


        //返回
        activity_image_yulan_back.setOnClickListener {
            finish()
        }

        //rv
        activity_image_yulan_rv.layoutManager = GridLayoutManager(this@ImageYuLanActivity, 3)
        // Eight dp of spacing between grid cells.
        activity_image_yulan_rv.addItemDecoration(RecycleGridDivider(DensityUtils.dp2px(8f)))

        //全选、取消全选
        activity_image_yulan_quanxuan.setOnClickListener {
            // The button's own label holds the select-all state: "全选" means not everything is
            // selected yet.
            if (activity_image_yulan_quanxuan.text == "全选") {
                activity_image_yulan_daochu.text = "保存到相册（${imageBeans.size}）"
                activity_image_yulan_quanxuan.text = "取消全选"
                imageBeans.forEachIndexed { index, imageToPdfBean ->
                    imageToPdfBean.isIscheck = true
                }
                adapter?.J(imageBeans)
            } else {
                // Everything is cleared, so the count is set to zero without recounting.
                activity_image_yulan_daochu.text = "保存到相册（0）"
                activity_image_yulan_quanxuan.text = "全选"
                imageBeans.forEachIndexed { index, imageToPdfBean ->
                    imageToPdfBean.isIscheck = false
                }
                adapter?.J(imageBeans)
            }
        }

        adapter = object : BaseQuickAdapter<ImageToPdfBean, BaseViewHolder>(
            R.layout.item_image_yulan, imageBeans
        ) {
            // Paints the checkbox and border from item.isIscheck each time a cell is bound, since
            // views are reused across items.
            override fun convert(holder: BaseViewHolder, item: ImageToPdfBean) {
                val image = holder.getView<ImageView>(R.id.item_image_yulan_image)
                val checkBox = holder.getView<CheckBox>(R.id.item_image_yulan_ck)
                val layout = holder.getView<RelativeLayout>(R.id.item_image_yulan_layout)
                checkBox.isChecked = item.isIscheck
                if (item.isIscheck) {
                    layout.background =
                        ContextCompat.getDrawable(
                            this@ImageYuLanActivity,
                            R.drawable.btn_3c76f8_bk_5
                        )
                } else {
                    layout.background = ContextCompat.getDrawable(
                        this@ImageYuLanActivity,
                        R.drawable.btn_eee_bk_5
                    )
                }
                ImageLoader2.load(
                    item.url,
                    image, R.drawable.image_default, 5
                )
                // One-based label padded to two digits: position 0 shows "01", position 9 shows
                // "10".
                val position = holder.layoutPosition + 1
                holder.f(
                    R.id.item_image_yulan_pos,
                    if (position > 9) position.toString() else "0$position"
                )

                //checkbox选中事件
                checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (buttonView.isPressed) {
                        item.isIscheck = isChecked
                        if (!isChecked) {
                            // Unchecking any item means not all are selected, so the select-all
                            // label is reset.
                            activity_image_yulan_quanxuan.text = "全选"
                            layout.background = ContextCompat.getDrawable(
                                this@ImageYuLanActivity,
                                R.drawable.btn_eee_bk_5
                            )
                        } else {
                            layout.background =
                                ContextCompat.getDrawable(
                                    this@ImageYuLanActivity,
                                    R.drawable.btn_3c76f8_bk_5
                                )
                        }
                        // Recounts from the whole list rather than adding or subtracting one, so
                        // the label cannot drift.
                        var count = 0
                        imageBeans.forEachIndexed { index, imageToPdfBean ->
                            if (imageToPdfBean.isIscheck) {
                                count++
                            }
                        }
                        activity_image_yulan_daochu.text = "保存到相册（${count}）"
                    }
                }
            }
        }


        //cun
        activity_image_yulan_daochu.setOnClickListener {
            // Same derivation as in onCreate, giving a name with its leading slash, like "/pics".
            val fileName = path.substring(
                path.lastIndexOf("/"),
                path.lastIndexOf(".")
            )
            showLoadingDialog()
            // Whether anything is checked is read from the button label, kept in step by
            // select-all and the checkbox listener.
            if (activity_image_yulan_daochu.text != "保存到相册（0）") {
                val thread = Thread {
                    // index is the position in the full list, so unchecked items leave gaps:
                    // checking items 0 and 2 gives "/pics_0.jpg" and "/pics_2.jpg".
                    imageBeans.forEachIndexed { index, imageToPdfBean ->
                        val file = File(imageToPdfBean.url)
                        if (imageToPdfBean.isIscheck) {
                            var toPath =
                                CommonUtils.getCameraDirectory() + "${fileName}_${index}.jpg"
                            var to =
                                File(toPath)
                            // On a name clash a different name is taken from makeUniqueFileName,
                            // and the broadcast below uses that name.
                            if (to.exists()) {
                                toPath = CommonUtils.makeUniqueFileName(
                                    CommonUtils.getCameraDirectory(),
                                    "${fileName}_${index}.jpg"
                                )
                                to = File(toPath)
                            }
                            FileSizeUtil.copyFile(imageToPdfBean.url, toPath)
                            // Tells the media scanner about the copy so it shows up in the
                            // gallery.
                            sendBroadcast(
                                Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.fromFile(File(to.path))
                                )
                            )
                            // Every extracted file is deleted, checked or not, so the export uses
                            // up the extraction and the activity then finishes.
                            file.delete()
                        } else {
                            file.delete()
                        }
                    }
                    val message = Message()
                    message.what = 3
                    handler.sendMessage(message)
                }
                thread.start()
            } else {
                dismissLoadingDialog()
                ToastUtils.show("没有选择文件!")
            }
        }


        activity_image_yulan_yulan.setOnClickListener {

            // Only checked beans are previewed.
            val list: MutableList<ImageToPdfBean> = mutableListOf()
            imageBeans.forEachIndexed { index, imageToPdfBean ->
                if (imageToPdfBean.isIscheck) {
                    list.add(imageToPdfBean)
                }
            }
            if (list.size > 0) {
                val intent = Intent(this@ImageYuLanActivity, ImageDetailsActivity::class.java)
                // The beans travel as a JSON string in the "data" extra.
                intent.putExtra("data", Gson().toJson(list))
                startActivity(intent)
            } else {
                ToastUtils.show("请先选择要预览的图片!")
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the extracted files when the screen closes, whether or not they were exported.
        deleteFileTree(tempDir!!)
        imageBeans.clear()
        adapter?.J(mutableListOf())
        adapter?.notifyDataSetChanged()
    }

}
