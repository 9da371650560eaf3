package com.draralio.sdk.ui.ad.ylad.third;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.core.sdk.TouTiaoUtil;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.ylad.YLAdListener;

import java.util.List;

/**
 * Serves an engine slot from the TT network with a template ad: the rendered view goes to
 * onSuccess, and show, click and failures go to the engine's listener as alli 20.
 */
public class TouTiaoEngine {
    private static final int ALLI = AdConstants.ALLI_TOUTIAO_STENCIL;
    private final Context context;

    public TouTiaoEngine(String appId, Context context) {
        this.context = context;
        TouTiaoUtil.init(appId, context);
    }

    public void request(final YLAdListener listener, final AdEntity entity, AdConstants.AdName name) {
        int width = FSScreen.getScreenWidth(context);
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(entity.getAdSource().getPsid())
                .setAdCount(1)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(width, width * 9 / 16)
                .build();
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(context);
        TTAdNative.NativeExpressAdListener loadListener = new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String msg) {
                listener.onError(ALLI, entity, msg);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    listener.onError(ALLI, entity, "no ad");
                    return;
                }
                TTNativeExpressAd ad = ads.get(0);
                entity.setLoad(ad);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        listener.onClick(ALLI, false, entity);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        listener.onShow(ALLI, false, entity);
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        listener.onError(ALLI, entity, msg);
                    }

                    @Override
                    public void onRenderSuccess(View view, float w, float h) {
                        entity.setWith(w);
                        entity.setHeight(h);
                        listener.onSuccess(ALLI, false, view, entity);
                    }
                });
                ad.render();
            }
        };
        if (name == AdConstants.AdName.BANNER || name == AdConstants.AdName.EXPRESS_BANNER) {
            adNative.loadBannerExpressAd(slot, loadListener);
        } else {
            adNative.loadNativeExpressAd(slot, loadListener);
        }
    }
}
