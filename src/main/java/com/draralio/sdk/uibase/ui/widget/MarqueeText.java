/*
 * A single-line TextView that scrolls its text as a marquee without needing real focus. It always
 * reports itself focused and reselects itself on focus changes, since selection is what keeps the
 * marquee running. setText repeats each text five times so the scrolling line shows several
 * copies.
 */
package com.draralio.sdk.uibase.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeText extends AppCompatTextView {
    public MarqueeText(Context context) {
        super(context);
        initView(context);
    }

    public MarqueeText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MarqueeText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A repeat count of Integer.MAX_VALUE keeps the scroll going for as long as the view is
        // shown.
        setMarqueeRepeatLimit(Integer.MAX_VALUE);
    }

    /**
     * 一定要重写isFocused()方法，让TextView调用setSelected（true）方法
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setSelected(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        setSelected(true);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Null is passed through unchanged. Otherwise "Hi" becomes "Hi" followed by six spaces,
        // five times over, so getText returns the repeated string rather than the input.
        if (text == null) {
            super.setText(null, type);
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            sb.append(text);
            sb.append("      ");
        }

        super.setText(sb.toString(), type);
    }
}
