/*
 * Computes a request signature. The map is sorted by key and joined into one string by FSString,
 * the salt pair is appended, and the MD5 of that text is returned.
 */
package com.draralio.sdk.entity.comment;

import com.draralio.sdk.common.util.FSString;
import com.draralio.sdk.common.util.MD5Util;

import java.util.Map;

public class SignUtil {

    public static final String SALT_KEY = "salt";
    public static final String SALT = "YOUR_SIGN_SALT";

    private static final String TAG = SignUtil.class.getSimpleName();

    /**
     * Sorting first means the same pairs give the same sign whatever order the input map holds
     * them in.
     */
    public static String getSign(Map<String, String> map){
        Map<String, String> sortMap = FSString.sortMapByKey(map);
        String src = FSString.Map2String(sortMap);
        src += "&" + SALT_KEY + "=" + SALT;
        String md5 = MD5Util.getMD5(src);
        return md5;
    }

}
