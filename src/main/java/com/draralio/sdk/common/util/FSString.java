package com.draralio.sdk.common.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class FSString {

    /**
     * A usable value: not null, not empty and not the text "null".
     */
    public static boolean legal(String str) {
        return !TextUtils.isEmpty(str) && !"null".equalsIgnoreCase(str.trim());
    }

    public static boolean isListEmpty(List list) {
        return list == null || list.isEmpty();
    }

    public static long str2Long(String str) {
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Bytes as B, K, M or G with one decimal, e.g. 1536 gives "1.5K".
     */
    public static String getFileSize(long size) {
        String[] units = {"B", "K", "M", "G"};
        double value = size;
        int i = 0;
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        return i == 0 ? size + units[0] : String.format(Locale.US, "%.1f%s", value, units[i]);
    }

    public static Map<String, String> sortMapByKey(Map<String, String> map) {
        return map == null ? null : new TreeMap<>(map);
    }

    /**
     * k=v pairs joined by '&' in the map's order; pairs without a value are left out, as requests
     * leave them out.
     */
    public static String Map2String(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry.getValue() == null) continue;
                if (sb.length() > 0) sb.append('&');
                sb.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return sb.toString();
    }

    /**
     * Seconds as mm:ss, or h:mm:ss from an hour on.
     */
    public static String formatDuration(int seconds) {
        int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * A MAC address in upper case with ':' separators; anything else is returned as given.
     */
    public static String getFormatedMac(String mac) {
        if (mac == null) return "";
        String hex = mac.replaceAll("[^0-9A-Fa-f]", "");
        if (hex.length() != 12) return mac;
        return hex.replaceAll("(..)(?!$)", "$1:").toUpperCase(Locale.US);
    }

    public static String getHost(String url) {
        if (!legal(url)) return "";
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host;
    }
}
