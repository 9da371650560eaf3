/*
 * Lazily created singleton that builds parameter maps for the channel, feed, related-video, detail
 * and detail-feed lookups. It passes each map to the inherited request method with either a static
 * or a common URL. Every fetch first calls check, which stops the fetch before SDK initialization
 * or when no callback is given. A bad argument is reported through callback.onError plus a log
 * line rather than a thrown exception.
 */
package com.draralio.sdk.player;

import android.text.TextUtils;

import com.draralio.sdk.YLInit;
import com.draralio.sdk.common.net.Request;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.FSUdid;
import com.draralio.sdk.entity.ChannelList;
import com.draralio.sdk.entity.MediaDetail;
import com.draralio.sdk.entity.MediaList;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.Path;
import com.draralio.sdk.net.Urls;

import java.util.HashMap;

public class YLPlayerRequest extends Request {

    /**
     * volatile keeps another thread from seeing a half-constructed instance during the
     * double-checked creation below.
     */
    private static volatile YLPlayerRequest request = null;

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both passed the outer check from each constructing one.
     */
    public static YLPlayerRequest instance() {
        if (request == null) {
            synchronized (YLPlayerRequest.class) {
                if (request == null) {
                    request = new YLPlayerRequest();
                }
            }
        }
        return request;
    }

    private YLPlayerRequest() {
        super();
    }

    /**
     * 获取所有频道列表
     */
    public void getChannels(NSubscriber<ChannelList> callback) {
        if (check(callback)) {
            // The channel list takes no parameters, so null is passed as the map.
            request(Urls.getStaticUrl(Path.VIDEO_CHANNEL_LIST), null, callback);
        }
    }

    /**
     * 获取频道下的视频列表
     */
    public void feedList(String channelId, int load_type, NSubscriber<MediaList> callback) {
        if (check(callback)) {
            // A null or empty channelId fails through the callback and sends no request.
            if (TextUtils.isEmpty(channelId)) {
                callback.onError(new IllegalArgumentException("channelId id 不能为空 ！！！"));
                FSLogcat.e("YLSDK.Request", "channelId id 不能为空 ！！！");
            } else {
                HashMap<String, String> params = new HashMap<>();
                // load_type is sent as its decimal text, e.g. 2 becomes "2".
                params.put("load_type", String.valueOf(load_type));
                params.put("channel_id", channelId);
                request(Urls.getCommonUrl(Path.VIDEO_FEED), params, callback);
            }
        }
    }

    /**
     * 获取相关视频
     */
    public void getRelateVideos(String videoId, NSubscriber<MediaList> callback) {
        if (check(callback)) {
            if (TextUtils.isEmpty(videoId)) {
                callback.onError(new IllegalArgumentException("videoId 不能为空 ！！！"));
                FSLogcat.e("YLSDK.Request", "videoId 不能为空 ！！！");
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("id", videoId);
                // Related videos use the static URL, while detail and feed calls use the common
                // URL.
                request(Urls.getStaticUrl(Path.VIDEO_RELATE), params, callback);
            }
        }
    }

    public void getVideoDetail(String videoId, NSubscriber<MediaDetail> callback) {
        if (check(callback)) {
            if (TextUtils.isEmpty(videoId)) {
                callback.onError(new IllegalArgumentException("videoId 不能为空 ！！！"));
                FSLogcat.e("YLSDK.Request", "videoId 不能为空 ！！！");
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("id", videoId);
                request(Urls.getCommonUrl(Path.VIDEO_DETAIL), params, callback);
            }
        }
    }

    public void getDetailFeed(String videoId, String page, NSubscriber<MediaList> callback) {
        if (check(callback)) {
            if (TextUtils.isEmpty(videoId)) {
                callback.onError(new IllegalArgumentException("videoId 不能为空 ！！！"));
                FSLogcat.e("YLSDK.Request", "videoId 不能为空 ！！！");
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("id", videoId);
                // A null or empty page falls back to "0". For example, page "" sends pg=0 and page
                // "3" sends pg=3.
                params.put("pg", TextUtils.isEmpty(page) ? "0" : page);
                request(Urls.getCommonUrl(Path.VIDEO_DETAIL_FEED), params, callback);
            }
        }
    }

    /**
     * Returns true only when YLInit.hasInit is set and the callback is non-null. If the SDK is not
     * initialized, a non-null callback gets an IllegalStateException. If the callback is null, the
     * problem is only logged, since there is no one to notify.
     */
    private boolean check(NSubscriber callback) {
        boolean result;
        if (YLInit.hasInit) {
            if (callback == null) {
                FSLogcat.e("YLSDK.Request", "must set callback");
                result = false;
            } else {
                result = true;
            }
        } else {
            result = false;
            if (callback != null) {
                callback.onError(new IllegalStateException("sdk 未初始化"));
            }
            FSLogcat.e("YLSDK.Request", "must call YLInit.getInstance().build first");
        }
        return result;
    }

    /**
     * Delegates to the FSUdid singleton.
     */
    public String getUdid() {
        return FSUdid.getInstance().get();
    }

}
