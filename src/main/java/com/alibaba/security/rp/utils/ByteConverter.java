package com.alibaba.security.rp.utils;

import com.alibaba.security.biometrics.face.auth.util.CodecUtil;

/**
 * Hex text to bytes and back.
 */
public class ByteConverter {
    public static String encode(byte[] bytes) {
        return CodecUtil.toHexString(bytes);
    }

    public static byte[] toBytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return out;
    }
}
