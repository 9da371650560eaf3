/*
 * Detects the soft keyboard by comparing the visible window frame with the height of the
 * Activity's content view on every global layout pass. The layout registers its listener while
 * attached to a window and removes it on detach. When the difference in height changes, it stores
 * the new height and the active flag. It then tells the KeyboardLayoutListener, counting the
 * keyboard as active when the difference exceeds a tenth of the total height.
 */
package com.draralio.sdk.uibase.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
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
     * The -1 starting value normally differs from the first measured difference, so the first
     * layout pass reports a state.
     */
    private int mKeyboardHeight = -1;

    private KeyboardLayoutListener mListener;
    private Context mContext;
    /**
     * A single final instance, so the object that onDetachedFromWindow removes is the same one
     * onAttachedToWindow added.
     */
    private final KeyboardOnGlobalChangeListener mGlobalLayoutListener = new KeyboardOnGlobalChangeListener();

    public KeyboardLayout(Context context) {
        this(context, null);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, so layout callbacks stop once the view leaves the
        // window.
        getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        super.onDetachedFromWindow();
    }

    /**
     * Unwraps nested ContextWrappers until it reaches an Activity. It returns null for any other
     * context, such as an application context.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Replaces any earlier listener, and null stops the callbacks. The current state is not
     * replayed to a new listener; it hears only the next change.
     */
    public void setKeyboardListener(KeyboardLayoutListener listener) {
        this.mListener = listener;
    }

    public boolean isKeyboardActive() {
        return mIsKeyboardActive;
    }

    private class KeyboardOnGlobalChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Reused on each pass to avoid allocating a Rect per layout.
         */
        Rect mRect = new Rect();

        @Override
        public void onGlobalLayout() {
            // Fills mRect with the part of the window not covered by system decorations such as
            // the soft keyboard.
            KeyboardLayout.this.getWindowVisibleDisplayFrame(mRect);
            // Any exception in this block is swallowed, so a failure leaves the previous state
            // unchanged and fires no callback.
            try {
                // The content view comes from the Activity behind the context; without one, this
                // view's own height is used.
                Activity activity = findActivity(KeyboardLayout.this.mContext);
                View content = null == activity ? null
                        : activity.getWindow().getDecorView().findViewById(android.R.id.content);
                final int totalHeight = null == content ?
                        KeyboardLayout.this.getHeight() : content.getMeasuredHeight();
                // For example, with a total of 1920 and a visible frame from 0 to 1000, the
                // difference is 920, which is above 1920 / 10 = 192, so the keyboard counts as
                // active. A small gap such as 72 stays inactive.
                int keyboardHeight = totalHeight - (mRect.bottom - mRect.top);
                // The check is on the height rather than the state. The listener can therefore be
                // called again with the same isActive value but a different height.
                if (mKeyboardHeight != keyboardHeight) {
                    mKeyboardHeight = keyboardHeight;
                    // The absolute value means a negative difference also counts as active once it
                    // is large enough.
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

    /**
     * Called from the global layout pass, so it runs on the UI thread.
     */
    public interface KeyboardLayoutListener {
        void onKeyboardStateChanged(boolean isActive, int keyboardHeight);
    }
}
