package com.mob.secverify.utils;

import android.text.TextUtils;

import com.mob.secverify.exception.VerifyException;

public class VerifyHelper {
    /**
     * Both of the SDK's hosts go to the server that the api_server setting names, when it is set.
     */
    public static String resolveUrl(String url) {
        String server = CacheStore.getServer();
        return TextUtils.isEmpty(server) ? url : server;
    }

    public static String toLogMessage(VerifyException e) {
        return VerifyUtils.formatError(e);
    }

    public static String getErrorCode(VerifyException e) {
        return VerifyUtils.getErrorCode(e);
    }

    public static String getErrorMessage(VerifyException e) {
        return VerifyUtils.getErrorMessage(e);
    }
}
