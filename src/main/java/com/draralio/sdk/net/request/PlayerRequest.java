/*
 * Lazily created singleton that requests a video's play addresses. getPlayUrl sends the video id
 * to the core API group and getPreUrl sends it to the play API group, both through the inherited
 * request method with the caller's subscriber. Both depend on FFCheck.check with the timestamp and
 * check string, and getPlayUrl also combines this with the private init-and-callback check.
 */
package com.draralio.sdk.net.request;

import com.draralio.sdk.YLInit;
import com.draralio.sdk.common.net.Request;
import com.draralio.sdk.common.util.FFCheck;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.entity.PlayUrlList;
import com.draralio.sdk.entity.PrePlayEntity;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.NSubscriber2;
import com.draralio.sdk.net.Path;
import com.draralio.sdk.net.Urls;

import java.util.HashMap;
import java.util.Map;

public class PlayerRequest extends Request {

    /**
     * volatile is required for the double-checked locking in instance(), so another thread never
     * sees a partly constructed object.
     */
    private static volatile PlayerRequest request;

    private PlayerRequest() {
    }

    public static PlayerRequest instance() {
        if (request == null) {
            synchronized (PlayerRequest.class) {
                // Checked again inside the lock because another thread may have created the
                // instance between the first test and acquiring the lock.
                if (request == null) {
                    request = new PlayerRequest();
                }
            }
        }
        return request;
    }


    /**
     * 获取视频的播放地址<br>
     * 一般在视频播放前调用；
     * @param time      时间戳
     * @param ffStr     校验串
     * @param id        视频id
     * @param callback  回调
     */
    public void getPlayUrl(long time, String ffStr, String id, NSubscriber<PlayUrlList> callback) {
        if (check(callback) || FFCheck.check(time, ffStr)) {
            Map<String, String> map = new HashMap<>();
            map.put("id", id);
            // The id is sent under the key "id"; a null id is put into the map as is.
            request(Urls.getCoreUrl(Path.VIDEO_PLAY), map, callback);
        }
    }

    /**
     * 获取推荐视频的播放地址<br>
     *
     * @param time      时间戳
     * @param ffStr     校验串
     * @param id        视频id
     * @param callback  回调
     */
    public void getPreUrl(long time, String ffStr, String id, NSubscriber2<PrePlayEntity> callback) {
        if (FFCheck.check(time, ffStr)) {
            Map<String, String> map = new HashMap<>();
            map.put("id", id);
            request(Urls.getPlayUrl(Path.PRE_PLAY), map, callback);
        }
    }

    /**
     * Logs and returns false when YLInit.hasInit is false or the callback is null; the init test
     * comes first, so a null callback before init logs only the init message.
     */
    private boolean check(NSubscriber callback) {
        boolean can_request = false;
        if (!YLInit.hasInit){
            FSLogcat.e("YLSDK.Request", "must call YLInit.getInstance().build first");
        } else if (callback == null) {
            FSLogcat.e("YLSDK.Request", "must set callback");
        } else {
            can_request = true;
        }
        return can_request;
    }

}
