/*
 * Maps a url to the file name used for storing it.
 */
package com.draralio.sdk.player.proxy.file;

/**
 * 文件名生成规则
 */
public interface FileNameGenerator {

    String generate(String url);

}
