/*
 * Fetches a video thumbnail for a file entry through JniManager and applies it on the UI thread.
 * run() reads the bean's path, which is null when the bean is null. It stores the bitmap in its
 * own Ref and posts a lambda to the ImageView held in imageRef. The companion helper sets the
 * bitmap, or the no_video drawable when there is none.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.manager.JniManager
import kotlin.jvm.internal.Ref

class ThumbnailLoadRunnable(
    private val bean: FileInForBean?,
    private val imageRef: Ref.ObjectRef<Any?>,
    private val activity: FileListActivity
) : Runnable {

    companion object {
        private fun setThumbnailOrPlaceholder(bitmap: Ref.ObjectRef<Any?>,
                                              imageview: Ref.ObjectRef<Any?>,
                                              activity: FileListActivity){
            // A null bitmap reference means no cover was produced, so the placeholder drawable is
            // used instead.
            if (bitmap.element != null) {
                (imageview.element as ImageView).setImageBitmap(bitmap.element as Bitmap)
                return
            }
            (imageview.element as ImageView).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.no_video))
        }
    }

    override fun run() {
        val bitmap = JniManager.getVideoCover(bean?.path)
        // The bitmap gets its own holder so the posted lambda reads the value fetched in this run.
        val ref = Ref.ObjectRef<Any?>()
        ref.element = bitmap
        // imageRef must hold an ImageView before run(), or the !! and the cast throw on the
        // calling thread.
        val view = imageRef.element!! as ImageView
        view.post{
            setThumbnailOrPlaceholder(ref,
                imageRef ,activity)
        }
    }


}
