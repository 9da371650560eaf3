package com.alibaba.security.rp.track;

import android.util.Log;

import com.alibaba.security.rp.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the liveness component's track records and traces, and logs them.
 */
public class EventTracker {
    private static final List<String> EVENTS = new ArrayList<>();

    public static synchronized void record(HashMap<String, Object> record) {
        add("record " + CommonUtils.toJsonString(record));
    }

    public static synchronized void trace(int level, String tag, String event, HashMap<String, Object> properties) {
        add("trace " + level + " " + tag + " " + event + " " + CommonUtils.toJsonString(properties));
    }

    private static void add(String line) {
        EVENTS.add(line);
        Log.i("RPSDKLOG", line);
    }

    public static synchronized List<String> getEvents() {
        return new ArrayList<>(EVENTS);
    }
}
