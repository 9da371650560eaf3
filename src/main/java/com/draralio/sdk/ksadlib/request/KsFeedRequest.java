/*
 * Loads one feed ad through the KsAdSDK load manager and later shows its view inside a host
 * container. request saves the context, checks that the SDK class is on the classpath, parses the
 * placement id and starts an asynchronous load. The callback stores the first ad and maps its
 * dislike, click and show events to onClose, onClick and onShow on the listener. onRender depends
 * on the ad and context stored by request and returns quietly when no ad has loaded. The resume,
 * pause and destroy hooks do nothing.
 */
package com.draralio.sdk.ksadlib.request;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.ylad.YLInnerAdListener;
import com.draralio.sdk.ylad.constant.YLAdConstants;
import com.draralio.sdk.ylad.engine.third.ThirdRequest;
import com.draralio.sdk.ylad.entity.AdBottom;
import com.draralio.sdk.ylad.entity.YLAdEntity;

import java.util.List;

public class KsFeedRequest implements ThirdRequest {
    /**
     * Written by request and reused by onRender to inflate the feed view; a later request replaces
     * it.
     */
    private Context context;
    /**
     * Stays null until a successful load and is replaced by each newer successful load.
     */
    private KsFeedAd ksFeedAd;

    @Override
    public void request(final YLInnerAdListener listener, AdBottom mAdConfig, final YLAdEntity ylAdEntity, YLAdConstants.AdName defAlli, Context context) {
        this.context = context;
        if (listener == null) {
            FSLogcat.e("YL_AD_KS:", "listener can not be null");
            return;
        }
        try {
            // Looking up the SDK class by name lets a missing SDK be reported as onError code -100
            // instead of failing inside the load manager call.
            Class.forName("com.kwad.sdk.api.KsAdSDK");
        } catch (ClassNotFoundException e) {
            listener.onError(ylAdEntity.getAlli(), ylAdEntity, -100, "has no ks sdk");
            return;
        }
        KsLoadManager adRequestManager = KsAdSDK.getLoadManager();
        try {
            // A null or non-numeric psid makes parseLong throw; that and any other exception in
            // this block end up as onError with code -100.
            long sid = Long.parseLong(mAdConfig.getPsid());
            KsScene adScene = new KsScene.Builder(sid)
                    .adNum(1)
                    .build();
            adRequestManager.loadFeedAd(adScene, new KsLoadManager.FeedAdListener() {
                @Override
                public void onError(int i, String s) {
                    // The SDK's own error code and message are passed through unchanged.
                    listener.onError(ylAdEntity.getAlli(), ylAdEntity, i, s);
                }

                @Override
                public void onFeedAdLoad(@Nullable List<KsFeedAd> list) {
                    // A null or empty list is reported to the listener through onAdEmpty.
                    if (list != null && !list.isEmpty()) {
                        ksFeedAd = list.get(0);
                        ksFeedAd.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
                            @Override
                            public void onDislikeClicked() {
                                // Dislike from the ad is forwarded as a close event.
                                listener.onClose(ylAdEntity.getAlli(), false, ylAdEntity);
                            }

                            @Override
                            public void onAdClicked() {
                                listener.onClick(ylAdEntity.getAlli(), false, ylAdEntity);
                            }

                            @Override
                            public void onAdShow() {
                                listener.onShow(ylAdEntity.getAlli(), false, ylAdEntity);
                            }
                        });
                        // Reported after the interaction listener is set, so callbacks fired
                        // during rendering reach the listener.
                        listener.onSuccess(ylAdEntity.getAlli(), false, ylAdEntity);
                    } else {
                        listener.onAdEmpty(ylAdEntity.getAlli(), false, ylAdEntity);
                    }
                }
            });
        } catch (Exception e) {
            listener.onError(ylAdEntity.getAlli(), ylAdEntity, -100, "sid 配置错误");
        }
    }

    @Override
    public void onRender(AdBottom mAdConfig, ViewGroup parent, YLInnerAdListener listener) {
        if (ksFeedAd != null) {
            View adView = ksFeedAd.getFeedView(context);
            if (adView != null) {
                // Detaches the view from any other parent first; Android throws when adding a view
                // that already has one.
                if (adView.getParent() != null && adView.getParent() != parent) {
                    ((ViewGroup) adView.getParent()).removeViewInLayout(adView);
                }
                if (parent != null) {
                    parent.setVisibility(View.VISIBLE);
                    // Three cases: empty parent gets the view, a parent already showing this view
                    // first is untouched so repeated renders are cheap, and any other content is
                    // removed before adding.
                    if (parent.getChildCount() == 0) {
                        parent.addView(adView);
                    } else if (parent.getChildAt(0) != adView) {
                        parent.removeAllViewsInLayout();
                        parent.addView(adView);
                    }
                }
            }
        }
    }

    /**
     * No lifecycle handling is done for feed ads.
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
