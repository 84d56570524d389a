/*
 * Fetches a video cover via JniManager.getVideoCover and shows it in an ImageView, or the no_video
 * drawable when the result is null.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.bean.VideoFileBean
import com.example.yinleme.zhuanzhuandashi.manager.JniManager

internal class CoverLoadTask(
    private val bean: VideoFileBean?,
    private val imageView: ImageView?,
    private val activity: FindVideoActivity
) : Runnable {

    override fun run() {
        val bitmap = JniManager.getVideoCover(bean?.path)
        // Posting runs the update on the view's UI thread, as run may execute on a worker thread.
        imageView!!.post {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap)
            } else {
                imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.no_video))
            }
        }
    }
}
