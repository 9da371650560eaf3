package com.draralio.sdk.common.ui.listener;

import android.view.View;

/**
 * A click listener that ignores clicks coming within half a second of the last one it passed on.
 */
public abstract class OnTimeClickListener implements View.OnClickListener {
    private static final long SPACE = 500;
    private long lastClick;

    @Override
    public final void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClick >= SPACE) {
            lastClick = now;
            onTimeClick(v);
        }
    }

    public abstract void onTimeClick(View v);
}
