// Stand-in for the platform tools' (MobSDK) device helper: it keeps this device's id (duid).
package com.mob.tools.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceHelper {
    private final Context context;

    private DeviceHelper(Context context) {
        this.context = context;
    }

    public static DeviceHelper getInstance(Context context) {
        return new DeviceHelper(context);
    }

    public synchronized String getDuid() {
        SharedPreferences prefs = context.getSharedPreferences("mob_device", Context.MODE_PRIVATE);
        String duid = prefs.getString("duid", null);
        if (duid == null) {
            duid = UUID.randomUUID().toString();
            prefs.edit().putString("duid", duid).commit();
        }
        return duid;
    }
}
