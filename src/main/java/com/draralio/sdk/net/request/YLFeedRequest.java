/*
 * Lazily created singleton that requests video lists, channels, video details and cp information.
 * Most methods first reject an empty required id with a log, then run the private check for SDK
 * init and a non-null callback, and only then build a parameter map and send it to the common or
 * static API group through the inherited request. A failed check logs and returns without ever
 * calling the callback. ugcList and ugcAlbum wrap their callback with UGCCallback.check, so videos
 * already returned are filtered out of later pages.
 */
package com.draralio.sdk.net.request;

import android.text.TextUtils;

import com.draralio.sdk.YLInit;
import com.draralio.sdk.common.net.Request;
import com.draralio.sdk.common.util.FFCheck;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.entity.ChannelList;
import com.draralio.sdk.entity.CpInfo;
import com.draralio.sdk.entity.MediaDetail;
import com.draralio.sdk.entity.MediaList;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.Path;
import com.draralio.sdk.net.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YLFeedRequest extends Request {
    /**
     * volatile is required for the double-checked locking in instance().
     */
    private static volatile YLFeedRequest request;
    private List<String> mUgcList = new ArrayList<>();

    private YLFeedRequest() {
    }

    public static YLFeedRequest instance() {
        if (request == null) {
            synchronized (YLFeedRequest.class) {
                if (request == null) {
                    request = new YLFeedRequest();
                }
            }
        }
        return request;
    }

    /**
     * 获取信息流media列表
     *
     * @param catagory_id 类别id
     * @param load_type   0：刷新；1：向前加载；2：向后加载
     * @param callback    回调
     */
    public void feedList(String catagory_id, int load_type, NSubscriber<MediaList> callback) {
        // The id test runs before check, so an empty id is reported even when the SDK is not
        // initialised, and the callback is never notified.
        if (TextUtils.isEmpty(catagory_id)) {
            FSLogcat.e("YLSDK.Request", "catagory id 不能为空 ！！！");
            return;
        }
        if (!check(callback)) return;
        Map<String, String> map = new HashMap<>();
        // load_type is sent as its decimal string, e.g. 2 becomes "2"; the value is not
        // range-checked.
        map.put("load_type", String.valueOf(load_type));
        map.put("channel_id", catagory_id);
        request(Urls.getCommonUrl(Path.VIDEO_FEED), map, callback);
    }

    /**
     * 获取频道列表
     *
     * @param callback 回调
     */
    public void getChannels(NSubscriber<ChannelList> callback) {
        if (!check(callback)) return;
        // The channel list request carries no parameters, so a null map is passed.
        request(Urls.getStaticUrl(Path.VIDEO_CHANNEL_LIST), null, callback);
    }

    /**
     * 获取用户上传视频列表
     *
     * @param callback
     */
    public void ugcList(int load_type, int type, NSubscriber<MediaList> callback) {
        if (!check(callback)) return;
        Map<String, String> map = new HashMap<>();
        // prid is fixed at "10", and the type argument is sent under "sz".
        map.put("prid", "10");
        map.put("load_type", String.valueOf(load_type));
        map.put("sz", String.valueOf(type));
        // The wrapper, not the caller's callback, is what request receives; load_type 1 or 2
        // resets the shared seen-id list before this request.
        request(Urls.getCommonUrl(Path.VIDEO_UGC_FEED), map, UGCCallback.check(load_type, callback));
    }


    /**
     * 分享列表
     *
     * @param map
     * @param callback
     */
    public void hotVideo(Map<String, String> map, NSubscriber<MediaList> callback) {
        if (!check(callback)) return;
        // The caller's map is sent unchanged, with no id check.
        request(Urls.getCommonUrl(Path.VIDEO_HOT), map, callback);
    }

    /**
     * 用户上传视频合集
     *
     * @param callback
     */
    public void ugcAlbum(String album_id, int order_num, int load_type, NSubscriber<MediaList> callback) {
        if (!check(callback)) return;
        Map<String, String> map = new HashMap<>();
        map.put("album_id", album_id);
        map.put("order_num", String.valueOf(order_num));
        map.put("load_type", String.valueOf(load_type));
        // Uses the same shared seen-id list as ugcList, so an album load with load_type 1 or 2
        // also clears ids recorded by ugcList.
        request(Urls.getCommonUrl(Path.VIDEO_UGC_ALBUM), map, UGCCallback.check(load_type, callback));
    }

    /**
     * 获取暖心推荐列表
     *
     * @param video_id  视频id
     * @param callback  回调
     */
    public void getRelateVideos(String video_id, NSubscriber<MediaList> callback) {
        if (TextUtils.isEmpty(video_id)) {
            FSLogcat.e("YLSDK.Request", "videoId 不能为空 ！！！");
            return;
        }
        if (!check(callback)) return;
        Map<String, String> map = new HashMap<>();
        map.put("id", video_id);
        request(Urls.getStaticUrl(Path.VIDEO_RELATE), map, callback);
    }

    /**
     * 获取cp视频列表
     * @param cp_id    cp id
     * @param page_num 页数
     * @param callback 回调
     */
    public void getCpVideos(String cp_id, int page_num, NSubscriber<MediaList> callback) {
        if (TextUtils.isEmpty(cp_id)) {
            FSLogcat.e("YLSDK.Request", "cpId 不能为空 ！！！");
            return;
        }
        if (!check(callback)) return;
        Map<String, String> map = new HashMap<>();
        map.put("cp_id", cp_id);
        // Page size is fixed at 20; page_num is sent as a decimal string, e.g. 3 becomes "3".
        map.put("sz", "20");
        map.put("pg", page_num + "");
        request(Urls.getCommonUrl(Path.VIDEO_CP_VIDEO), map, callback);
    }

    /**
     * 获取已关注cp的视频列表
     * @param user_id   用户id
     * @param page_num  页数
     * @param page_size 一页多少个
     * @param callback  回调
     */
    public void getFollowVideos(String user_id, int page_num, int page_size, NSubscriber<MediaList> callback) {
        if (TextUtils.isEmpty(user_id)) {
            FSLogcat.e("YLSDK.Request", "userId 不能为空 ！！！");
            return;
        }
        if (!check(callback)) return;
        Map<String, String> map = new HashMap<>();
        // user_id is sent under the key "user_hash".
        map.put("user_hash", user_id);
        map.put("pg", page_num + "");
        map.put("sz", page_size + "");
        request(Urls.getCommonUrl(Path.FOLLOW_CP_VIDEO), map, callback);
    }

    /**
     * 获取cp号信息
     * @param cp_id    cp id
     * @param callback 回调
     */
    public void getCpInfo(String cp_id, NSubscriber<CpInfo> callback) {
        if (TextUtils.isEmpty(cp_id)) {
            FSLogcat.e("YLSDK.Request", "cpId 不能为空 ！！！");
            return;
        }
        if (!check(callback)) return;
        Map<String, String> map = new HashMap<>();
        map.put("cp_id", cp_id);
        request(Urls.getCommonUrl(Path.VIDEO_CP_INFO), map, callback);
    }

    /**
     * 获取详情页信息流列表
     * @param video_id  视频id
     * @param page_num  页码
     * @param callback  回调
     */
    public void getDetailFeed(String video_id, String page_num, NSubscriber<MediaList> callback) {
        if (TextUtils.isEmpty(video_id)) {
            FSLogcat.e("YLSDK.Request", "videoId 不能为空 ！！！");
            return;
        }
        if (!check(callback)) return;
        Map<String, String> map = new HashMap<>();
        map.put("id", video_id);
        // A null or empty page_num is sent as "0".
        map.put("pg", TextUtils.isEmpty(page_num) ? "0" : page_num);
        request(Urls.getCommonUrl(Path.VIDEO_DETAIL_FEED), map, callback);
    }

    /**
     * 获取视频详情
     *
     * @param id       视频id
     * @param callback 回调
     */
    public void getVideoDetail(String id, NSubscriber<MediaDetail> callback) {
        if (TextUtils.isEmpty(id)) {
            FSLogcat.e("YLSDK.Request", "videoId 不能为空 ！！！");
            return;
        }
        if (!check(callback)) return;
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        request(Urls.getCommonUrl(Path.VIDEO_DETAIL), map, callback);
    }

    /**
     * 获取关注信息流列表
     *
     * @param time      时间戳
     * @param ff        校验串
     * @param load_type 类型
     * @param sz        数量
     * @param cp_id     频道id
     * @param callback  回调
     */
    public void subFeed(long time, String ff, int load_type, int sz, String cp_id, NSubscriber<MediaList> callback) {
        if (!check(callback) && !FFCheck.check(time, ff)) return;
        Map<String, String> map = new HashMap<>();
        // prid is fixed at "16"; load_type goes under "type", sz under "num" and cp_id under
        // "channel_id".
        map.put("prid", "16");
        map.put("type", String.valueOf(load_type));
        map.put("channel_id", cp_id);
        map.put("num", String.valueOf(sz));
        request(Urls.getCommonUrl(Path.VIDEO_SUB_FEED), map, callback);
    }

    /**
     * Logs and returns false when YLInit.hasInit is false or the callback is null; the init test
     * comes first.
     */
    private boolean check(NSubscriber callback) {
        boolean can_request = false;
        if (!YLInit.hasInit) {
            FSLogcat.e("YLSDK.Request", "must call YLInit.getInstance().build first");
        } else if (callback == null) {
            FSLogcat.e("YLSDK.Request", "must set callback");
        } else {
            can_request = true;
        }
        return can_request;
    }

}
