/*
 * Policy hook called with a cache file so that disk usage can be managed. It may throw
 * IOException.
 */
package com.draralio.sdk.player.proxy.file;

import java.io.File;
import java.io.IOException;

/**
 * 磁盘空间管理标准
 */
public interface DiskUsage {

    void touch(File file) throws IOException;

}
