/*
 * Pairs a key string with a default value string, and declares the known keys as static instances.
 * Entries are mutable: key and default can be changed through the setters or the public fields,
 * and several static fields are neither final nor public.
 */
package com.draralio.sdk.common.util;

public class Item {

    /**
     * Package-private, so only this package reaches the work and media directory entries.
     */
    static Item PREF_WORK_DIR = new Item("yl_pref_work_dir", "");
    static Item PREF_MEDIA_DIR = new Item("yl_pref_media_dir", "");
    /**
     * These three are public but not final, so the field itself can be pointed at another Item.
     */
    public static Item PREF_ACCESS_KEY = new Item("yl_pref_access_key", "");
    public static Item PREF_WEB_STYLE = new Item("yl_pref_web_style", "0");
    public static Item PREF_ACCESS_TOKEN = new Item("yl_pref_access_token", "");
    /**
     * From here on the fields are final references, though the Item objects themselves can still
     * be changed through setters.
     */
    public static final Item PREF_AD_CONFIG = new Item("yl_ad_config", "");
    /**
     * Boolean and numeric settings keep text defaults such as "false" and "0".
     */
    public static final Item PREF_USE_MOBILE = new Item("yl_user_mobile", "false");
    public static final Item PREF_CLICK_USE_MOBILE = new Item("yl_click_user_mobile", "0");
    public static final Item PREF_URL_COMMON = new Item("yl_url_common", "");
    public static final Item PREF_URL_PLAY = new Item("yl_url_play", "");
    public static final Item PREF_URL_CORE = new Item("yl_url_core", "");
    public static final Item PREF_URL_COMMENT = new Item("yl_url_comment", "");
    public static final Item PREF_URL_REPORT = new Item("yl_url_report", "");
    public static final Item PREF_URL_AD = new Item("yl_url_ad", "");
    public static final Item PREF_URL_CONFIG = new Item("yl_url_config", "");
    public static final Item PREF_URL_STATIC = new Item("yl_url_static", "");
    public static final Item PREF_USER = new Item("yl_user", "");

    public String key;
    public String defaultValue;

    public Item(String key, String defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public String toString() {
        return "Item{" +
                "key='" + key + '\'' +
                ", defaultValue='" + defaultValue + '\'' +
                '}';
    }
}
