package com.draralio.sdk.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class FSDigest {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; null gives "".
     */
    public static String md5(String src) {
        if (src == null) return "";
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
