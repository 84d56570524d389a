/*
 * Layout manager for the refreshed listing's nested per-day file list; it refuses vertical
 * scrolling, so only the outer list scrolls.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt;

import androidx.recyclerview.widget.LinearLayoutManager;

public final class FindAudioActivity$handler$1$handleMessage$2$convert$linearLayoutManager$1 extends LinearLayoutManager {
    public FindAudioActivity$handler$1$handleMessage$2$convert$linearLayoutManager$1(FindAudioActivity activity) {
        super(activity);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
