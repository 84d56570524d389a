// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves (2.x has another package).
// Written from the app's calls: a layout around one content view (its first child) with an optional header above and
// footer below. A pull down where the content cannot scroll up, released past the header, refreshes; a pull up where
// it cannot scroll down, released past the footer, loads more. Each stays open until finished (p() / l()).
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.DefaultRefreshInitializer;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static DefaultRefreshInitializer defaultInitializer;

    private final int touchSlop;
    private final int minPull;
    private View content;
    private ClassicsHeader header;
    private ClassicsFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private float dragRate = 0.5f;
    private boolean enableRefresh = true, enableLoadMore = true, noMoreData;
    private boolean headerMovesContent = true, footerMovesContent = true;
    private boolean refreshing, loading, dragging, pullingDown;
    private float downY, lastY;
    /** How far the content is pulled: above 0 down (header shows), below 0 up (footer shows). */
    private float offset;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        minPull = (int) (60 * context.getResources().getDisplayMetrics().density);
        if (defaultInitializer != null) defaultInitializer.initialize(context, this);
    }

    /** Runs for every refresh layout created from now on. */
    public static void setDefaultRefreshInitializer(DefaultRefreshInitializer initializer) {
        defaultInitializer = initializer;
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    public void setRefreshHeader(ClassicsHeader view) {
        if (header != null) removeView(header);
        header = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        moveTo(offset);
    }

    public void setRefreshFooter(ClassicsFooter view) {
        if (footer != null) removeView(footer);
        footer = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        moveTo(offset);
    }

    /** Sets the drag rate: how far the content moves per pixel the finger moves. */
    public void A(float rate) {
        dragRate = rate;
    }

    /** Sets "no more data": while true a pull up loads nothing and the footer says so. */
    public void a(boolean noMore) {
        noMoreData = noMore;
        moveTo(offset);
    }

    /** Enables or disables refresh (pull down). */
    public void B(boolean enable) {
        enableRefresh = enable;
    }

    /** Enables or disables load more (pull up). */
    public void C(boolean enable) {
        enableLoadMore = enable;
    }

    /** Whether the content moves down with the header (else the header slides over it). */
    public void y(boolean enable) {
        headerMovesContent = enable;
    }

    /** Whether the content moves up with the footer (else the footer slides over it). */
    public void z(boolean enable) {
        footerMovesContent = enable;
    }

    /** Sets the load-more listener. */
    public void E(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** Sets the refresh listener. */
    public void F(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /** Finishes loading more: the footer closes. */
    public void l() {
        loading = false;
        if (offset < 0) moveTo(0);
    }

    /** Finishes refreshing: the header closes. */
    public void p() {
        refreshing = false;
        if (offset > 0) moveTo(0);
    }

    private View content() {
        if (content == null || content.getParent() != this) {
            content = null;
            for (int i = 0; i < getChildCount() && content == null; i++) {
                View child = getChildAt(i);
                if (child != header && child != footer) content = child;
            }
        }
        return content;
    }

    private int headerSize() {
        return header != null && header.getMeasuredHeight() > 0 ? header.getMeasuredHeight() : minPull;
    }

    private int footerSize() {
        return footer != null && footer.getMeasuredHeight() > 0 ? footer.getMeasuredHeight() : minPull;
    }

    private void moveTo(float to) {
        offset = to;
        View c = content();
        if (c != null) {
            boolean moves = to > 0 ? headerMovesContent : footerMovesContent;
            c.setTranslationY(moves ? to : 0);
        }
        if (header != null) {
            header.setTranslationY(Math.max(0, to));
            header.setText(refreshing ? "正在刷新..." : to >= headerSize() ? "释放立即刷新" : "下拉刷新");
        }
        if (footer != null) {
            footer.setTranslationY(Math.min(0, to));
            footer.setText(noMoreData ? "没有更多数据了"
                    : loading ? "正在加载..." : -to >= footerSize() ? "释放立即加载" : "上拉加载更多");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0, height = 0;
        View c = content();
        if (c != null) {
            measureChild(c, widthMeasureSpec, heightMeasureSpec);
            width = c.getMeasuredWidth();
            height = c.getMeasuredHeight();
        }
        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int anyHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (header != null) header.measure(exactWidth, anyHeight);
        if (footer != null) footer.measure(exactWidth, anyHeight);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l, height = b - t;
        View c = content();
        if (c != null) c.layout(0, 0, c.getMeasuredWidth(), c.getMeasuredHeight());
        if (header != null) header.layout(0, -header.getMeasuredHeight(), width, 0);
        if (footer != null) footer.layout(0, height, width, height + footer.getMeasuredHeight());
    }

    private boolean startDrag(float dy) {
        if (refreshing || loading || Math.abs(dy) <= touchSlop) return false;
        View c = content();
        if (dy > 0) return enableRefresh && (c == null || !c.canScrollVertically(-1));
        return enableLoadMore && !noMoreData && (c == null || !c.canScrollVertically(1));
    }

    /** Notes where a touch starts, and when a move becomes a pull (down to refresh, up to load more). */
    private void track(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = lastY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging && startDrag(ev.getY() - downY)) {
            dragging = true;
            pullingDown = ev.getY() > downY;
            lastY = ev.getY();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float to = offset + (ev.getY() - lastY) * dragRate;
                    // a pull keeps its direction: it stops at 0 rather than turning into the other one
                    moveTo(pullingDown ? Math.max(0, to) : Math.min(0, to));
                    lastY = ev.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void release() {
        if (offset >= headerSize() && enableRefresh) {
            refreshing = true;
            moveTo(headerSize());
            if (refreshListener != null) refreshListener.onRefresh(this);
        } else if (-offset >= footerSize() && enableLoadMore && !noMoreData) {
            loading = true;
            moveTo(-footerSize());
            if (loadMoreListener != null) loadMoreListener.onLoadMore(this);
        } else {
            moveTo(0);
        }
    }
}
