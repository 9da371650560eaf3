/*
 * Keeps MediaInfo and Provider objects by id in two separate LruCaches. Each put notifies
 * CacheListeners, which are held weakly, so listeners that have been collected are dropped during
 * that notification pass.
 */
package com.draralio.sdk.common.util;

import android.text.TextUtils;
import android.util.LruCache;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.Provider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.ListIterator;

public class MemoryCache {

    /**
     * Counted in entries, since LruCache's default sizeOf is 1.
     */
    private final int MAX_CACHE_SIZE = 500;
    private LruCache<String, MediaInfo> mMediaLruCache;
    private LruCache<String, Provider> mCpLruCache;

    private ArrayList<WeakReference<CacheListener>> listeners = new ArrayList<>();

    private static volatile MemoryCache mInstance;

    private MemoryCache() {
        check();
    }

    public static MemoryCache getInstance() {
        if (mInstance == null) {
            synchronized (MemoryCache.class) {
                if (mInstance == null)
                    mInstance = new MemoryCache();
            }
        }
        return mInstance;
    }

    public MediaInfo getMediaInfo(String id) {
        check();
        // The fresh object is not cached, so edits to it are not seen by later reads.
        if (TextUtils.isEmpty(id)) return new MediaInfo();
        MediaInfo media = mMediaLruCache.get(id);
        if (media == null) {
            media = new MediaInfo();
        }
        return media;
    }

    public Provider getCp(String id) {
        check();
        // Unlike getMediaInfo, a missing or empty id gives null.
        if (TextUtils.isEmpty(id)) return null;
        return mCpLruCache.get(id);
    }

    public void put(String id, MediaInfo mediaInfo) {
        check();
        mMediaLruCache.put(id, mediaInfo);
        // Listeners run after the entry is stored, so they can read it back. Dead references are
        // removed through the iterator to avoid a ConcurrentModificationException.
        ListIterator<WeakReference<CacheListener>> it = listeners.listIterator();
        while (it.hasNext()) {
            CacheListener cacheListener = it.next().get();
            if (cacheListener != null) {
                cacheListener.onCacheMediaChange(mediaInfo);
            } else {
                it.remove();
            }
        }
    }


    public void put(String id, Provider cp) {
        check();
        mCpLruCache.put(id, cp);
        ListIterator<WeakReference<CacheListener>> it = listeners.listIterator();
        while (it.hasNext()) {
            CacheListener cacheListener = it.next().get();
            if (cacheListener != null) {
                cacheListener.onCacheCpChange(cp);
            } else {
                it.remove();
            }
        }
    }

    public void addListener(CacheListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    /**
     * Creates the caches on first use. The constructor, getters and puts call it, but isLiked and
     * isFollowd do not.
     */
    private void check() {
        if (mMediaLruCache == null) {
            mMediaLruCache = new LruCache<>(MAX_CACHE_SIZE);
        }

        if (mCpLruCache == null) {
            mCpLruCache = new LruCache<>(MAX_CACHE_SIZE);
        }
    }

    /**
     * Unknown ids read as false.
     */
    public boolean isLiked(String videoId) {
        MediaInfo mediaInfo = mMediaLruCache.get(videoId);
        return mediaInfo == null ? false : mediaInfo.isLike();
    }

    public boolean isFollowd(String cpId) {
        Provider provider = mCpLruCache.get(cpId);
        return provider == null ? false : provider.isFollowd();
    }

}
