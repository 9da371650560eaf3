package com.alibaba.security.rp.track;

import android.util.Log;

import com.alibaba.security.rp.utils.CommonUtils;

import java.util.HashMap;

/**
 * Logs the liveness component's track records and traces.
 */
public class EventTracker {
    public static void record(HashMap<String, Object> record) {
        Log.i("RPSDKLOG", "record " + CommonUtils.toJsonString(record));
    }

    public static void trace(int level, String tag, String event, HashMap<String, Object> properties) {
        Log.i("RPSDKLOG", "trace " + level + " " + tag + " " + event + " " + CommonUtils.toJsonString(properties));
    }
}
