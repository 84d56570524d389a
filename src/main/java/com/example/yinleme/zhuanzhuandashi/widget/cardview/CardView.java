/*
 * Clips its children to a rounded rectangle of 6 dp radius and sets an elevation of a third of
 * that, 2 dp; at density 3 that is 18 px and 6 px.
 */
package com.example.yinleme.zhuanzhuandashi.widget.cardview;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

/**
 * Card root of the compress-menu rows: a FrameLayout clipped to rounded corners (6 dp) with a small elevation.
 */
public class CardView extends FrameLayout {

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float radius = 6 * context.getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is built from the view's current size whenever the provider is
                // asked.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
        setElevation(radius / 3);
    }
}
