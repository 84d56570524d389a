/*
 * Fetches a video cover via JniManager.getVideoCover in run, then posts showCover to the
 * ImageView. showCover sets the bitmap, or the no_video drawable when it is null, on the view's UI
 * thread.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.graphics.Bitmap
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.bean.VideoFileBean
import com.example.yinleme.zhuanzhuandashi.manager.JniManager

internal class CoverLoadTaskB(
    private val bean: VideoFileBean?,
    private val imageView: ImageView?,
    private val activity: FindVideoActivity
) : Runnable {

    override fun run() {
        val bitmap = JniManager.getVideoCover(bean?.path)
        // imageView must be non-null here, and the post keeps the view change on the UI thread
        // rather than on the thread running this task.
        imageView!!.post { showCover(bitmap, imageView, activity) }
    }

    private fun showCover(bitmap: Bitmap?, imageView: ImageView, activity: FindVideoActivity) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap)
        } else {
            imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.no_video))
        }
    }
}
