// Stand-in for the platform tools' (MobSDK) JSON converter, over org.json.
package com.mob.tools.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Hashon {
    public String fromHashMap(HashMap map) {
        return new JSONObject(map).toString();
    }

    public String fromObject(Object object) {
        return String.valueOf(JSONObject.wrap(object));
    }

    public HashMap fromJson(String json) {
        try {
            return (HashMap) toJava(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    private Object toJava(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
