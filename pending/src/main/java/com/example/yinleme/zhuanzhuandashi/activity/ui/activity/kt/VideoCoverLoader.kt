package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.graphics.Bitmap
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.manager.JniManager

import kotlin.jvm.internal.Ref

private class VideoCoverLoader(
    private val bean: FileInForBean?,
    private val imageRef: Ref.ObjectRef<Any?>,
    private val activity: FileListActivity
) : Runnable {
    /**
     * imageRef must already hold an ImageView, or the cast below throws.
     */
    override fun run() {
        val bitmapRef = Ref.ObjectRef<Any?>()
        // Views may only be changed on the UI thread, so the cover is applied via post.
        bitmapRef.element = JniManager.getVideoCover(bean?.path)
        (imageRef.element!! as ImageView).post {
            applyCoverToImage(bitmapRef, imageRef, activity)
        }
    }

    companion object {
        private fun applyCoverToImage(
            bitmapRef: Ref.ObjectRef<Any?>,
            imageRef: Ref.ObjectRef<Any?>,
            activity: FileListActivity
        ) {
            // Without a cover, the no_video placeholder is shown instead.
            if (bitmapRef.element != null) {
                (imageRef.element as ImageView).setImageBitmap(bitmapRef.element as Bitmap?)
            } else {
                (imageRef.element as ImageView).setImageDrawable(
                    ContextCompat.getDrawable(activity, R.drawable.no_video)
                )
            }
        }
    }
}
