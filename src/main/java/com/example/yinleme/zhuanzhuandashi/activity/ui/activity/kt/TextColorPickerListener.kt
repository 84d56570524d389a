/*
 * Forwards each color picked in a ColorPickerView to the wrapped view as its text color.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View
import com.example.yinleme.zhuanzhuandashi.utils.colors.ColorPickerView
import com.example.yinleme.zhuanzhuandashi.widget.MyTuoDongView

internal class TextColorPickerListener(
    private val screenshotView: View?,
) : ColorPickerView.OnColorChangedListener {
    override fun onColorChanged(color: Int) {
        // A null view makes the change a no-op; a view that is not a MyTuoDongView makes the cast
        // throw.
        screenshotView?.let {
            (it as MyTuoDongView).setTextColor(color)
        }
    }
}
