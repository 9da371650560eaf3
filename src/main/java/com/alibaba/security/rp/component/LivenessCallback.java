package com.alibaba.security.rp.component;

import org.json.JSONObject;

/**
 * Final outcome hooks; errorCode 3204 risk results arrive through onSuccess.
 */
public interface LivenessCallback {

    void onSuccess(JSONObject result);

    void onFailure(JSONObject result);

    void onCancel(JSONObject result);

    void onInterrupt(JSONObject result);

}
