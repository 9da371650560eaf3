/*
 * Checked exception for the proxy layer. It appends a fixed library version suffix to every
 * message so that logs carry it.
 */
package com.draralio.sdk.player.proxy;

public class ProxyCacheException extends Exception {

    private static final String LIBRARY_VERSION = ". Version: 1.0";

    public ProxyCacheException(String message) {
        super(message + LIBRARY_VERSION);
    }

    public ProxyCacheException(String message, Throwable cause) {
        super(message + LIBRARY_VERSION, cause);
    }

    /**
     * The message is fixed here, so the cause's own message is reachable only through getCause.
     */
    public ProxyCacheException(Throwable cause) {
        super("No explanation error. Version: 1.0", cause);
    }

}
