/*
 * Keeps one header map per url host and returns it for any url on that host. The map handed back
 * is the stored instance, so entries a caller adds to it apply to every later url with the same
 * host.
 */
package com.draralio.sdk.player.proxy.headers;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class UrlHeaderInject implements HeaderInjector {

    private Map<String, Map<String, String>> headerMap = new HashMap<>();

    @Override
    public Map<String, String> getHeaders(String url) {
        // Uri.parse yields a null host for host-less strings. HashMap accepts a null key, so all
        // such urls share one map.
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        Map<String, String> headers = headerMap.get(host);
        // Creates and stores an empty map on the first request for a host.
        if (headers == null) {
            headers = new HashMap<>();
            headerMap.put(host, headers);
        }
        return headers;
    }

}
