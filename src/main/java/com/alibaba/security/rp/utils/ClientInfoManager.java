package com.alibaba.security.rp.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.alibaba.security.rp.RPSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * The app and device description sent with each verification: "appInfo" and "deviceInfo" maps.
 */
public class ClientInfoManager {
    private static ClientInfoManager instance;

    public static synchronized ClientInfoManager getInstance() {
        if (instance == null) {
            instance = new ClientInfoManager();
        }
        return instance;
    }

    /**
     * A new mutable map on each call.
     */
    public Map<String, Object> getClientInfo() {
        Map<String, Object> appInfo = new HashMap<>();
        Context context = RPSDK.getContext();
        if (context != null) {
            appInfo.put("packageName", context.getPackageName());
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appInfo.put("appVersion", info.versionName);
            } catch (Exception e) {
                appInfo.put("appVersion", "");
            }
        }
        Map<String, Object> deviceInfo = new HashMap<>();
        deviceInfo.put("deviceType", "android");
        deviceInfo.put("osVersion", Build.VERSION.RELEASE);
        deviceInfo.put("model", Build.MODEL);
        deviceInfo.put("brand", Build.BRAND);
        Map<String, Object> info = new HashMap<>();
        info.put("appInfo", appInfo);
        info.put("deviceInfo", deviceInfo);
        return info;
    }
}
