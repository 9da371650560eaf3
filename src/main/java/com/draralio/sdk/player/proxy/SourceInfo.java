package com.draralio.sdk.player.proxy;

/**
 * What is known of a source: its url, its full length in bytes (-1 while unknown) and its mime
 * type.
 */
public class SourceInfo {

    public final String url;
    public final long length;
    public final String mime;

    public SourceInfo(String url, long length, String mime) {
        this.url = url;
        this.length = length;
        this.mime = mime;
    }
}
