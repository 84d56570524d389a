/*
 * Outer adapter for the first load: each AudioFileBean2 item is one day group, shown as its label
 * above a nested RecyclerView that lists that day's files through handleMessage$1$convert$1.
 * FindAudioActivity creates it for message 1 over its audioGroups list.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.yinleme.ysds.R;
import com.example.yinleme.zhuanzhuandashi.bean.AudioFileBean2;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class FindAudioActivity$handler$1$handleMessage$1 extends BaseQuickAdapter<AudioFileBean2, BaseViewHolder> {
    public FindAudioActivity$handler$1$handleMessage$1(final FindAudioActivity activity, List list) {
        super(R.layout.item_audio_title_list, list);
        this.activity = activity;
    }

    @Override
    public void convert(BaseViewHolder helper, AudioFileBean2 item) {
        if (helper != null) {
            helper.setText(R.id.item_audio_title_text, item != null ? item.getData() : null);
        }

        RecyclerView recyclerView = null;
        if (helper != null) {
            recyclerView = (RecyclerView) helper.getView(R.id.item_audio_title_rv);
        }

        // A new layout manager and adapter are built every time a row is bound, so a recycled row
        // view always shows the list of the group now bound to it.
        FindAudioActivity$handler$1$handleMessage$1$convert$linearLayoutManager$1 layoutManager = new FindAudioActivity$handler$1$handleMessage$1$convert$linearLayoutManager$1(activity);
        // Throws if helper is null or if the row layout has no nested RecyclerView with this id.
        Intrinsics.checkNotNull(recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        List data = item != null ? item.getList() : null;
        recyclerView.setAdapter(new FindAudioActivity$handler$1$handleMessage$1$convert$1(activity, data));
    }

    public final FindAudioActivity activity;
}
