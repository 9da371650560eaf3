package com.alibaba.security.rp.report;

import android.util.Log;

import com.alibaba.security.rp.utils.JsonUtils;

import java.util.Map;

/**
 * Logs the verification's events with the client info of the session.
 */
public class EventReporter {
    private static String clientInfo;

    public static void setClientInfo(String info) {
        clientInfo = info;
    }

    public static void report(int level, String tag, String event, Map<String, Object> kvs) {
        Log.i("RPSDKLOG", level + " " + tag + " " + event + " " + JsonUtils.toJsonString(kvs)
                + (clientInfo == null ? "" : " client=" + clientInfo));
    }
}
