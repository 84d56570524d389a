// Stand-in for FlexboxLayoutManager of flexbox (com.google.android.flexbox), whose published AAR lacks the obfuscated
// setters the app calls. Lays its items out in rows, wrapping to a new row when one is full, and scrolls vertically.
// All items are laid out at once (the app's lists are short): no recycling while scrolling.
package com.google.android.flexbox;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FlexboxLayoutManager extends RecyclerView.LayoutManager {
    private int direction;
    private int justify;
    private int scrollY;
    private int contentHeight;

    public FlexboxLayoutManager(Context context) {
    }

    /** Flex direction: 0 rows from the left, 1 rows from the right. */
    public void U(int flexDirection) {
        direction = flexDirection;
        requestLayout();
    }

    /** Justify content: 0 rows start at the leading edge, 1 at the trailing edge, 2 centred. */
    public void W(int justifyContent) {
        justify = justifyContent;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int space = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop() - scrollY;
        List<View> row = new ArrayList<>();
        int rowWidth = 0, rowHeight = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int w = width(view);
            if (!row.isEmpty() && rowWidth + w > space) {
                layoutRow(row, rowWidth, top, rowHeight, space);
                top += rowHeight;
                row.clear();
                rowWidth = rowHeight = 0;
            }
            row.add(view);
            rowWidth += w;
            rowHeight = Math.max(rowHeight, height(view));
        }
        layoutRow(row, rowWidth, top, rowHeight, space);
        contentHeight = top + rowHeight + scrollY - getPaddingTop();
        int max = Math.max(0, contentHeight - verticalSpace());
        if (scrollY > max) {
            offsetChildrenVertical(scrollY - max);
            scrollY = max;
        }
    }

    private int width(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
    }

    private int height(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
    }

    private void layoutRow(List<View> row, int rowWidth, int top, int rowHeight, int space) {
        int free = Math.max(0, space - rowWidth);
        int x = justify == 1 ? free : justify == 2 ? free / 2 : 0;
        for (View view : row) {
            int w = width(view);
            int left = getPaddingLeft() + (direction == 1 ? space - x - w : x);
            layoutDecoratedWithMargins(view, left, top, left + w, top + height(view));
            x += w;
        }
    }

    private int verticalSpace() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, contentHeight - verticalSpace());
        int to = Math.max(0, Math.min(max, scrollY + dy));
        int delta = to - scrollY;
        scrollY = to;
        offsetChildrenVertical(-delta);
        return delta;
    }
}
