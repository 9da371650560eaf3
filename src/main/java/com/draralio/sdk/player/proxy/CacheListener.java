/*
 * Callback with a cache file, its source url and the percentage of it available.
 */
package com.draralio.sdk.player.proxy;

import java.io.File;

public interface CacheListener {

    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);

}
