/*
 * Implements SubtitlesTextView's action callback with an empty body, so actions reported through
 * it do nothing.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.widget.TextView
import com.example.yinleme.zhuanzhuandashi.manager.SubtitlesTextView

internal class SubtitlesTextViewListener : SubtitlesTextView.OnActionListener {
    override fun onAction(view: SubtitlesTextView?, textView: TextView?) {
    }
}
