/*
 * Assembles the client's app and device information into one JSON payload for a verification token
 * and hands it to a LivenessCallback before returning. The token is read from a JSON string. A
 * version tag from LivenessJni is added to appInfo, and wuaToken and umidToken from OkHttpManager
 * are added to deviceInfo. The whole client-info map then becomes the result field of the success
 * object.
 */
package com.alibaba.security.rp.component.scanface.device;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.security.facelivenessjni.LivenessJni;
import com.alibaba.security.rp.component.LivenessCallback;
import com.alibaba.security.rp.utils.ByteConverter;
import com.alibaba.security.rp.utils.ClientInfoManager;
import com.alibaba.security.rp.utils.JsonUtils;
import com.alibaba.security.rp.utils.OkHttpManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoReporter {

    private static final String SERVICE_NAME = "GetDeviceInfoService";
    private static final String NO_INFO_VALUE = "NO_INFO";

    private static boolean enabled = true;
    private static boolean running = false;


    /**
     * Always returns true; success or failure shows only in which callback method buildDeviceInfo
     * invokes.
     */
    public static boolean fetchDeviceInfo(final String verifyTokenParams, final LivenessCallback callback) {
        buildDeviceInfo(verifyTokenParams, callback);
        return true;
    }

    private static void buildDeviceInfo(final String verifyTokenParams, final LivenessCallback callback) {
        running = true;

        final JSONObject error = new JSONObject();
        JSONObject verifyParams = null;
        // A string that is not valid JSON leaves verifyParams null and ends in onFailure with
        // errorMsg NO_INFO.
        try {
            verifyParams = new JSONObject(verifyTokenParams);
        } catch (JSONException je) {
            Log.i("RPSDKLOG", je.getMessage());
        }

        if (verifyParams == null) {
            try {
                error.put("errorMsg", "NO_INFO");
            } catch (JSONException je) {
                Log.e("RPSDKLOG", je.getMessage());
            }
            callback.onFailure(error);
            return;
        }

        // A missing verifyToken becomes an empty string, which is still passed to getVersionTag.
        String verifyToken = verifyParams.optString("verifyToken", "");
        Map<String, Object> params = ClientInfoManager.getInstance().getClientInfo();

        // Each nested map is replaced in params by its JSON form, so the final conversion of
        // params sees JSONObjects for appInfo and deviceInfo.
        Map<String, Object> appInfo = (Map<String, Object>) params.get("appInfo");
        if (appInfo == null) {
            appInfo = new HashMap<>();
        }
        byte[] versionTag = LivenessJni.getVersionTag(verifyToken);
        // The native tag is raw bytes, so it is encoded with ByteConverter before being stored in
        // the map.
        appInfo.put("versionTag", ByteConverter.encode(versionTag));
        params.put("appInfo", JsonUtils.toJsonObject(appInfo));

        Map<String, Object> deviceInfo = (Map<String, Object>) params.get("deviceInfo");
        if (deviceInfo == null) {
            deviceInfo = new HashMap<>();
        }
        Map token = OkHttpManager.getSecTokenMapSync();
        deviceInfo.put("wuaToken", token.get("wuaToken"));
        deviceInfo.put("umidToken", token.get("umidToken"));
        params.put("deviceInfo", JsonUtils.toJsonObject(deviceInfo));

        final JSONObject deviceInfoJson = JsonUtils.toJsonObject(params);

        // Failure is reported when the whole map cannot be converted to JSON.
        if (deviceInfoJson == null || TextUtils.isEmpty(deviceInfoJson.toString())) {
            try {
                error.put("errorMsg", NO_INFO_VALUE);
            } catch (JSONException je) {
                Log.e("RPSDKLOG", je.getMessage());
            }
            callback.onFailure(error);
            return;
        }

        try {
            // The object named error doubles as the success envelope: onSuccess receives
            // {"result": deviceInfoJson}, which RPVerifyManager reads back with
            // optJSONObject("result").
            error.put("result", deviceInfoJson);
        } catch (JSONException je) {
            Log.e("RPSDKLOG", je.getMessage());
        }
        callback.onSuccess(error);
    }
}
