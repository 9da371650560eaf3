/*
 * Loads one banner entity, first through MTAdRequestImpl when it has a slot id, and otherwise, or
 * after that fails, through its chain of third-party sources. Each source is tried by building the
 * AbsAdView that its alli value selects. A no-ad result moves mAdEntity to getNextSource and
 * retries, until the chain gives null or returns to the current source or getFSource. Slot-id
 * results are rendered into a BannerAdView, while source results go to mAdListener after the
 * configured fields are copied from mAdEntity. destroy sets isCanceled, so later request results
 * and source successes are ignored, and destroys the current view.
 */
package com.draralio.sdk.ui.ad.core.banner;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.ui.ad.core.AbsAd;
import com.draralio.sdk.ui.ad.core.AbsAdView;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.core.listener.AdListenerAdapter;
import com.draralio.sdk.ui.ad.core.sdk.AdBaiduView;
import com.draralio.sdk.ui.ad.core.sdk.AdGDTView;
import com.draralio.sdk.ui.ad.core.sdk.AdKSView;
import com.draralio.sdk.ui.ad.core.sdk.AdToutiaoNativeView;
import com.draralio.sdk.ui.ad.core.sdk.AdToutiaoView;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.AdSource;
import com.draralio.sdk.ui.ad.request.AdRequest;
import com.draralio.sdk.ui.ad.request.AdRequestListener;
import com.draralio.sdk.ui.ad.request.mt.MTAdRequestImpl;
import com.draralio.sdk.uibase.util.UiUtil;

import java.lang.ref.WeakReference;

class PlayerBannerItemAd extends AbsAd {

    private WeakReference<Activity> mWeakPreference;
    private ViewGroup mAdRootView;
    private AdListener mAdListener;
    /**
     * Last view built by getAdView or a getThirdAd branch; destroy releases it and updateAdEntity
     * attaches it to the entity.
     */
    private AbsAdView mAdView;
    /**
     * Configured entity; the fallback chain changes its ad source in place.
     */
    public AdEntity mAdEntity;
    private boolean isCanceled; // 是否取消

    public PlayerBannerItemAd() {
    }

    /**
     * Entry used by PlayerBannerAd: keeps the entity and root view that both loading paths need.
     */
    public void request(Activity activity, AdEntity entity, ViewGroup adRootView, AdListener listener) {
        this.mWeakPreference = new WeakReference<>(activity);
        this.mAdRootView = adRootView;
        this.mAdListener = listener;
        this.mAdEntity = entity;
        request();
    }

    @Override
    public void request(Activity activity, ViewGroup adRootView, AdListener listener) {
        this.mWeakPreference = new WeakReference<>(activity);
        this.mAdListener = listener;
        request();
    }

    @Override
    public void show(ViewGroup adContainerView, AdListener listener) {

    }

    private void request() {
        // Reset so an item reused after destroy accepts results again.
        isCanceled = false;
        // A slot id takes priority, and the source chain is used only if that request fails.
        if (mAdEntity != null && !TextUtils.isEmpty(mAdEntity.getAdSlotId())) {
            AdRequest adRequest = new MTAdRequestImpl();
            adRequest.requestAd(mAdEntity, new AdRequestListener() {
                @Override
                public void onSuccess(AdEntity adEntity) {
                    // Results arriving after destroy are dropped.
                    if (isCanceled) return;
                    // Copy the configured fields from mAdEntity onto the returned entity before
                    // building its view.
                    updateAdEntity(adEntity, mAdEntity);
                    getAdView(mWeakPreference.get(), adEntity);
                }

                @Override
                public void onFail(String adSlotId, String errorMessage) {
                    if (isCanceled) return;
                    Activity activity = mWeakPreference.get();
                    // Falls back to the original entity's third-party sources; getThirdAd reports
                    // no ad if there is no source.
                    getThirdAd(activity, mAdEntity);
                }
            });
        } else if (mAdEntity != null
                && mAdEntity.getAdSource() != null
                && !TextUtils.isEmpty(mAdEntity.getAdSource().getAppid())
                && !TextUtils.isEmpty(mAdEntity.getAdSource().getPsid())) {
            // Without a slot id, a source with both an appid and a psid is requested directly; any
            // other entity does nothing and fires no callback.
            Activity activity = mWeakPreference.get();
            getThirdAd(activity, mAdEntity);
        }
    }

    /**
     * Copies idx, index, position, sources, channel and ad position from updateAdEntity onto
     * entity. An existing source on entity keeps its own fields and takes only the style, while a
     * missing one is set to updateAdEntity's source object. entity also gets mAdView as it is at
     * call time; on the slot-id path this runs before getAdView replaces mAdView.
     */
    private void updateAdEntity(AdEntity entity, AdEntity updateAdEntity) {
        entity.setIdx(updateAdEntity.getIdx());
        entity.setIndex(updateAdEntity.getIndex());
        entity.setPosition(updateAdEntity.getPosition());
        entity.setSources(updateAdEntity.getSources());
        if (updateAdEntity.getAdSource() != null){
            if (entity.getAdSource() == null) {
                entity.setAdSource(updateAdEntity.getAdSource());
            } else {
                entity.getAdSource().setStyle(updateAdEntity.getAdSource().getStyle());
            }
        }
        entity.setChannelID(updateAdEntity.getChannelID());
        entity.setAdView(mAdView);
        entity.setAdPos(updateAdEntity.getAdPos());

    }

    /**
     * mt ad
     *
     * @param activity
     * @param adEntity
     */
    private void getAdView(Activity activity, AdEntity adEntity) {
        if (adEntity != null) {
            // mAdListener is handed to the view, so slot-id results reach the outer listener
            // through it.
            mAdView = new BannerAdView(this);
            mAdView.create(activity, mAdRootView, adEntity, mAdListener);
        }
    }

    /**
     * Builds the view for the entity's current source. Alli values other than those handled below
     * create no view and count as no ad.
     */
    private void getThirdAd(Activity activity, AdEntity entity) {
        AdSource adSource = entity.getAdSource();
        // A missing source ends the attempt with onNoAD on the outer listener.
        if (adSource == null) {
            if (mAdListener != null)
                mAdListener.onNoAD("request mt feed ad: " + entity.getAdSlotId() + " fail");
            return;
        }
        // Shared by every source view built below; it drives the fallback chain and filters out
        // successes after destroy.
        AdListenerAdapter nextTypeListener = new AdListenerAdapter() {
            @Override
            public void onNoAD(String errorCode) {
                AdSource source = mAdEntity.getNextSource();
                // Stopping when the next source is null, the current one or getFSource keeps the
                // retry from cycling.
                if (source == null || source == mAdEntity.getAdSource() || source == mAdEntity.getFSource()) {
                    if (mAdListener != null) {
                        // Concatenation turns a null error code into the text "null".
                        mAdListener.onNoAD("" + errorCode);
                    }
                } else {
                    // Switch to the next source and retry with whatever activity is still
                    // referenced now.
                    mAdEntity.setAdSource(source);
                    Activity activity = mWeakPreference.get();
                    getThirdAd(activity, mAdEntity);
                }
            }

            @Override
            public void onSuccess(AdEntity adEntity) {
                super.onSuccess(adEntity);
                // if the ad is not canceled.
                if (!isCanceled) {
                    // Same field copy as on the slot-id path, so listeners see the configured
                    // index and position.
                    updateAdEntity(adEntity, mAdEntity);
                    if (mAdListener != null) mAdListener.onSuccess(adEntity);
                }
            }
        };
        // Each supported alli value builds its own view class with no container, and values 1 and
        // 22 share one class. Views get nextTypeListener, so their no-ad result continues the
        // chain.
        if (adSource.getAlli() == 1 || adSource.getAlli() == 22) {
            mAdView = new AdGDTView(this);
            mAdView.create(activity, null, entity, nextTypeListener);

        } else if (adSource.getAlli() == 2) {
            mAdView = new AdBaiduView(this);
            mAdView.create(activity, null, entity, nextTypeListener);

        } else if (adSource.getAlli() == 4) {
            try {
                // Reflection checks that the optional third-party SDK is on the classpath; without
                // it this source counts as no ad and the next one is tried.
                Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
                AdToutiaoView adToutiaoView = new AdToutiaoView(this);
                adToutiaoView.setPortrait(false);
                entity.setAdShow(false);
                mAdView = adToutiaoView;
                mAdView.create(activity,null,entity,nextTypeListener);
            } catch (ClassNotFoundException exception) {
                Log.e("YLSdk:","has no toutiao sdk");
                nextTypeListener.onNoAD("hasNoAd");
            }

        } else if (adSource.getAlli() == 20) {
            try {
                Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
                AdToutiaoNativeView adToutiaoNativeView = new AdToutiaoNativeView(this);
                // The width argument is the screen width converted from px to dp.
                adToutiaoNativeView.setPortrait(1,UiUtil.px2dip(activity, FSScreen.getScreenWidth(activity)), 300);
                mAdView = adToutiaoNativeView;
                entity.setAdShow(false);
                mAdView.create(activity, null, entity, nextTypeListener);
            } catch (ClassNotFoundException exception) {
                Log.e("YLSdk:","has no toutiao sdk");
                nextTypeListener.onNoAD("hasNoAd");
            }
        } else if (adSource.getAlli() == 23) {
            mAdView = new AdKSView(this);
            mAdView.create(activity, null, entity, nextTypeListener);
        } else {
            // Unknown alli values move on to the next source instead of ending the chain.
            nextTypeListener.onNoAD("unsupported alli: " + adSource.getAlli());
        }
    }

    @Override
    public void destroy() {
        // The flag is set first so pending request results and source successes are ignored.
        this.isCanceled = true;
        if (mAdView != null) {
            mAdView.destroy();
        }
    }
}
