/*
 * Loads one little-video ad slot. It first asks MTAdRequestImpl for the slot's own ad. If that
 * fails, it walks the entity's configured sources, building the matching ad view for each, until
 * one succeeds or none remain. LittleAd creates one per entity and calls the four-argument
 * request, which sets the entity before the load starts. destroy sets a cancel flag that the
 * request callbacks check before updating the entity.
 */
package com.draralio.sdk.ui.ad.core.littlevideo;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.draralio.sdk.ui.ad.core.AbsAd;
import com.draralio.sdk.ui.ad.core.AbsAdView;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.core.listener.AdListenerAdapter;
import com.draralio.sdk.ui.ad.core.sdk.AdGDTView;
import com.draralio.sdk.ui.ad.core.sdk.AdKSView;
import com.draralio.sdk.ui.ad.core.sdk.AdOriginalView;
import com.draralio.sdk.ui.ad.core.sdk.AdToutiaoNativeView;
import com.draralio.sdk.ui.ad.core.sdk.AdToutiaoView;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.AdSource;
import com.draralio.sdk.ui.ad.request.AdRequest;
import com.draralio.sdk.ui.ad.request.AdRequestListener;
import com.draralio.sdk.ui.ad.request.mt.MTAdRequestImpl;
import com.draralio.sdk.ui.configs.LittleVideoConfig;

import java.lang.ref.WeakReference;

/**
 * 小视频单条广告请求
 */

class LittleAdItem extends AbsAd {
    /**
     * The entity being loaded. Failures and source fallbacks act on it, and successful loads copy
     * its placement onto the returned entity.
     */
    private AdEntity mAdEntity;
    /**
     * The activity is held weakly so a pending load does not keep it alive. Callbacks may read
     * null once it is gone.
     */
    private WeakReference<Activity> mWeakPreference;
    private AdListener mAdListener;
    private boolean isCanceled;
    /**
     * The view for the current attempt. It is replaced for each source tried and destroyed by
     * destroy.
     */
    private AbsAdView mAdView;

    public void request(Activity activity, ViewGroup adRootView, AdEntity adEntity, AdListener adListener) {
        mAdEntity = adEntity;
        request(activity, adRootView, adListener);
    }

    @Override
    public void request(Activity activity, ViewGroup adRootView, AdListener adListener) {
        mWeakPreference = new WeakReference<>(activity);
        mAdListener = adListener;
        request();
    }

    @Override
    public void show(ViewGroup contentView, AdListener adListener) {

    }

    private void request() {
        // Cleared on each request so an item can load again after being cancelled.
        isCanceled = false;
        AdRequest adRequest = new MTAdRequestImpl();
        adRequest.requestAd(mAdEntity, new AdRequestListener() {
            @Override
            public void onSuccess(AdEntity adEntity) {
                // 广告加载 - 优先加载自己的广告
                if (!isCanceled) {
                    // The returned entity takes over the slot's placement before its view is
                    // built.
                    updateAdEntity(adEntity, mAdEntity);
                    Activity activity = mWeakPreference.get();
                    getAdView(activity, adEntity);
                }
            }

            @Override
            public void onFail(String adSlotId, String reason) {
                if (isCanceled) {
                    return;
                }
                Activity activity = mWeakPreference.get();
                // Falls back using the requested entity, not the failed response, so its
                // configured sources drive the chain.
                getThirdAd(activity, mAdEntity);
            }
        });
    }

    /**
     * 更新广告信息
     */
    private void updateAdEntity(AdEntity oldEntity, AdEntity newEntity) {
        // Copies from newEntity onto oldEntity. Callers pass the loaded entity first and the
        // requested one second, so the loaded entity takes the slot's idx, index, position,
        // effect, channel, ad position, the current mAdView and the success flag.
        oldEntity.setIdx(newEntity.getIdx());
        oldEntity.setIndex(newEntity.getIndex());
        oldEntity.setPosition(newEntity.getPosition());
        oldEntity.setAdView(mAdView);
        oldEntity.setAd_effect(newEntity.getAd_effect());
        oldEntity.setChannelID(newEntity.getChannelID());
        oldEntity.setSuccess(true);
        oldEntity.setAdPos(newEntity.getAdPos());
        // This is the only reverse copy: the loaded entity's video goes into the requested
        // entity's extra data. Both extra data objects must be non-null.
        newEntity.getExtraData().setVideo(oldEntity.getExtraData().getVideo());
    }

    private void getAdView(Activity activity, AdEntity adEntity) {
        if (adEntity != null) {
            // The first-party path always uses AdOriginalView and reports straight to the outer
            // listener.
            mAdView = new AdOriginalView(this);
            mAdView.create(activity, null, adEntity, mAdListener);
        }
    }

    private void getThirdAd(Activity activity, AdEntity adEntity) {
        AdSource adSource = adEntity.getAdSource();
        // With no activity, nothing is created and no listener is called.
        if (activity != null) {
            // A missing source, or source value 202, ends the chain with both onNoAD overloads on
            // the outer listener.
            if (adSource != null && adSource.getAlli() != 202) {
                // Only onNoAD and onSuccess are overridden. Present, click, dismiss and cancel
                // from these views reach only the adapter's logging defaults, not mAdListener.
                AdListenerAdapter adListenerAdapter = new AdListenerAdapter() {
                    @Override
                    public void onNoAD(String s) {
                        // The next source is tried only if it is a different object from both the
                        // current source and the FSource entry. Otherwise both failures go to the
                        // outer listener.
                        AdSource adSource = mAdEntity.getNextSource();
                        if (adSource != null && adSource != mAdEntity.getAdSource() && adSource != mAdEntity.getFSource()) {
                            mAdEntity.setAdSource(adSource);
                            Activity activity = mWeakPreference.get();
                            // The activity is read again here. If it has been collected, the chain
                            // ends without notifying anyone.
                            getThirdAd(activity, mAdEntity);
                        } else {
                            if (mAdListener != null) {
                                mAdListener.onNoAD("" + s);
                                mAdListener.onNoAD(mAdEntity.getAdSlotId(), mAdEntity);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(AdEntity adEntity) {
                        super.onSuccess(adEntity);
                        if (!isCanceled) {
                            // Uses the same copy direction as the first-party path, then forwards
                            // success to the outer listener.
                            updateAdEntity(adEntity, mAdEntity);
                            if (mAdListener != null) {
                                mAdListener.onSuccess(adEntity);
                            }
                        }
                    }
                };
                // At most one branch creates a view. An unlisted value creates none and counts as
                // no ad.
                if (adSource.getAlli() == 21 || adSource.getAlli() == 28 ||
                        adSource.getAlli() == 29) {
                    mAdView = new AdGDTView(this);
                    mAdView.create(activity, null, adEntity, adListenerAdapter);
                } else if (adSource.getAlli() == 4) {
                    try {
                        // The optional SDK class is checked before the view is built. Its absence
                        // becomes an ordinary failure, so the next source can still be tried.
                        Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
                        AdToutiaoView adToutiaoView = new AdToutiaoView(this);
                        adToutiaoView.setPortrait(true);
                        mAdView = adToutiaoView;
                        mAdView.create(activity, null, adEntity, adListenerAdapter);
                    } catch (ClassNotFoundException e) {
                        Log.e("YLSdk:", "has no toutiao sdk");
                        adListenerAdapter.onNoAD("hasNoAd");
                        return;
                    }
                } else if (adSource.getAlli() == 27) {
                    try {
                        Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
                        AdToutiaoNativeView adToutiaoView = new AdToutiaoNativeView(this);
                        adToutiaoView.setPortrait(1);
                        mAdView = adToutiaoView;
                        mAdView.create(activity, null, adEntity, adListenerAdapter);
                    } catch (ClassNotFoundException e) {
                        Log.e("YLSdk:", "has no toutiao sdk");
                        adListenerAdapter.onNoAD("hasNoAd");
                        return;
                    }
                } else if (adSource.getAlli() == 20) {
                    try {
                        Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
                        AdToutiaoNativeView adToutiaoView = new AdToutiaoNativeView(this);

                        // The configured width and height are used only when both are positive.
                        // Otherwise the size falls back to 360 by 600.
                        int[] config = LittleVideoConfig.getInstance().getAdSize();
                        if (config[0] > 0 && config[1] > 0) {
                            adToutiaoView.setPortrait(0, config[0], config[1]);
                        } else {
                            adToutiaoView.setPortrait(0, 360, 600);
                        }

                        mAdView = adToutiaoView;
                        mAdView.create(activity, null, adEntity, adListenerAdapter);
                    } catch (ClassNotFoundException e) {
                        Log.e("YLSdk:", "has no toutiao sdk");
                        adListenerAdapter.onNoAD("hasNoAd");
                        return;
                    }
                } else if (adSource.getAlli() == 23) {
                    AdKSView adToutiaoView = new AdKSView(this);
                    // Source values 23 and 26 both build AdKSView and differ only in the type
                    // passed to it.
                    adToutiaoView.setType(1);
                    mAdView = adToutiaoView;
                    mAdView.create(activity, null, adEntity, adListenerAdapter);
                } else if (adSource.getAlli() == 26) {
                    AdKSView adToutiaoView = new AdKSView(this);
                    adToutiaoView.setType(0);
                    mAdView = adToutiaoView;
                    mAdView.create(activity, null, adEntity, adListenerAdapter);
                } else {
                    adListenerAdapter.onNoAD("unsupported alli: " + adSource.getAlli());
                }
            } else {
                if (mAdListener != null) {
                    mAdListener.onNoAD("request mt little ad: " + adEntity.getAdSlotId() + " fail");
                    mAdListener.onNoAD(adEntity.getAdSlotId(), adEntity);
                }
            }
        }
    }

    @Override
    public void destroy() {
        // The flag is set before the view is destroyed, so later results are ignored by the
        // callbacks that check it.
        isCanceled = true;
        if (mAdView != null) {
            mAdView.destroy();
        }
    }
}
