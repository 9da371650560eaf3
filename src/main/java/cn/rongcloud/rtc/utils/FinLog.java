/*
 * Routes all SDK logging to android.util.Log under a tag prefixed with "RTCLog-", passing a
 * numeric level from each public method: e uses 1, w uses 2, i uses 3, d uses 4, and v forwards to
 * d. The static logType, R_LOG by default and changed through setLogType for every caller, decides
 * how the level is used.
 */
package cn.rongcloud.rtc.utils;

import android.support.annotation.NonNull;
import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FinLog {

    public static final int NONE = 0;
    public static final int FW_LOG = 1;
    public static final int R_LOG = 2;

    private static int logType = R_LOG;

    @Deprecated
    public static void v(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {

        log(tag, msg, 3);
    }

    public static void w(String tag, String msg) {

        log(tag, msg, 2);
    }

    public static void d(String tag, String msg) {

        log(tag, msg, 4);
    }

    public static void e(String tag, String msg) {

        log(tag, msg, 1);
    }


    // level: 0/1 error, 2 warn, 3 info, 4 debug, other verbose
    private static void log(String tag, String msg, int level) {
        tag = "RTCLog-" + tag;

        // With NONE or FW_LOG every message goes to Log.d whatever its level; NONE does not
        // silence output.
        if (logType == NONE || logType == FW_LOG) {
            Log.d(tag, msg);
        } else if (logType == R_LOG) {
            switch (level) {
                case 0:
                case 1:
                    Log.e(tag, msg);
                    break;

                case 2:
                    Log.w(tag, msg);
                    break;

                case 3:
                    Log.i(tag, msg);
                    break;

                case 4:
                    Log.d(tag, msg);
                    break;

                default:
                    Log.v(tag, msg);
                    break;
            }
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface LogType{}

    /**
     * Any int is stored; a value other than the three constants matches neither branch in log, so
     * nothing is printed.
     */
    public static void setLogType(@NonNull int type){
        logType = type;
    }
}
