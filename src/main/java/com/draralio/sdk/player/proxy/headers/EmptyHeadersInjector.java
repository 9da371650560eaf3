/*
 * HeaderInjector that adds no headers. Each call returns a new, empty, mutable HashMap.
 */
package com.draralio.sdk.player.proxy.headers;

import java.util.HashMap;
import java.util.Map;

public class EmptyHeadersInjector implements HeaderInjector {

    @Override
    public Map<String, String> getHeaders(String url) {
        return new HashMap<>();
    }

}
