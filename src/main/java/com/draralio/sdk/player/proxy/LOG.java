/*
 * Static logging helpers that write to FSLogcat under one tag, wrapping the location in brackets
 * and appending a throwable's message or extra text. Most methods log only while the public DEBUG
 * flag is true.
 */
package com.draralio.sdk.player.proxy;

import com.draralio.sdk.common.util.FSLogcat;

import java.util.Date;

public class LOG {
    
    private static final String TAG = "httpproxy";

    /**
     * Public and mutable, so any caller can switch on error, info and warn output at runtime.
     */
    public static boolean DEBUG = false;

    public static void error(String location, Throwable t) {
        // A throwable with no message is appended as "null" by string concatenation.
        if (DEBUG) FSLogcat.e(TAG, "[" + location + "]" + t.getMessage());
    }

    public static void error(String location) {
        if (DEBUG) FSLogcat.e(TAG, "[" + location + "]");
    }

    public static void debug(String location) {
        // Unlike the other methods, this one does not check DEBUG, so it logs whatever the flag's
        // value.
        FSLogcat.d(TAG, "[" + location + "]");
    }

    public static void info(String location) {
        if (DEBUG) FSLogcat.i(TAG, "[" + location + "]");
    }

    public static void warn(String location) {
        if (DEBUG) FSLogcat.w(TAG, "[" + location + "]");
    }

    public static void warn(String location, Throwable t) {
        if (DEBUG) FSLogcat.w(TAG, "[" + location + "]" + t.getMessage());
    }

    public static void warn(String location, String message) {
        if (DEBUG) FSLogcat.w(TAG, "[" + location + "]" + message);
    }

    public static void warn(String location, Date lastModifiedDate, String absolutePath) {
    }

}
