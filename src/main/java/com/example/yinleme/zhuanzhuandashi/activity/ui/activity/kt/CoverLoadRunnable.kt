/*
 * Loads a video cover for one file entry and hands it to the UI thread. run() fetches a bitmap
 * from JniManager using the bean's path, which is null when the bean is null. It wraps the result
 * in a Ref and posts to the target ImageView. The companion helper then sets either that bitmap or
 * the no_video drawable.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.example.yinleme.ysds.R
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.manager.JniManager
import kotlin.jvm.internal.Ref

class CoverLoadRunnable(
    private val bean: FileInForBean?,
    private val imageRef: Ref.ObjectRef<*>,
    private val activity: FileListActivity
) : Runnable {

    companion object {
        private fun setCoverOrPlaceholder(
            bitmap: Ref.ObjectRef<Any?>,
            image: Ref.ObjectRef<*>,
            activity: FileListActivity
        ) {
            // A null result falls through to the placeholder, so the view always ends up showing
            // some image.
            if (bitmap.element != null) {
                (image.element as ImageView).setImageBitmap(bitmap.element as Bitmap)
                return
            }
            (image.element as ImageView).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.no_video))
        }
    }

    override fun run() {
        val bitmap = JniManager.getVideoCover(bean?.path)
        val ref = Ref.ObjectRef<Any?>()
        ref.element = bitmap
        // imageRef must already hold an ImageView when run() starts, or the !! and the cast throw
        // before anything is posted.
        val view = imageRef.element!! as ImageView
        // View.post runs the update on the UI thread, so run() itself may be called from a
        // background thread.
        view.post {
            setCoverOrPlaceholder(
                ref,
                imageRef,
                activity
            )
        }
    }
}
