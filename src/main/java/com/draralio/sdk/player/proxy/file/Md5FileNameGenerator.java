package com.draralio.sdk.player.proxy.file;

import com.draralio.sdk.common.util.MD5Util;

/**
 * Names a cache file by the MD5 of its url, keeping the url's short extension, e.g. "….mp4".
 */
public class Md5FileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String url) {
        String path = url.split("[?#]")[0];
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        String extension = dot > slash && path.length() - dot <= 5 ? path.substring(dot) : "";
        return MD5Util.getMD5(url) + extension;
    }
}
