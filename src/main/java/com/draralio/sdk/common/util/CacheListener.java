/*
 * Offers empty callbacks for media and provider cache changes; subclasses override only those they
 * need.
 */
package com.draralio.sdk.common.util;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.Provider;

public class CacheListener {
    public void onCacheMediaChange(MediaInfo data) {
    }
    public void onCacheCpChange(Provider cp) {
    }
}
