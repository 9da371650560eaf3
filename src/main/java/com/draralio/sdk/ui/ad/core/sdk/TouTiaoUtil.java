/*
 * Initializes the TTAdSdk library with the application context the first time a non-empty app id
 * is supplied.
 */
package com.draralio.sdk.ui.ad.core.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.draralio.sdk.ui.configs.YLUIConfig;

public class TouTiaoUtil {
    /**
     * Set only after TTAdSdk.init returns. An empty appId or an exception from init leaves it
     * false, so a later call tries again.
     */
    private static boolean isInit = false;
    public static void init(String appId, Context context) {
        if (isInit || TextUtils.isEmpty(appId)) return;

        TTAdSdk.init(context.getApplicationContext(),
                new TTAdConfig.Builder()
                        .appId(appId)
                        .useTextureView(true) //使用TextureView控件播放视频
                        .appName("sdk")
                        .titleBarTheme(1)
                        .allowShowNotify(true)
                        .allowShowPageWhenScreenLock(true)
                        .debug(YLUIConfig.getInstance().isLogOpen())
                        .directDownloadNetworkType(4, 3)
                        //允许直接下载的网络状态集合
                        .supportMultiProcess(false)//是否支持多进程，true支持
                        .build());
        isInit = true;
    }
}
