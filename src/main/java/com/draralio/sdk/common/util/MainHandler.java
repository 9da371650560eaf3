/*
 * Lazily creates one Handler on the main Looper through double-checked locking on a volatile
 * field, so every thread gets the same instance.
 */
package com.draralio.sdk.common.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Des：获取主线程Handler
 */
public class MainHandler {
    private static volatile Handler handler;

    public static Handler getInstance() {
        if (handler == null) {
            synchronized (MainHandler.class) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return handler;
    }
}
