/*
 * String constants for the proxy: a "host=" marker, used as both HOST and HOST_PATTERN, and the
 * loopback address.
 */
package com.draralio.sdk.player.proxy;

public class Constants {

    public static final String HOST = "host=";
    public static final String HOST_PATTERN = HOST;
    public static final String PROXY_HOST = "127.0.0.1";

}
