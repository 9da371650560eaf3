/*
 * DiskUsage that imposes no limit: touching a file has no effect.
 */
package com.draralio.sdk.player.proxy.file;

import java.io.File;
import java.io.IOException;

/**
 *  无磁盘空间管理策略
 */
public class UnlimitedDiskUsage implements DiskUsage {

    /**
     * Never throws, despite the declared IOException.
     */
    @Override
    public void touch(File file) throws IOException {
        // do nothing
    }

}
