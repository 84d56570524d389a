/*
 * Deferred refresh that message 2 posts while the list is computing a layout. It fetches the
 * activity's adapter when it runs and skips notifying when no adapter is set.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt;

import androidx.recyclerview.widget.RecyclerView;

public final class NotifyAdapterTask implements Runnable {
    public final FindAudioActivity activity;

    public NotifyAdapterTask(FindAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        RecyclerView.Adapter adapter = activity.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
