/*
 * Loads one related ad for a configured AdEntity. It first asks MTAdRequestImpl. On success it
 * copies the placement fields of the configured entity onto the returned one and builds an
 * AdOriginalView. On failure it falls back to a third-party view chosen by the entity's AdSource
 * alli. destroy sets isCanceled, so callbacks that arrive later are dropped. The activity is held
 * only weakly.
 */
package com.draralio.sdk.ui.ad.core.relate;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.draralio.sdk.ui.ad.core.AbsAd;
import com.draralio.sdk.ui.ad.core.AbsAdView;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.core.listener.AdListenerAdapter;
import com.draralio.sdk.ui.ad.core.sdk.AdBaiduView;
import com.draralio.sdk.ui.ad.core.sdk.AdGDTView;
import com.draralio.sdk.ui.ad.core.sdk.AdOriginalView;
import com.draralio.sdk.ui.ad.core.sdk.AdToutiaoNativeView;
import com.draralio.sdk.ui.ad.core.sdk.AdToutiaoView;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.AdSource;
import com.draralio.sdk.ui.ad.request.AdRequest;
import com.draralio.sdk.ui.ad.request.AdRequestListener;
import com.draralio.sdk.ui.ad.request.mt.MTAdRequestImpl;

import java.lang.ref.WeakReference;

class RelateAdItem extends AbsAd {
    private AbsAdView mAdView;
    private AdEntity mAdEntity;
    private AdListener mAdListener;
    /**
     * Cleared at the start of each request and set by destroy. Both request callbacks and the
     * fallback success path check it.
     */
    private boolean isCanceled;
    /**
     * get() returns null once the activity is collected. The result is passed on to view creation
     * without a check.
     */
    private WeakReference<Activity> mWeakPreference;

    public void request(Activity activity, ViewGroup adRootView, AdEntity adEntity, AdListener adListener) {
        // The configured entity must be stored before the request, because every callback copies
        // fields from it.
        this.mAdEntity = adEntity;
        request(activity, adRootView, adListener);
    }

    @Override
    public void request(Activity activity, ViewGroup adRootView, AdListener adListener) {
        mWeakPreference = new WeakReference<>(activity);
        mAdListener = adListener;
        request();
    }

    /**
     * Does nothing, since the views are created during the request.
     */
    @Override
    public void show(ViewGroup adRootView, AdListener adListener) {
        //do not support
    }

    private void request() {
        isCanceled = false;
        AdRequest adRequest = new MTAdRequestImpl();
        adRequest.requestAd(mAdEntity, new AdRequestListener() {
            @Override
            public void onSuccess(AdEntity adEntity) {
                if (!isCanceled) {
                    // The returned entity takes the configured placement before its view is built.
                    // The outer listener is reached only through the view that create receives.
                    updateAdEntity(adEntity, mAdEntity);
                    Activity activity = mWeakPreference.get();
                    getAdView(activity, adEntity);
                }
            }

            @Override
            public void onFail(String adSlotId, String reason) {
                if (isCanceled) return;
                Activity activity = mWeakPreference.get();
                // The fallback works on the configured entity, not on any returned one.
                getThirdAd(activity, mAdEntity);
            }
        });
    }

    /**
     * With no ad source there is no fallback, and the listener gets onNoAD. An alli value other
     * than 1, 2, 4 or 20 creates no view and counts as no ad.
     */
    private void getThirdAd(final Activity activity, final AdEntity adEntity) {
        AdSource source = adEntity.getAdSource();

        if (null == source) {
            if (null != mAdListener) mAdListener.onNoAD("request mt relate ad: " + adEntity.getAdSlotId() + " fail");
            return;
        }

        // Wraps the outer listener. onNoAD is forwarded even after cancellation, and a null error
        // becomes the text "null". onSuccess copies the configured fields first and is forwarded
        // only while the item is not cancelled.
        AdListenerAdapter adListener = new AdListenerAdapter() {
            @Override
            public void onNoAD(String error) {
                if (null != mAdListener) {
                    mAdListener.onNoAD(error + "");
                }
            }

            @Override
            public void onSuccess(AdEntity adEntity) {
                super.onSuccess(adEntity);
                if (!isCanceled) {
                    RelateAdItem.this.updateAdEntity(adEntity, mAdEntity);
                    if (null != mAdListener)
                        mAdListener.onSuccess(adEntity);
                }
            }
        };
        if (source.getAlli() == 1) {
            mAdView = new AdGDTView(this);
            mAdView.create(activity, null, adEntity, adListener);
        } else if (source.getAlli() == 2) {
            mAdView = new AdBaiduView(this);
            mAdView.create(activity, null, adEntity, adListener);
        } else if (source.getAlli() == 4){
            try {
                // Probes for a third-party SDK class. When it is missing, no view is created and
                // the wrapper reports "hasNoAd".
                Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
                AdToutiaoView adToutiaoView = new AdToutiaoView(this);
                adToutiaoView.setPortrait(false);
                mAdView = adToutiaoView;
                mAdView.create(activity, null, adEntity, adListener);
            } catch (ClassNotFoundException e) {
                Log.e("YLSdk:", "has no toutiao sdk");
                adListener.onNoAD("hasNoAd");
            }
        } else if (source.getAlli() == 20) {
            try {
                Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
                AdToutiaoNativeView adToutiaoNativeView = new AdToutiaoNativeView(this);
                adToutiaoNativeView.setPortrait(1);
                mAdView = adToutiaoNativeView;
                mAdView.create(activity, null, adEntity, adListener);
            } catch (ClassNotFoundException e) {
                Log.e("YLSdk:", "has no toutiao sdk");
                adListener.onNoAD("hasNoAd");
            }
        } else {
            adListener.onNoAD("unsupported alli: " + source.getAlli());
        }
    }

    /**
     * Copying idx, index and position keeps RelateAd's placement math valid for the returned
     * entity. The old ad source is taken only when the new entity has none; otherwise only its
     * style is copied. setSuccess(true) is the flag that RelateAd.requestAd and checkAdd test.
     */
    private void updateAdEntity(AdEntity newEntity, AdEntity oldEntity) {
        newEntity.setIdx(oldEntity.getIdx());
        newEntity.setIndex(oldEntity.getIndex());
        newEntity.setPosition(oldEntity.getPosition());
        newEntity.setSources(oldEntity.getSources());
        if (oldEntity.getAdSource() != null) {
            if (newEntity.getAdSource() == null) {
                newEntity.setAdSource(oldEntity.getAdSource());
            } else {
                newEntity.getAdSource().setStyle(oldEntity.getAdSource().getStyle());
            }
        }
        newEntity.setChannelID(oldEntity.getChannelID());
        newEntity.setAdView(mAdView);
        newEntity.setSuccess(true);
        newEntity.setAdPos(oldEntity.getAdPos());
    }

    private void getAdView(Activity activity, AdEntity adEntity) {
        if (null == adEntity) return;
        mAdView = new AdOriginalView(this);
        mAdView.create(activity, null, adEntity, mAdListener);
    }

    @Override
    public void destroy() {
        // The flag is set before the view is destroyed. A later request clears it again.
        isCanceled = true;
        if (null != mAdView) mAdView.destroy();
    }
}
