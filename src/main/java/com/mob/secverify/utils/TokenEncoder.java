package com.mob.secverify.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class TokenEncoder {
    public static String encode(String duid) {
        return Base64.encodeToString(duid.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
