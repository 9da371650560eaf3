/*
 * Static wrappers over android.util.Log that tag every message "MobComLog" and return Log's
 * result, with one pair per level: one overload without a throwable and one with.
 */
package com.mob.delegate.util;

import android.util.Log;

public class MobComLog {

    /**
     * Shared by all eight methods, so filtering logcat on this tag shows every bridge log line.
     */
    private static final String TAG = "MobComLog";

    public static int d(String message) {
        return Log.d(TAG, message);
    }

    public static int d(String message, Throwable throwable) {
        return Log.d(TAG, message, throwable);
    }

    public static int i(String message) {
        return Log.i(TAG, message);
    }

    public static int i(String message, Throwable throwable) {
        return Log.i(TAG, message, throwable);
    }

    public static int w(String message) {
        return Log.w(TAG, message);
    }

    public static int w(String message, Throwable throwable) {
        return Log.w(TAG, message, throwable);
    }

    public static int e(String message) {
        return Log.e(TAG, message);
    }

    public static int e(String message, Throwable throwable) {
        return Log.e(TAG, message, throwable);
    }
}
