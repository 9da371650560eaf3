/*
 * Process-wide cache of PlayUrlList by id, holding at most 50 entries in one LruCache and each
 * entry's insert time in a second LruCache with the same keys. Every get and put first runs check,
 * which drops the id's entry once it is more than five minutes old.
 */
package com.draralio.sdk.player.utils;

import android.text.TextUtils;
import android.util.LruCache;

import com.draralio.sdk.entity.PlayUrlList;

public class PlayUrlCache {

    private static volatile PlayUrlCache mInstance;

    private LruCache<String, PlayUrlList> mLruCache;
    private LruCache<String, Long> mLruCacheTime;
    private final long MAX_CACHE_TIME = 1000 * 60 * 5;
    private final int MAX_CACHE_SIZE = 50;

    private PlayUrlCache() {
        check(null);
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static PlayUrlCache getInstance() {
        if (mInstance == null) {
            synchronized (PlayUrlCache.class) {
                if (mInstance == null) {
                    mInstance = new PlayUrlCache();
                }
            }
        }
        return mInstance;
    }

    public PlayUrlList get(String id) {
        check(id);
        return TextUtils.isEmpty(id) ? null : mLruCache.get(id);
    }

    /**
     * Writing an id again also resets its timestamp, so its five minutes start over.
     */
    public void put(String id, PlayUrlList playUrlList) {
        check(id);
        mLruCache.put(id, playUrlList);
        mLruCacheTime.put(id, System.currentTimeMillis());
    }

    /**
     * Expiry is lazy, so an entry is removed only when its own id is read or written. For example,
     * a put at time t followed by a get at t + 301000 ms removes both entries, and get returns
     * null.
     */
    private void check(String id) {
        if (mLruCache == null) {
            mLruCache = new LruCache<>(MAX_CACHE_SIZE);
        }

        if (mLruCacheTime == null) {
            mLruCacheTime = new LruCache<>(MAX_CACHE_SIZE);
        }

        if (TextUtils.isEmpty(id)) {
            return;
        }
        Long time = mLruCacheTime.get(id);
        if (time != null) {
            if ((System.currentTimeMillis() - time) > MAX_CACHE_TIME) {
                mLruCacheTime.remove(id);
                mLruCache.remove(id);
            }
        }
    }
}
