/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 lowercase hex characters, returning null for null
 * or whitespace-only input or if hashing throws.
 */
package com.alibaba.security.biometrics.face.auth.util;

import java.security.MessageDigest;

/**
 * MD5相关的工具类
 */
public class Md5Util {

    public static String md5(String key) {
        String cacheKey = null;
        try {
            if (CodecUtil.isEmpty(key)) {
                return null;
            }
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes("UTF-8"));
            byte[] md5 = mDigest.digest();

            StringBuilder sb = new StringBuilder();
            // An MD5 digest is 16 bytes. Formatting a Byte with %02x treats it as unsigned, so -1
            // prints "ff".
            for (int i = 0; i < 16; i++) {
                sb.append(String.format("%02x", (Byte) md5[i]));
            }
            cacheKey = sb.toString();
        } catch (Exception e) {
        }
        return cacheKey;
    }
}
