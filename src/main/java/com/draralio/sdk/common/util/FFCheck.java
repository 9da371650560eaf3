package com.draralio.sdk.common.util;

import android.text.TextUtils;

public class FFCheck {
    /**
     * True when r equals the MD5 of t followed by the access token, the same string ss builds.
     */
    public static boolean check(long t, String r) {
        String result = FSDigest.md5(t + FSDevice.Client.getAccessToken());
        if (TextUtils.equals(result, r)) return true;
        return false;
    }

    public static String ss(long timestamp) {
        return FSDigest.md5(timestamp + FSDevice.Client.getAccessToken());
    }

    /**
     * The signature that check accepts for the timestamp; the same value as ss.
     */
    public static String createSignature(long timestamp) {
        return ss(timestamp);
    }
}
