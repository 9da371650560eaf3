/*
 * Hashes a byte array with MD5 and returns the 16-byte digest as Base64, or null when the input is
 * null or hashing throws.
 */
package com.alibaba.security.biometrics.face.auth.util;

import android.util.Base64;

import java.security.MessageDigest;

public class Md5Encoder {

    public static String md5Base64(byte[] input) {
        String base64 = null;
        if (input != null) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(input);
                byte[] byteMD5 = md.digest();
                // Flag 0 is Base64.DEFAULT, so the string ends with a line terminator.
                base64 = Base64.encodeToString(byteMD5, 0);
            } catch (Throwable e) {
                e.printStackTrace();
                base64 = null;
            }
        }
        return base64;
    }

}
