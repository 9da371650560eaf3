// Stand-in for the WebRTC media engine (absent): the engine's logger, writing to android.util.Log.
package cn.rongcloud.rtc.core;

import android.util.Log;

import java.util.EnumSet;

public class Logging {
    public enum TraceLevel {
        TRACE_NONE, TRACE_DEFAULT, TRACE_ALL
    }

    public static void enableTracing(String path, EnumSet<TraceLevel> levels) {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
