/*
 * Runnable that gets a video cover and shows it in an ImageView held in a Ref. run calls
 * JniManager.getVideoCover on whatever thread runs it, passing a null path if bean is null, then
 * posts applyCover to the view. applyCover sets the bitmap, or the no_video drawable when the call
 * returned null.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.manager.JniManager
import kotlin.jvm.internal.Ref

class VideoCoverLoader(
    private val bean: FileInForBean?,
    private val image: Ref.ObjectRef<Any>,
    private val activity: FileListActivity
) : Runnable {

    override fun run() {
        val bitmap = Ref.ObjectRef<Bitmap>()
        bitmap.element = JniManager.getVideoCover(bean?.path)
        // The cover is applied on the image view's own thread
        (image.element as ImageView).post {
            applyCover(bitmap, image, activity)
        }
    }

    companion object {
        private fun applyCover(
            bitmap: Ref.ObjectRef<Bitmap>,
            image: Ref.ObjectRef<Any>,
            activity: FileListActivity
        ) {
            // image.element must be an ImageView, or the casts throw ClassCastException.
            if (bitmap.element != null) {
                (image.element as ImageView).setImageBitmap(bitmap.element)
            } else {
                (image.element as ImageView).setImageDrawable(
                    ContextCompat.getDrawable(activity, R.drawable.no_video)
                )
            }
        }
    }
}
