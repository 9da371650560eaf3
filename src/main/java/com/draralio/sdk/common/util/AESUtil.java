package com.draralio.sdk.common.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with a 16-byte key, for the server's encrypted answers: their text is
 * the Base64 of the cipher bytes.
 */
public class AESUtil {

    private final SecretKeySpec key;

    public AESUtil(String key) {
        this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
    }

    /**
     * Takes the Base64 text's bytes and returns the plain bytes, or none when they don't decrypt.
     */
    public byte[] decrypt(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
        } catch (Exception e) {
            FSLogcat.e("AESUtil", "decrypt failed: " + e.getMessage());
            return new byte[0];
        }
    }
}
