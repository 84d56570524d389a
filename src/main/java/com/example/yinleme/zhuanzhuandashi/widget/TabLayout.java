/*
 * Shows tabs as equal-weight TextViews in one horizontal LinearLayout inside a scroll view, with
 * selected as the only selection state. selectTab is the single path for changes: it recolours the
 * old and new tab, centres the new one, moves a linked ViewPager, notifies listeners and
 * invalidates so onDraw paints a 2 dp underline under the selected tab. setupWithViewPager builds
 * tabs from page titles and links both ways, and each direction checks the current position first
 * so the two updates do not loop.
 */
package com.example.yinleme.zhuanzhuandashi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling strip of text tabs with an underline under the selected one. Callers use two name sets: the readable
 * one (newTab, Tab.setText, addTab, setupWithViewPager) and a short one (A = newTab, f = the tab, f.n = setText,
 * f.e = getText, h = addTab, c = the selection listener with a = selected, b = reselected, c = unselected).
 */
public class TabLayout extends HorizontalScrollView {

    private static final int SELECTED_COLOR = Color.parseColor("#FF305C");
    private static final int NORMAL_COLOR = Color.parseColor("#333333");

    private final LinearLayout strip;
    private final List<f> tabs = new ArrayList<>();
    private final List<c> listeners = new ArrayList<>();
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private f selected;
    private ViewPager viewPager;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the strip to this view's width so the weighted tabs share it;
        // drawing must be enabled or onDraw, and with it the underline, is skipped.
        setFillViewport(true);
        setWillNotDraw(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(SELECTED_COLOR);
    }

    public f newTab() {
        return new f(this);
    }

    public f A() {
        return newTab();
    }

    public void addTab(f tab) {
        tabs.add(tab);
        tab.position = tabs.size() - 1;
        // Zero width with weight 1 gives every tab an equal share of the strip.
        strip.addView(tab.view, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        // The first tab added is selected at once, so listeners get a for it.
        if (selected == null) {
            selectTab(tab);
        } else {
            tab.refresh();
        }
    }

    public void h(f tab) {
        addTab(tab);
    }

    public void removeAllTabs() {
        tabs.clear();
        strip.removeAllViews();
        // Selection is dropped without any callback, so the next addTab selects its tab anew.
        selected = null;
    }

    public f getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public int getSelectedTabPosition() {
        return selected == null ? -1 : selected.position;
    }

    public void addOnTabSelectedListener(c listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void selectTab(f tab) {
        f previous = selected;
        // Selecting the current tab again only reports b, with no recolour, scroll or pager
        // change.
        if (previous == tab) {
            // Listeners are iterated over a copy so a callback may add listeners without breaking
            // the loop.
            for (c l : new ArrayList<>(listeners)) {
                l.b(tab);
            }
            return;
        }
        // selected changes before the refreshes, so the previous tab reads as unselected and takes
        // the normal colour.
        selected = tab;
        if (previous != null) {
            previous.refresh();
            for (c l : new ArrayList<>(listeners)) {
                l.c(previous);
            }
        }
        if (tab != null) {
            tab.refresh();
            // Centres the tab: with a width of 1080, tab left 900 and tab width 200, the target is
            // 900 - 440 = 460.
            smoothScrollTo(tab.view.getLeft() - (getWidth() - tab.view.getWidth()) / 2, 0);
            if (viewPager != null && viewPager.getCurrentItem() != tab.position) {
                viewPager.setCurrentItem(tab.position);
            }
            for (c l : new ArrayList<>(listeners)) {
                l.a(tab);
            }
        }
        invalidate();
    }

    /** Fills the tabs from the pager's page titles and keeps tab and page selection in step both ways. */
    public void setupWithViewPager(ViewPager pager) {
        viewPager = pager;
        removeAllTabs();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) {
            return;
        }
        // Read before the loop, because adding the first tab selects it and sets the pager to page
        // 0, so the saved page is restored afterwards; if it is out of range, getTabAt gives null
        // and no tab stays selected.
        int current = pager.getCurrentItem();
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(newTab().setText(adapter.getPageTitle(i)));
        }
        selectTab(getTabAt(current));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The viewPager check makes listeners left on a pager from an earlier setup do
                // nothing.
                if (viewPager == pager && getSelectedTabPosition() != position) {
                    selectTab(getTabAt(position));
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skipped until the tab has been laid out with a width.
        if (selected != null && selected.view.getWidth() > 0) {
            float h = 2 * getResources().getDisplayMetrics().density;
            canvas.drawRect(selected.view.getLeft(), getHeight() - h, selected.view.getRight(), getHeight(), indicatorPaint);
        }
    }

    /** One tab. */
    public static class f {
        private final TabLayout parent;
        final TextView view;
        /**
         * Stays -1 until addTab sets the tab's index in the list.
         */
        int position = -1;
        private CharSequence text;

        f(TabLayout parent) {
            this.parent = parent;
            view = new TextView(parent.getContext());
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
            view.setPadding(padding, 0, padding, 0);
            // A click on the already selected tab takes the reselect path in selectTab.
            view.setOnClickListener(v -> parent.selectTab(this));
        }

        public f setText(CharSequence text) {
            this.text = text;
            view.setText(text);
            return this;
        }

        public f n(CharSequence text) {
            return setText(text);
        }

        public CharSequence getText() {
            return text;
        }

        public CharSequence e() {
            return getText();
        }

        public boolean isSelected() {
            return parent.selected == this;
        }

        void refresh() {
            view.setTextColor(isSelected() ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    /** Selection listener: a = selected, b = selected again, c = unselected. */
    public abstract static class c {
        /**
         * Empty defaults, so a listener overrides only the events it needs.
         */
        public void a(f tab) {
        }

        public void b(f tab) {
        }

        public void c(f tab) {
        }
    }
}
