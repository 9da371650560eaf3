package com.mob.secverify.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.mob.MobSDK;
import com.mob.tools.utils.Hashon;

import java.util.HashMap;

/**
 * Keeps the server config, the token, the logs not yet uploaded and the server address setting.
 */
public class CacheStore {
    private static final String KEY_SERVER = "api_server";

    private static SharedPreferences prefs() {
        return MobSDK.getContext().getSharedPreferences("secverify", Context.MODE_PRIVATE);
    }

    public static void saveConfig(HashMap config) {
        prefs().edit().putString("config", new Hashon().fromHashMap(config)).apply();
    }

    public static HashMap getConfig() {
        String config = prefs().getString("config", null);
        return config == null ? null : new Hashon().fromJson(config);
    }

    public static void saveToken(String token) {
        prefs().edit().putString("token", token).apply();
    }

    public static void saveLogList(String json) {
        prefs().edit().putString("logs", json).apply();
    }

    public static String getLogList() {
        return prefs().getString("logs", null);
    }

    /**
     * The base URL that replaces the SDK's own server addresses, when set.
     */
    public static String getServer() {
        return prefs().getString(KEY_SERVER, null);
    }
}
