// Stand-in for the platform SDK's (MobSDK) log collector: it keeps the SDKs registered with it.
package com.mob.commons.logcollector;

import java.util.HashMap;

public class DefaultLogsCollector {
    private static final DefaultLogsCollector instance = new DefaultLogsCollector();
    private final HashMap<String, Integer> sdks = new HashMap<>();

    public static DefaultLogsCollector get() {
        return instance;
    }

    public synchronized void addSDK(String tag, int versionCode) {
        sdks.put(tag, versionCode);
    }
}
