package com.draralio.sdk.uibase.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * 键盘弹出/隐藏检测
 *
 */

public class KeyboardLayout extends RelativeLayout {

    private boolean mIsKeyboardActive = false;

    /**
     * Set to -1 so the first layout pass sees a change and reports a state.
     */
    private int mKeyboardHeight = -1;

    private KeyboardLayoutListener mListener;
    private Context mContext;

    public KeyboardLayout(Context context) {
        this(context, null);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        // Checks the visible frame on every layout pass of the window.
        getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardOnGlobalChangeListener());
    }

    public void setKeyboardListener(KeyboardLayoutListener listener) {
        this.mListener = listener;
    }

    public boolean isKeyboardActive() {
        return mIsKeyboardActive;
    }

    private class KeyboardOnGlobalChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
        Rect mRect = new Rect();

        @Override
        public void onGlobalLayout() {
            KeyboardLayout.this.getWindowVisibleDisplayFrame(mRect);
            try {
                // The context must be an Activity; otherwise the cast throws and the catch below
                // skips this pass.
                ViewGroup decorView = (ViewGroup) ((Activity) KeyboardLayout.this.mContext).getWindow().getDecorView();
                View content = decorView.findViewById(android.R.id.content);
                final int totalHeight = null == content ?
                        KeyboardLayout.this.getHeight() : content.getMeasuredHeight();
                // Height hidden below the visible frame. For example, content 1920 tall with a
                // visible frame 1200 tall gives 720.
                int keyboardHeight = totalHeight - (mRect.bottom - mRect.top);
                // The listener fires only when the height changes.
                if (mKeyboardHeight != keyboardHeight) {
                    mKeyboardHeight = keyboardHeight;
                    // Counts as open only above a tenth of the content height, so small
                    // differences are not reported as a keyboard. For example, 720 > 1920 / 10 =
                    // 192.
                    mIsKeyboardActive = Math.abs(mKeyboardHeight) > totalHeight / 10;
                    if (mListener != null) {
                        mListener.onKeyboardStateChanged(mIsKeyboardActive, mKeyboardHeight);
                    }
                }
            } catch (Exception e){
            }
        }

        private int getScreenHeight() {
            WindowManager wm = (WindowManager) KeyboardLayout.this.getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            return wm.getDefaultDisplay().getHeight();
        }
    }

    public interface KeyboardLayoutListener {
        void onKeyboardStateChanged(boolean isActive, int keyboardHeight);
    }
}
