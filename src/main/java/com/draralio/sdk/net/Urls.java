/*
 * Builds full request URLs for the SDK's API groups by joining a base URL with a path. Each getter
 * resolves its base in three steps: the matching public static field if FSString.legal accepts it,
 * else the string stored in Preference under that group's Item key, else a built-in default host.
 * The static fields are mutable and are read on every call, so assigning one at runtime redirects
 * all later requests for that group without touching stored preferences. needAliAuth separately
 * tests a host against a fixed list of host fragments.
 */
package com.draralio.sdk.net;

import android.text.TextUtils;

import com.draralio.sdk.common.util.FSString;
import com.draralio.sdk.common.util.Item;
import com.draralio.sdk.common.util.Preference;

import java.util.ArrayList;
import java.util.List;

public class Urls {
    public static final String ALPHA = "http://open-alpha.mediasdk.example";
    public static final String CONFIG_URL = "https://conf.mediaconf.example";
    public static final String PLAY_URL_HOST1 = "ovv.videocdn.example";
    public static final String PLAY_URL_HOST2 = "vipvv.videocdn.example";
    private static final String HTTP = "http://";
    private static final String HTTPS = "https://";

    /**
     * Last-resort bases for getBaseUrl, used only when neither the field nor the stored preference
     * is legal; the report base uses plain HTTP while the others use HTTPS.
     */
    private static final String REPORT_BASE_URL = HTTP + "data.mediasdk.example";
    private static final String PLAY_BASE_URL = HTTPS + "play.videoapi.example";
    private static final String CORE_BASE_URL = HTTPS + "cloudapis.videoapi.example";
    private static final String COMMON_BASE_URL = HTTPS + "cloudapidy.videoapi.example";
    private static final String COMMENT_BASE_URL = HTTPS + "comm.videoapi.example";
    private static final String AD_BASE_URL = HTTPS + "show.mediasdk.example";
    private static final String STATIC_BASE_URL = HTTPS + "cloudapiv2.videoapi.example";
    /**
     * Substring fragments, not full hosts; filled once by the static initializer and only read
     * afterwards by needAliAuth.
     */
    private static final List<String> authHosts = new ArrayList<>();

    static {
        authHosts.clear();
        authHosts.add("cloudapiv2");
        authHosts.add("cloudapidy");
        authHosts.add("cloudapis");
    }

    /**
     * The config host that YLInitRequest asks first for the API domains.
     */
    public static String INIT_URL = "https://conf.sdk.example";

    /**
     * 核心接口url
     */
    public static String CORE_URL;

    /**
     * 播放第三方
     */
    public static String PLAY_URL;

    /**
     * 公共接口
     */
    public static String COMMON_URL;

    /**
     * 评论接口
     */
    public static String COMMENT_URL;

    /**
     * 上报接口
     */
    public static String REPORT_URL;

    /**
     * 广告接口
     */
    public static String AD_URL;

    /**
     * 静态接口
     */
    public static String STATIC_URL;

    /**
     * The base and path are concatenated directly with no separator added, so any slash must
     * already be part of one of them.
     */
    public static String getCommonUrl(Path path) {
        String baseUrl = getBaseUrl(COMMON_URL, Urls.COMMON_BASE_URL, Item.PREF_URL_COMMON);
        return baseUrl + path.getPath();
    }

    public static String getPlayUrl(Path path) {
        String baseUrl = getBaseUrl(PLAY_URL, Urls.PLAY_BASE_URL, Item.PREF_URL_PLAY);
        return baseUrl + path.getPath();
    }

    public static String getCoreUrl(Path path) {
        String baseUrl = getBaseUrl(CORE_URL, Urls.CORE_BASE_URL, Item.PREF_URL_CORE);
        return baseUrl + path.getPath();
    }

    public static String getCommentUrl(Path path) {
        String baseUrl = getBaseUrl(COMMENT_URL, Urls.COMMENT_BASE_URL, Item.PREF_URL_COMMENT);
        return baseUrl + path.getPath();
    }

    /**
     * Takes a raw String path instead of a Path constant, unlike most getters here.
     */
    public static String getReportUrl(String path) {
        String baseUrl = getBaseUrl(REPORT_URL, Urls.REPORT_BASE_URL, Item.PREF_URL_REPORT);
        return baseUrl + path;
    }

    public static String getAdUrl(String path) {
        String baseUrl = getBaseUrl(AD_URL, Urls.AD_BASE_URL, Item.PREF_URL_AD);
        return baseUrl + path;
    }

    public static String getStaticUrl(Path path) {
        String baseUrl = getBaseUrl(STATIC_URL, Urls.STATIC_BASE_URL, Item.PREF_URL_STATIC);
        return baseUrl + path.getPath();
    }

    /**
     * Matches by substring, so a host such as "cloudapis.videoapi.example" returns true because it
     * contains "cloudapis"; a null or empty host returns false without looping.
     */
    public static boolean needAliAuth(String host) {
        boolean result = false;
        if (!TextUtils.isEmpty(host)) {
            for (String authHost : authHosts) {
                if (host.contains(authHost)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private static String getBaseUrl(String param, String default_str, Item key) {
        String result = param;
        if (!FSString.legal(result)) {
            result = Preference.instance().getString(key);
            if (!FSString.legal(result)) {
                result = default_str;
            }
        }
        return result;
    }

}
