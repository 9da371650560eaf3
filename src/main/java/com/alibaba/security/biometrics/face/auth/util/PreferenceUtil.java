/*
 * Reads integers from the app's default SharedPreferences under keys built by buildKey, which
 * hex-encodes the prefix followed by the key.
 */
package com.alibaba.security.biometrics.face.auth.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtil {
    public static String keyPrefix = "FaceLivenessSDK";

    public static int getPrefInt(Context context, String key, int defValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Values must have been stored under the same buildKey form to be found.
        return sharedPreferences.getInt(buildKey(key), defValue);
    }

    /**
     * Builds the preference key as hex of the prefix followed by hex of the key.
     */
    public static String buildKey(String key) {
        if (key != null) {
            try {
                // Uses the platform default charset, e.g. key "a" contributes "61" after the
                // prefix's hex.
                return CodecUtil.toHexString(keyPrefix.getBytes())
                        + CodecUtil.toHexString(key.getBytes());
            } catch (Throwable t) {
                t.printStackTrace();
                return keyPrefix + key;
            }
        }
        // A null key maps to the empty string.
        return CodecUtil.EMPTY;
    }

}
