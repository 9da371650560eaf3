/*
 * Wraps a MediaList subscriber so that videos already delivered are dropped from later pages. The
 * static result list holds every video id seen so far and is shared by every wrapper check
 * returns. It is cleared only when load_type is 1 or 2, so for any other value filtering carries
 * over from earlier calls.
 */
package com.draralio.sdk.net.request;

import com.draralio.sdk.common.net.Request;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.MediaList;
import com.draralio.sdk.net.NSubscriber;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UGCCallback {
    private static List<String> result = new ArrayList<>();

    public static Request.Callback check(final int load_type, final NSubscriber<MediaList> callback) {
        if (load_type == 2 || load_type == 1) {
            result.clear();
        }
        NSubscriber<MediaList> cb = new NSubscriber<MediaList>() {
            @Override
            public void onError(Throwable e) {
                // A null callback is allowed; errors and results are then silently dropped.
                if (null != callback) callback.onError(e);
            }



            @Override
            public void error(int errorCode, String errorMsg) {
                if (callback != null)
                    callback.error(errorCode, errorMsg);
            }

            @Override
            public void onNext(MediaList entityList) {
                super.onNext(entityList);
                // 去掉已返回过的视频
                Iterator<MediaInfo> iterator = entityList.getData().iterator();
                while (iterator.hasNext()) {
                    MediaInfo info = iterator.next();
                    if (!result.contains(info.getVideo_id())) {
                        result.add(info.getVideo_id());
                    } else {
                        iterator.remove();
                    }
                }
                if (null != callback) callback.onNext(entityList);
            }
        };
        return cb;
    }


}
