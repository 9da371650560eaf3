package com.draralio.sdk.common.ui.widget.jelly;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.draralio.sdk.common.R;

/**
 * Pull-to-refresh around one scrolling child: pulling down at the top of the child asks for a
 * refresh, pulling up at its end for more; the refresh head shows until close().
 */
public class RefreshLayout extends FrameLayout {
    private final int touchSlop;
    private final int trigger;
    private boolean refreshEnable = true;
    private boolean loadMoreEnable = true;
    private OnRefreshListener listener;
    private JellyState state = JellyState.NORMAL;
    private View head;
    private View foot;
    private float downY;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setRefreshEnable(boolean enable) {
        refreshEnable = enable;
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Ends a refresh or load and hides its indicator.
     */
    public void close() {
        state = JellyState.NORMAL;
        if (head != null) head.setVisibility(GONE);
        if (foot != null) foot.setVisibility(GONE);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != head && child != foot) return child;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || state != JellyState.NORMAL) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            return dy > touchSlop && refreshEnable && !content.canScrollVertically(-1)
                    || dy < -touchSlop && loadMoreEnable && !content.canScrollVertically(1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) return true;
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && state == JellyState.NORMAL) {
            float dy = ev.getY() - downY;
            if (dy > trigger && refreshEnable) {
                state = JellyState.REFRESH;
                head = show(head, Gravity.TOP);
                if (listener != null) listener.onRefresh();
            } else if (dy < -trigger && loadMoreEnable) {
                state = JellyState.LOAD_MORE;
                foot = show(foot, Gravity.BOTTOM);
                if (listener != null) listener.onLoadMore();
            }
        }
        return true;
    }

    private View show(View indicator, int gravity) {
        if (indicator == null) {
            indicator = LayoutInflater.from(getContext()).inflate(R.layout.refresh_head_layout, this, false);
            addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        }
        indicator.setVisibility(VISIBLE);
        return indicator;
    }
}
