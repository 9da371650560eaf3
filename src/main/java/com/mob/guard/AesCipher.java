/*
 * Encrypts a string with AES and returns the ciphertext as single-line Base64. The key is taken
 * from another string's UTF-8 bytes. getCipher resolves the Cipher, first through the provider
 * object registered as "BC" and then by provider name. Failures are logged through GuardLogger and
 * give a null result instead of propagating.
 */
package com.mob.guard;

import android.text.TextUtils;
import android.util.Base64;

import java.security.Provider;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    public static String encrypt(String key, String seeds) throws Throwable {
        // Either argument being null returns null without logging anything.
        if (key == null || seeds == null) {
            return null;
        }
        try {
            String algorithm = "AES" + "/EC" + "B/PKCS7P" + "adding";
            String libName = "BC";
            // Key bytes are truncated or zero-padded to 16 bytes
            byte[] data1 = key.getBytes("UTF-8");
            byte[] keyData = new byte[16];
            // For example, a 20-byte UTF-8 key keeps only its first 16 bytes, while a 5-byte key
            // fills 5 and leaves the other 11 at zero.
            System.arraycopy(data1, 0, keyData, 0, Math.min(data1.length, 16));
            byte[] value = seeds.getBytes("UTF-8");
            SecretKeySpec s = new SecretKeySpec(keyData, "AES");
            Cipher c = getCipher(algorithm, libName);
            c.init(Cipher.ENCRYPT_MODE, s);
            // The buffer is sized by getOutputSize for the whole input plus padding; update writes
            // len bytes and doFinal appends the rest at that offset.
            byte[] data = new byte[c.getOutputSize(value.length)];
            int len = c.update(value, 0, value.length, data, 0);
            c.doFinal(data, len);
            // NO_WRAP keeps the Base64 text free of line breaks.
            return new String(Base64.encode(data, Base64.NO_WRAP), "UTF-8");
        } catch (Throwable e) {
            GuardLogger.getInstance().d(e);
        }
        return null;
    }

    private static Cipher getCipher(String algorithm, String libName) throws Throwable {
        Cipher c = null;
        try {
            if (!TextUtils.isEmpty(libName)) {
                // Failures with the registered provider fall back to lookup by provider name
                try {
                    Provider p = Security.getProvider(libName);
                    if (p != null) {
                        c = Cipher.getInstance(algorithm, p);
                    }
                } catch (Throwable e) {
                    c = null;
                }
            }
            if (c == null) {
                c = Cipher.getInstance(algorithm, libName);
            }
        } catch (Throwable e) {
            GuardLogger.getInstance().d(e);
            c = null;
        }
        return c;
    }
}
