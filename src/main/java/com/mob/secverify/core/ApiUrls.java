package com.mob.secverify.core;

import android.text.TextUtils;

import com.mob.secverify.utils.VerifyHelper;

/**
 * Save and return API urls applied in SDK.
 */
public class ApiUrls {


    /**
     * return API urls through type code.
     *
     * @param type 1 for the API host, any other value for the identify host
     */
    public static String getBaseUrl(int type) {
        if (type == 1) {
            return VerifyHelper.resolveUrl(appendSlash("https://api.verify.example"));
        } else {
            return VerifyHelper.resolveUrl(appendSlash("https://identify.verify.example"));
        }
    }

    private static String appendSlash(String url) {
        if (!TextUtils.isEmpty(url) && !url.endsWith("/")) {
            url = url + "/";
        }
        return url;

    }


}
