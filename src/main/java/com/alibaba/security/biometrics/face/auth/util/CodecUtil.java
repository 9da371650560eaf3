/*
 * Static string helpers: random 32-character lowercase alphanumeric strings, byte-to-hex and
 * hex-to-byte conversion, unwrapped Base64, and a blank-string test. toHexString and randomString
 * draw from the shared CHARS table, and hex output uses only its first 16 entries. hexToBytes
 * decodes through charToByte, whose alphabet is upper-case.
 */
package com.alibaba.security.biometrics.face.auth.util;

import android.util.Base64;

import java.util.Random;

public class CodecUtil {
    public static String EMPTY = "";

    /**
     * Thirty-six entries, digits then a to z, so indices 0 to 15 give lowercase hex digits.
     */
    private static final String CHARS[] =
            {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e",
                    "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};

    /**
     * 将16进制字符转为对应的数值
     */
    private static byte charToByte(char c) {
        // Lowercase letters are not in this alphabet, which is why hexToBytes upper-cases its
        // input first.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 生成32位随机字符串
     */
    public static String randomString() {
        StringBuffer shortBuffer = new StringBuffer();
        Random random = new Random();
        for (int i = 0; i < 32; i++) {
            shortBuffer.append(CHARS[random.nextInt(CHARS.length)]);
        }

        return shortBuffer.toString();
    }

    /**
     * 将byte转化为字符串，再对应每一个数字转化为16进制
     *
     * @return 字符串类型的16进制数
     */
    public static String toHexString(byte[] bValue) {
        if (bValue == null) {
            return null;
        }
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < bValue.length; i++) {
            int v = bValue[i];
            if (v < 0) {
                // Maps a signed byte to 0..255, e.g. -1 becomes 255, giving CHARS[15] twice, "ff".
                v = 256 + bValue[i];
            }
            hexValue.append(CHARS[v / 16]).append(CHARS[v % 16]);
        }
        return hexValue.toString();
    }

    /**
     * 判断给定字符串是否空白串。 空白串是指由空格、制表符、回车符、换行符组成的字符串 若输入字符串为null或空字符串，返回true
     */
    public static boolean isEmpty(String input) {
        return input == null || "".equals(input.trim());
    }

    /**
     * base64编码
     *
     * @param data 需要编码的字节数组
     * @return 编码后的字符串
     */
    public static String base64Encode(byte[] data) {
        String tmp = null;
        if (data != null) {
            tmp = Base64.encodeToString(data, Base64.NO_WRAP);
        }
        // Null input yields an empty string, never null.
        if (tmp == null) {
            tmp = "";
        }
        return tmp;
    }


    /**
     * 将16进制的字符串转为字节数组
     *
     * @return 对应的字节数组
     */
    public static byte[] hexToBytes(String hex) {
        if (hex != null && !hex.equals("")) {
            String upperHex = hex.toUpperCase();
            // An odd-length input drops its last character, e.g. "ABC" yields one byte.
            int length = upperHex.length() / 2;
            char[] hexChars = upperHex.toCharArray();
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                int pos = i * 2;
                // For "1F": high is 1 << 4 = 16, low is 15, so the byte is 31.
                int high = charToByte(hexChars[pos]) << 4;
                bytes[i] = (byte) (charToByte(hexChars[pos + 1]) | high);
            }
            return bytes;
        }
        return null;
    }

}
