package com.draralio.sdk.common.util;

public class MD5Util {
    public static String getMD5(String src) {
        return FSDigest.md5(src);
    }
}
