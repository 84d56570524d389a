/*
 * Binds one audio file row inside a day group, showing the file name, its modification time and
 * its formatted size. Tapping the row opens AudioCompressActivity with the file path and the
 * activity's title, type and end values, then closes the list screen. The day-group adapter
 * handleMessage$1 creates one of these for each group, passing that group's file list.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.yinleme.ysds.R;
import com.example.yinleme.zhuanzhuandashi.bean.AudioFileBean;

import java.text.SimpleDateFormat;
import java.util.List;

import unnamed.DateFormatUtils;
import kotlin.jvm.internal.Intrinsics;
import unnamed.CommonUtils;

public final class FindAudioActivity$handler$1$handleMessage$1$convert$1 extends
        BaseQuickAdapter<AudioFileBean, BaseViewHolder> {
    public FindAudioActivity$handler$1$handleMessage$1$convert$1(
            final FindAudioActivity activity,
            List list) {
        super(R.layout.item_find_audio_list, list);
        this.activity = activity;
    }

    @Override
    public void convert(
            BaseViewHolder helper,
            AudioFileBean item) {
        TextView photoName = null;
        if (helper != null)
            photoName =
                    (TextView) helper.getView(R.id.item_find_audio_list_name);
        TextView photoInfo = null;
        if (helper != null)
            photoInfo = (TextView) helper.getView(R.id.item_find_audio_list_time);

        TextView pvPath = null;
        if (helper != null)
            pvPath =
                    (TextView)
                            helper.getView(R.id.item_find_audio_list_size);

        // The pattern gives the year, month and day, each followed by its Chinese unit character,
        // then hours and minutes on a 24-hour clock; a new formatter is made for every bound row.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        if (photoInfo != null) {
            // Once any row view is found, item must be non-null, because checkNotNull throws here;
            // so the unguarded getFileName call below only runs with a non-null item when the time
            // or size view exists.
            Intrinsics.checkNotNull(item);
            photoInfo.setText(
                    DateFormatUtils.millis2String(item.getModfiedTime(), format));
        }
        if (pvPath != null) {
            Intrinsics.checkNotNull(item);
            pvPath.setText(CommonUtils.formatFileSize(item.getSize()));
        }
        if (photoName != null) {
            photoName.setText(item.getFileName());
        }
        if (helper != null)
            helper.itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public final void onClick(View it) {
                            Intent intent = new Intent(activity, AudioCompressActivity.class);
                            // The listener captures item, so each row sends the path of the file
                            // bound when it was last converted.
                            intent.putExtra("path", item != null ? item.getPath() : null);
                            intent.putExtra("title", activity.getPageTitle());
                            intent.putExtra("type", activity.getType());
                            intent.putExtra("end", activity.getEnd());
                            activity.startActivity(intent);
                            // Finishing removes the list screen from the back stack, so leaving
                            // the compress screen does not return here.
                            activity.finish();
                        }
                    });
    }

    public final FindAudioActivity activity;
}
