/*
 * Supplies the request headers to send for a given url.
 */
package com.draralio.sdk.player.proxy.headers;

import java.util.Map;

public interface HeaderInjector {

    Map<String, String> getHeaders(String url);

}
