package cn.rongcloud.rtc.config;

import cn.rongcloud.rtc.utils.RongRTCSessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings that the IM server hands out (getRTCConfig), as one JSON object. Empty until a config
 * has been received; the last one received is kept by the session manager.
 */
public class RongServerConfig {
    private static final String KEY = "RongRTC_server_config";
    protected JSONObject values = new JSONObject();
    protected boolean configured;

    String getString(String key, String fallback) {
        return values.optString(key, fallback);
    }

    int getInt(String key, int fallback) {
        return values.optInt(key, fallback);
    }

    double getDouble(String key, double fallback) {
        return values.optDouble(key, fallback);
    }

    boolean getBoolean(String key, boolean fallback) {
        return values.optBoolean(key, fallback);
    }

    boolean isConfigured() {
        return configured;
    }

    @Override
    public String toString() {
        return values.toString();
    }

    public static class RongServerConfigAdapter extends RongServerConfig {
        private final RongRTCSessionManager sessionManager;

        RongServerConfigAdapter(RongRTCSessionManager sessionManager) {
            this.sessionManager = sessionManager;
            String saved = sessionManager.getString(KEY);
            if (saved != null && !saved.isEmpty()) {
                valueFromJson(saved);
            }
        }

        /** Takes a config JSON object; anything that is not one leaves the config as it was. */
        public void valueFromJson(String json) {
            try {
                values = new JSONObject(json);
                configured = true;
                sessionManager.put(KEY, json);
            } catch (JSONException e) {
                // not a config object
            }
        }
    }
}
