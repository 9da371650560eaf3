/*
 * Adapts the KsAdSDK to the ThirdEngine contract. init starts the SDK with the given app id.
 * onRequest asks KSRequestManager for a ThirdRequest matching the bottom's alli code, keeps it in
 * the request field and hands the load to it. The pause, resume, destroy and render callbacks
 * forward to whichever request was stored last, so they do nothing before a successful onRequest
 * and afterwards always target the most recent one.
 */
package com.draralio.sdk.ksadlib;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.SdkConfig;
import com.draralio.sdk.ylad.YLInnerAdListener;
import com.draralio.sdk.ylad.constant.YLAdConstants;
import com.draralio.sdk.ylad.engine.third.ThirdEngine;
import com.draralio.sdk.ylad.engine.third.ThirdRequest;
import com.draralio.sdk.ylad.entity.AdBottom;
import com.draralio.sdk.ylad.entity.YLAdEntity;

public class KSEngine extends ThirdEngine{

    private static ThirdEngine engine;
    private ThirdRequest request;


    @Override
    public void init(Context context, String appid) {
        initKSSDK(context, appid);
    }

    /**
     * Only the app id varies: the app name is left empty, and download progress in the
     * notification bar and SDK log reporting are both switched on.
     */
    private void initKSSDK(Context appContext, String appid) {
        //SDK的其他参数设置
        KsAdSDK.init(appContext, new SdkConfig.Builder()
                .appId(appid)
                .appName("")
                .showNotification(true)   //是否在通知栏展示下载进度条
                .debug(true)   //是否上报sdk日志
                .build());

    }

    @Override
    public void onRequest(YLInnerAdListener innerListener, AdBottom bottom, YLAdEntity adEntity, YLAdConstants.AdName id, Context context) {
        // A null bottom or empty psid returns silently, without calling the listener and without
        // replacing the request kept from an earlier call.
        if(bottom == null || TextUtils.isEmpty(bottom.getPsid()))
            return;
        request = KSRequestManager.getInstance().getRequest(bottom);
        if(request == null)
        {
            if(innerListener != null){
                // An alli code the manager does not recognise yields no request, and the listener
                // hears 1003 instead.
                innerListener.onError(bottom.getAlli(), adEntity, 1003, "KS type is error!");
            }
        }
        else
        {
            request.request(innerListener, bottom, adEntity, id, context);
        }
    }

    @Override
    public void onDestroy(AdBottom bottom) {
        if(request != null)
            request.onDestroy(bottom);
    }

    @Override
    public void onPause(AdBottom bottom) {
        if(request != null)
            request.onPause(bottom);
    }

    @Override
    public void onResume(AdBottom bottom) {
        if(request != null)
            request.onResume(bottom);
    }

    @Override
    public void onRender(AdBottom bottom, ViewGroup parent, YLInnerAdListener listener) {
        if(request != null){
            request.onRender(bottom, parent, listener);
        }
    }
}
