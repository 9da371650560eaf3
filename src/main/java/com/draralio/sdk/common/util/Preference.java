/*
 * Stores typed values and JSON-encoded lists and maps in one SharedPreferences file. Entries are
 * addressed by Item objects that give a key and a string default. Typed getters convert that
 * default to the wanted type. Lists and maps round-trip through JSON, and every value comes back
 * as a string. Each write commits synchronously.
 */
package com.draralio.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the "draralio_sdk" preferences file. init must run first: before it, puts throw a
 * NullPointerException and gets return the type's fallback rather than the item's default.
 */
public class Preference {

    private final static String SPNAME = "draralio_sdk";
    private static Preference preference;
    private static SharedPreferences sharedPreferences;
    /**
     * Application context, kept so check can open the file if sharedPreferences is still null.
     */
    private Context context;

    private Preference() {
    }

    public static Preference instance() {
        synchronized (Preference.class) {
            if (preference == null) {
                synchronized (Preference.class) {
                    preference = new Preference();
                }
            }
        }
        return preference;
    }

    public void init(Context context) {
        // Keeps the application context rather than an Activity. The file is opened by name, so
        // the passed context reaches the same file.
        this.context = context.getApplicationContext();
        sharedPreferences = context.getSharedPreferences(SPNAME, Context.MODE_MULTI_PROCESS);

    }

    /**
     * Rejects a null item or empty key before any typed get or put. getList and getMap do not call
     * this.
     */
    private void check(Item item) {
        if (item == null || TextUtils.isEmpty(item.getKey())) {
            throw new RuntimeException("item is null");
        }
        if (sharedPreferences == null && context != null) {
            sharedPreferences = context.getSharedPreferences(SPNAME, Context.MODE_MULTI_PROCESS);
        }
    }

    public void putString(Item item, String value) {
        check(item);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(item.getKey(), value);
        // commit blocks until written, and its boolean result is ignored.
        editor.commit();
    }

    /**
     * @param item
     * @return SP表不存在，默认“”
     */
    public String getString(Item item) {
        check(item);
        if (sharedPreferences == null) {
            return "";
        }
        return sharedPreferences.getString(item.getKey(), item.defaultValue);
    }

    public void putInt(Item item, int value) {
        check(item);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(item.getKey(), value);
        editor.commit();
    }

    /**
     * @param item
     * @return SP表不存在默认0
     */
    public int getInt(Item item) {
        check(item);
        if (sharedPreferences == null) {
            return 0;
        }
        // The default is parsed before the lookup, so a non-numeric default throws even when the
        // key is stored. A default of "5" with nothing stored gives 5.
        return sharedPreferences.getInt(item.getKey(), Integer.valueOf(item.defaultValue));
    }

    public void putLong(Item item, long value) {
        check(item);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(item.getKey(), value);
        editor.commit();
    }

    /**
     * @param item
     * @return SP表不存在默认0
     */
    public long getLong(Item item) {
        check(item);
        if (sharedPreferences == null) {
            return 0;
        }
        return sharedPreferences.getLong(item.getKey(), FSString.str2Long(item.defaultValue));
    }

    public void putBoolean(Item item, boolean value) {
        check(item);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(item.getKey(), value);
        editor.commit();
    }

    /**
     * @param item
     * @return SP表不存在默认false
     */
    public boolean getBoolean(Item item) {
        check(item);
        if (sharedPreferences == null) {
            return false;
        }
        // Boolean.valueOf is true only for "true", ignoring case, so any other default, null
        // included, reads as false.
        return sharedPreferences.getBoolean(item.getKey(), Boolean.valueOf(item.defaultValue));
    }

    public void putList(Item item, List<Map<String, String>> list) {
        // A null list writes nothing and keeps the stored value. Otherwise each map becomes one
        // JSON object, in list order.
        if (list != null) {
            check(item);

            JSONArray jSONArray = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                jSONArray.put(map2JObject(list.get(i)));
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(item.getKey(), jSONArray.toString());
            editor.commit();
        }
    }

    public void putMap(Item item, Map<String, String> map) {
        check(item);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(item.getKey(), map2JObject(map).toString());
        editor.commit();
    }

    /**
     * JSONObject.put with a null value removes the key, so null entries are dropped. A
     * JSONException from put skips only that entry.
     */
    private JSONObject map2JObject(Map<String, String> map) {
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        JSONObject jObject = new JSONObject();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            try {
                jObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException exception) {
            }
        }
        return jObject;
    }

    /**
     * @param item
     * @return SP表示不存在默认一个空的List
     */
    public List<Map<String, String>> getList(Item item) {
        List<Map<String, String>> list = new ArrayList<>();
        if (sharedPreferences != null) {
            // An unset key gives "", which fails to parse and returns the empty list. A parse
            // error partway keeps the entries already read.
            String result = sharedPreferences.getString(item.getKey(), "");
            try {
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    list.add(JObject2Map(array.getJSONObject(i)));
                }
            } catch (JSONException exception) {
            }
        }
        return list;
    }

    /**
     * @param item
     * @return SP表不存在默认空的HashMap
     */
    public Map<String, String> getMap(Item item) {
        Map<String, String> itemMap = new HashMap<>();
        if (sharedPreferences == null) {
            return itemMap;
        }
        try {
            String json = sharedPreferences.getString(item.getKey(), "");
            // An empty string is skipped. A malformed one is logged and returns the empty map.
            if (!TextUtils.isEmpty(json)) {
                itemMap = JObject2Map(new JSONObject(json));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return itemMap;
    }

    /**
     * Values are read with getString, so numbers and booleans come back as text: 3 becomes "3".
     */
    private Map<String, String> JObject2Map(JSONObject jObject) throws JSONException {
        if (jObject == null) {
            return null;
        }
        Map<String, String> itemMap = new HashMap<String, String>();
        JSONArray keys = jObject.names();
        if (keys != null) {
            for (int j = 0; j < keys.length(); j++) {
                String key = keys.getString(j);
                String value = jObject.getString(key);
                itemMap.put(key, value);
            }
        }
        return itemMap;
    }

    public void clearString(Item item) {
        // Stores "" rather than removing the key, so getString then returns "" instead of the
        // Item's default.
        putString(item, "");
    }

}
