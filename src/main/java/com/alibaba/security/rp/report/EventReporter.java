package com.alibaba.security.rp.report;

import android.util.Log;

import com.alibaba.security.rp.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps and logs the verification's events, with the client info of the session.
 */
public class EventReporter {
    private static final List<String> EVENTS = new ArrayList<>();
    private static String clientInfo;

    public static void setClientInfo(String info) {
        clientInfo = info;
    }

    public static synchronized void report(int level, String tag, String event, Map<String, Object> kvs) {
        String line = level + " " + tag + " " + event + " " + JsonUtils.toJsonString(kvs);
        EVENTS.add(line);
        Log.i("RPSDKLOG", line + (clientInfo == null ? "" : " client=" + clientInfo));
    }

    public static synchronized List<String> getEvents() {
        return new ArrayList<>(EVENTS);
    }
}
