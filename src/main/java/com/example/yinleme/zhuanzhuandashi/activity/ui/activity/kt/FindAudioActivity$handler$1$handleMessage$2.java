/*
 * Outer adapter used for the refreshed listing (message 2), with one row per AudioFileBean2 day
 * group. Each row uses the item_video_title_list layout and shows the day label above a nested
 * list of that day's files, built with handleMessage$2$convert$1.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.yinleme.ysds.R;
import com.example.yinleme.zhuanzhuandashi.bean.AudioFileBean2;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class FindAudioActivity$handler$1$handleMessage$2 extends BaseQuickAdapter<AudioFileBean2, BaseViewHolder> {
    public FindAudioActivity$handler$1$handleMessage$2(final FindAudioActivity activity, List list) {
        super(R.layout.item_video_title_list, list);
        this.activity = activity;
    }

    @Override
    public void convert(BaseViewHolder helper, AudioFileBean2 item) {
        if (helper != null) {
            helper.setText(R.id.item_video_title_text, item != null ? item.getData() : null);
        }

        RecyclerView recyclerView = null;
        if (helper != null) {
            recyclerView = (RecyclerView) helper.getView(R.id.item_video_title_rv);
        }

        // Layout manager and adapter are rebuilt on every bind, so a recycled row never keeps a
        // previous group's files.
        FindAudioActivity$handler$1$handleMessage$2$convert$linearLayoutManager$1 layoutManager = new FindAudioActivity$handler$1$handleMessage$2$convert$linearLayoutManager$1(activity);
        // Throws if helper is null or if the row layout lacks the nested RecyclerView.
        Intrinsics.checkNotNull(recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        List data = item != null ? item.getList() : null;
        recyclerView.setAdapter(new FindAudioActivity$handler$1$handleMessage$2$convert$1(activity, data));
    }

    public final FindAudioActivity activity;
}
