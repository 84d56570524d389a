/*
 * Wraps one SubtitlesTextView, created on the first showText call and centred in this frame, and
 * forwards text, colour, listeners and control hiding to it. Until showText has run, setTextColor,
 * setTextViewText and hideControls do nothing and getTextView returns null.
 */
package com.example.yinleme.zhuanzhuandashi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.yinleme.zhuanzhuandashi.manager.SubtitlesTextView;

/**
 * The text watermark laid over the image preview: holds one SubtitlesTextView, which the user drags, turns and scales.
 */
public class MyTuoDongView extends FrameLayout {

    private SubtitlesTextView subtitlesView;

    public MyTuoDongView(Context context) {
        this(context, null);
    }

    public MyTuoDongView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showText(String text, int color, SubtitlesTextView.OnActionListener onDelete,
                         SubtitlesTextView.onDraggingListener onDrag, RelativeLayout bounds) {
        // Only the first call builds and adds the inner view; later calls reuse it and just rebind
        // the listeners and content.
        if (subtitlesView == null) {
            subtitlesView = new SubtitlesTextView(getContext());
            addView(subtitlesView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    android.view.Gravity.CENTER));
            subtitlesView.bindViews();
        }
        subtitlesView.setOnCloseListener(onDelete);
        // The drag listener is handed to the inner view together with this frame.
        subtitlesView.setOnDraggingListener(onDrag, this);
        subtitlesView.showWithBounds(text, color, bounds);
    }

    public void setTextColor(int color) {
        TextView tv = getTextView();
        if (tv != null) {
            tv.setTextColor(color);
        }
    }

    public void setTextViewText(String text) {
        TextView tv = getTextView();
        if (tv != null) {
            tv.setText(text);
        }
    }

    public void hideControls() {
        if (subtitlesView != null) {
            subtitlesView.hideControls();
        }
    }

    public TextView getTextView() {
        return subtitlesView == null ? null : subtitlesView.textView;
    }
}
