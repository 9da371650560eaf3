package com.alibaba.security.rp.utils;

import java.util.Map;

public class CommonUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * A map becomes its JSON object text; a string is taken as JSON text already.
     */
    public static String toJsonString(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Map) {
            return JsonUtils.toJsonString((Map) value);
        }
        return value.toString();
    }
}
