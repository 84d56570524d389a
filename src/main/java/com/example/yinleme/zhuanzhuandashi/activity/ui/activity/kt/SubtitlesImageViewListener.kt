/*
 * Implements SubtitlesImageView's action callback with an empty body, so actions reported through
 * it do nothing.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.widget.ImageView
import com.example.yinleme.zhuanzhuandashi.manager.SubtitlesImageView

internal class SubtitlesImageViewListener : SubtitlesImageView.OnActionListener {
    override fun onAction(view: SubtitlesImageView?, imageView: ImageView?) {
    }
}
