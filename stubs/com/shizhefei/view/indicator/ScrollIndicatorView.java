/*
 * Stand-in for the tab indicator library com.shizhefei.view.indicator (ViewPagerIndicator), which no
 * registry serves. Only the members that ChannelFragment calls: a horizontally scrolling row of tab
 * views that follows the pager and colours the selected tab.
 */
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

public class ScrollIndicatorView extends HorizontalScrollView {
    private final LinearLayout tabs;
    private OnTransitionTextListener transitionListener;
    private IndicatorViewPager pager;
    private int current;

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        addView(tabs);
    }

    public void setOnTransitionListener(OnTransitionTextListener listener) {
        transitionListener = listener;
        updateTabs();
    }

    public void setCurrentItem(int position) {
        current = position;
        updateTabs();
        final View tab = tabs.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }
    }

    public int getCurrentItem() {
        return current;
    }

    /** Rebuilds the tab views from the adapter, reusing the old views as convertView. */
    void setTabs(IndicatorViewPager indicatorViewPager) {
        pager = indicatorViewPager;
        IndicatorViewPager.IndicatorFragmentPagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = tabs.getChildAt(i);
            View tab = adapter.getViewForTab(i, old, tabs);
            if (tab != old) {
                if (old != null) tabs.removeViewAt(i);
                tabs.addView(tab, i);
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position, true);
                }
            });
        }
        while (tabs.getChildCount() > count) tabs.removeViewAt(count);
        if (current >= count) current = 0;
        updateTabs();
    }

    private void updateTabs() {
        if (transitionListener == null) return;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            transitionListener.onTransition(tabs.getChildAt(i), i == current);
        }
    }
}
