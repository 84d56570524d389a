/*
 * Three-column grid layout that reports it cannot scroll vertically, so it never scrolls on its
 * own.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import androidx.recyclerview.widget.GridLayoutManager

internal class TitleLayoutManagerB(activity: FindVideoActivity) : GridLayoutManager(activity, 3) {
    override fun canScrollVertically(): Boolean = false
}
