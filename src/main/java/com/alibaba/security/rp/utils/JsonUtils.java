package com.alibaba.security.rp.utils;

import org.json.JSONObject;

import java.util.Map;

public class JsonUtils {
    public static JSONObject toJsonObject(Map map) {
        return map == null ? null : new JSONObject(map);
    }

    public static String toJsonString(Map map) {
        return map == null ? null : new JSONObject(map).toString();
    }
}
