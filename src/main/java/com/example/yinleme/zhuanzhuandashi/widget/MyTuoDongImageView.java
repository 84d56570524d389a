package com.example.yinleme.zhuanzhuandashi.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.example.yinleme.ysds.R;
import com.example.yinleme.zhuanzhuandashi.manager.SubtitlesImageView;

/**
 * An image sticker laid over the image preview: holds one SubtitlesImageView (layout_tuodong_image_view), which the
 * user drags, turns and scales. SubtitlesImageView reports no drag events, so onDrag is not called.
 */
public class MyTuoDongImageView extends FrameLayout {

    private SubtitlesImageView subtitlesView;

    public MyTuoDongImageView(Context context) {
        this(context, null);
    }

    public MyTuoDongImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showImage(Bitmap bitmap, SubtitlesImageView.OnActionListener onDelete,
                          SubtitlesImageView.onDraggingListener onDrag, RelativeLayout bounds) {
        if (subtitlesView == null) {
            subtitlesView = (SubtitlesImageView) LayoutInflater.from(getContext())
                    .inflate(R.layout.layout_tuodong_image_view, this, false);
            addView(subtitlesView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            subtitlesView.bindViews();
        }
        subtitlesView.setOnCloseListener(onDelete);
        subtitlesView.showWithBounds(bitmap, bounds);
    }

    /** Hides the frame border and the handles, leaving the bare image (before a screenshot). */
    public void hideControls() {
        if (subtitlesView != null && subtitlesView.deleteView != null) {
            subtitlesView.frameView.setBackground(null);
            subtitlesView.deleteView.setVisibility(View.INVISIBLE);
            subtitlesView.rotateView.setVisibility(View.INVISIBLE);
        }
    }
}
