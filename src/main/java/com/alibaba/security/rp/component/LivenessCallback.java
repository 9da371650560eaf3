package com.alibaba.security.rp.component;

import org.json.JSONObject;

/**
 * Final outcome hooks; errorCode 3204 risk results arrive through onSuccess.
 */
public interface LivenessCallback {

    void onSuccess(JSONObject result);

    void onFailure(JSONObject result);

    void onCancel(JSONObject result);

    /**
     * The user left the check; by default that is a cancel.
     */
    default void onInterrupt(JSONObject result) {
        onCancel(result);
    }

    default void onNetworkError(JSONObject result) {
        onFailure(result);
    }

}
