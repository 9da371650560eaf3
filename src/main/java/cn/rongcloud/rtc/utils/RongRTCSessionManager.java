package cn.rongcloud.rtc.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values the SDK keeps across launches (client id, server config), in SharedPreferences.
 */
public class RongRTCSessionManager {
    private static final String PREFERENCE = "RongRTCSession";
    private static final RongRTCSessionManager sInstance = new RongRTCSessionManager();
    private SharedPreferences preferences;

    public static RongRTCSessionManager getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences == null ? null : preferences.getString(key, null);
    }

    public void put(String key, String value) {
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
    }
}
