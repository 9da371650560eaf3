/*
 * Provides a static helper that fakes a tap at a screen point by sending a synthetic press and
 * then a release to an activity.
 */
package com.draralio.sdk.common.util;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

/**
 * 和Android相关工具类
 */

public class AndroidUtil {

    /**
     * * 模拟点击
     *
     * @param activity 当前Activity
     */

    public static void simulateClick(Activity activity, float x, float y) {
        // A null activity makes the call a no-op.
        if (activity != null) {
            long downTime = SystemClock.uptimeMillis();
            final MotionEvent downEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
            // The release is stamped 100 ms after the press so the pair reads as one short tap,
            // yet both are dispatched immediately, one after the other.
            downTime += 100;
            final MotionEvent upEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_UP, x, y, 0);
            //分发按下和抬起事件
            activity.dispatchTouchEvent(downEvent);
            activity.dispatchTouchEvent(upEvent);
            // Obtained events come from a shared pool, so they are recycled once dispatch returns.
            downEvent.recycle();
            upEvent.recycle();
        }
    }
}
