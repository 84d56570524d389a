/*
 * Vertical layout manager for a day group's nested file list that refuses vertical scrolling, so
 * the nested list never scrolls on its own and the outer list handles it.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt;

import androidx.recyclerview.widget.LinearLayoutManager;

public final class FindAudioActivity$handler$1$handleMessage$1$convert$linearLayoutManager$1 extends
        LinearLayoutManager {
    public FindAudioActivity$handler$1$handleMessage$1$convert$linearLayoutManager$1(final FindAudioActivity activity) {
        super(activity);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
