package com.draralio.sdk.baidu;

import android.app.Activity;

import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.request.AdRequestListener;

/**
 * Stand-in for the Baidu ad wrapper library (an ad service that is not rebuilt): a request
 * answers "no ad".
 */
public class BaiduAdRequestUtil {

    public static void requestBaidu(Activity activity, AdEntity entity, AdRequestListener listener) {
        listener.onFail(entity.getAdSlotId(), "no ad");
    }
}
