package com.draralio.sdk.net;

import android.content.Context;
import android.text.TextUtils;

import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.FSString;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resolves CDN hosts once and remembers their address, so play URLs can be opened by IP.
 */
public class OkHttpDns {
    private static volatile OkHttpDns instance;
    private final Map<String, String> cache = new ConcurrentHashMap<>();

    private OkHttpDns() {
    }

    public static OkHttpDns getInstance(Context context) {
        if (instance == null) {
            synchronized (OkHttpDns.class) {
                if (instance == null) instance = new OkHttpDns();
            }
        }
        return instance;
    }

    /**
     * The url with its host replaced by the host's address; the url itself when it cannot be resolved.
     */
    public String getIPByHost(String url) {
        String host = getHost(url);
        String ip = getIpbyHost(host);
        return TextUtils.isEmpty(ip) || ip.equals(host) ? url : url.replaceFirst(host, ip);
    }

    public String getHost(String url) {
        return FSString.getHost(url);
    }

    /**
     * The host's address, or "" when it does not resolve.
     */
    public String getIpbyHost(String host) {
        if (TextUtils.isEmpty(host)) return "";
        String ip = cache.get(host);
        if (ip == null) {
            try {
                ip = InetAddress.getByName(host).getHostAddress();
                cache.put(host, ip);
            } catch (Exception e) {
                FSLogcat.w("OkHttpDns", "cannot resolve " + host);
                return "";
            }
        }
        return ip;
    }
}
