// Stand-in for the platform tools' (MobSDK) logger, over android.util.Log. A format that does not
// fit its arguments is logged as it stands.
package com.mob.tools.log;

import android.util.Log;

public class NLog {
    private final String tag;

    private NLog(String tag) {
        this.tag = tag;
    }

    public static NLog getInstance(String tag) {
        return new NLog(tag);
    }

    public void d(String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public void d(Throwable t, String format, Object... args) {
        Log.d(tag, format(format, args), t);
    }

    public void i(String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public void i(Throwable t, String format, Object... args) {
        Log.i(tag, format(format, args), t);
    }

    public void w(String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public void w(Throwable t, String format, Object... args) {
        Log.w(tag, format(format, args), t);
    }

    private static String format(String format, Object... args) {
        try {
            return String.format(format, args);
        } catch (Exception e) {
            return format;
        }
    }
}
