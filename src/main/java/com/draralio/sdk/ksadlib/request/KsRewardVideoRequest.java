/*
 * Loads one reward video ad through the KsAdSDK load manager and plays it when rendered. request
 * demands an Activity context, checks that the SDK class is available, parses the placement id and
 * starts an asynchronous load whose callback keeps the first ad. onRender uses that ad with the
 * stored Activity, relays clicks only and starts portrait playback. The load must succeed before
 * onRender is called.
 */
package com.draralio.sdk.ksadlib.request;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.ylad.YLInnerAdListener;
import com.draralio.sdk.ylad.constant.YLAdConstants;
import com.draralio.sdk.ylad.engine.third.ThirdRequest;
import com.draralio.sdk.ylad.entity.AdBottom;
import com.draralio.sdk.ylad.entity.YLAdEntity;

import java.util.List;

public class KsRewardVideoRequest implements ThirdRequest {
    private Context context;
    /**
     * Saved by request so onRender can report clicks against the requested entity.
     */
    private YLAdEntity adEntity;
    private KsRewardVideoAd rewardVideoAd;

    @Override
    public void request(final YLInnerAdListener listener, final AdBottom adConfig, final YLAdEntity entity, YLAdConstants.AdName defAlli, Context context) {
        this.context = context;
        this.adEntity = entity;
        // A null listener only logs; a context that is not an Activity is refused with code -101,
        // since the video is shown on an Activity.
        if (listener == null) {
            FSLogcat.e("YL_AD_KS:", "listener can not be null");
            return;
        } else if (!(context instanceof Activity)) {
            listener.onError(entity.getAlli(), entity, -101, "请传入context -> Activity");
            return;
        }
        try {
            Class.forName("com.kwad.sdk.api.KsAdSDK");
        } catch (ClassNotFoundException e) {
            listener.onError(entity.getAlli(), entity, -100, "has no ks sdk");
            return;
        }
        KsLoadManager adRequestManager = KsAdSDK.getLoadManager();
        try {
            // parseLong throws for a null or non-numeric psid; the catch below reports it as
            // onError code -100.
            long sid = Long.parseLong(adConfig.getPsid());
            KsScene adScene = new KsScene.Builder(sid)
                    .adNum(1)
                    .build();
            adRequestManager.loadRewardVideoAd(adScene, new KsLoadManager.RewardVideoAdListener() {
                @Override
                public void onError(int i, String s) {
                    // The first argument is the constant 6 here and in the empty and click paths,
                    // while success uses entity.getAlli().
                    listener.onError(6, entity, i, "请求失败！");
                }

                @Override
                public void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> list) {
                    if (list != null && list.size() > 0) {
                        rewardVideoAd = list.get(0);
                        listener.onSuccess(entity.getAlli(), false, entity);
                    } else {
                        listener.onAdEmpty(6, false, entity);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(entity.getAlli(), entity, -100, "sid 配置错误");
        }
    }

    @Override
    public void onRender(AdBottom adConfig, ViewGroup parent, final YLInnerAdListener listener) {
        // Returns without showing anything when context, entity or listener is missing.
        if (context == null || adEntity == null || listener == null) {
            return;
        }
        KsVideoPlayConfig videoPlayConfig = new KsVideoPlayConfig.Builder()
                .showLandscape(false)
                .build();
        // Only onAdClicked is overridden, so clicks are the only interaction relayed to the
        // listener.
        rewardVideoAd.setRewardAdInteractionListener(new SimpleRewardAdListener() {
            @Override
            public void onAdClicked() {
                listener.onClick(6, false, adEntity);
            }
        });
        rewardVideoAd.showRewardVideoAd((Activity) context, videoPlayConfig);
    }

    /**
     * No lifecycle handling is done for reward video.
     */
    @Override
    public void onResume(AdBottom mAdConfig) {

    }


    @Override
    public void onPause(AdBottom mAdConfig) {

    }

    @Override
    public void onDestroy(AdBottom mAdConfig) {

    }
}
