package com.alibaba.security.rp.utils;

import android.util.Base64;

public class CodecUtils {
    /**
     * Base64 text to bytes; null when the text is not Base64.
     */
    public static byte[] decode(String base64) {
        try {
            return Base64.decode(base64, Base64.DEFAULT);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
