/*
 * Loads one little-text ad slot. It first requests through MTAdRequestImpl and builds an
 * AdOriginalView on success. When that request fails, it falls back to the entity's own ad
 * sources, advancing through getNextSource until one loads, the chain returns to the current or F
 * source, or no source remains. Only the alliance value 23 gets a view (AdKSView); any other value
 * is reported as a failure at once, which moves the chain on. destroy sets a flag that stops
 * success handling and any fallback that would start after a failure.
 */
package com.draralio.sdk.ui.ad.core.littlevideo;

import android.app.Activity;
import android.view.ViewGroup;

import com.draralio.sdk.ui.ad.core.AbsAd;
import com.draralio.sdk.ui.ad.core.AbsAdView;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.core.listener.AdListenerAdapter;
import com.draralio.sdk.ui.ad.core.sdk.AdKSView;
import com.draralio.sdk.ui.ad.core.sdk.AdOriginalView;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.AdSource;
import com.draralio.sdk.ui.ad.request.AdRequest;
import com.draralio.sdk.ui.ad.request.AdRequestListener;
import com.draralio.sdk.ui.ad.request.mt.MTAdRequestImpl;

import java.lang.ref.WeakReference;

class LittleTextAdItem extends AbsAd {

    private AdEntity mAdEntity;
    private AdListener mAdListener;
    private boolean isCanceled;
    private AbsAdView mAdView;
    private WeakReference<Activity> mWeakPreference;

    public LittleTextAdItem() {
    }

    public void request(Activity activity, ViewGroup adRootView, AdEntity adEntity, AdListener adListener) {
        mAdEntity = adEntity;
        request(activity, adRootView, adListener);
    }

    @Override
    public void request(Activity activity, ViewGroup adRootView, AdListener adListener) {
        // A weak reference means a pending request does not keep the activity alive; it may be
        // null when callbacks run.
        mWeakPreference = new WeakReference<>(activity);
        mAdListener = adListener;
        request();
    }

    @Override
    public void show(ViewGroup contentView, AdListener adListener) {

    }

    private void request() {
        // Cleared for each new request, so results of a fresh request are accepted again after an
        // earlier destroy.
        isCanceled = false;
        AdRequest adRequest = new MTAdRequestImpl();
        adRequest.requestAd(mAdEntity, new AdRequestListener() {

            @Override
            public void onSuccess(AdEntity adEntity) {
                if (!isCanceled) {
                    updateAdEntity(adEntity,mAdEntity);

                    Activity activity = mWeakPreference.get();

                    getAdView(activity, adEntity);
                }
            }

            @Override
            public void onFail(String adSlot, String message) {
                // After destroy, no fallback chain is started.
                if (isCanceled) return;
                Activity activity = mWeakPreference.get();
                getThirdAd(activity,mAdEntity);
            }

        });
    }

    /**
     * Returns without any callback when the activity is gone. With no ad source, it reports the
     * failure through both onNoAD overloads.
     */
    private void getThirdAd(Activity activity,AdEntity entity) {

        AdSource adSource = entity.getAdSource();
        if (activity == null) {
            return;
        }
        if(adSource == null){
            if(mAdListener!=null){
                mAdListener.onNoAD("request mt little ad: "+entity.getAdSlotId()+" fail");
                mAdListener.onNoAD(entity.getAdSlotId(),entity);

            }
            return;
        }

        AdListenerAdapter adListenerAdapter = new AdListenerAdapter() {

            @Override
            public void onNoAD(String adError) {

                // Each failed source asks the entity for its next one. Stopping on null, or when
                // the chain returns to the current or the F source, keeps the recursion from
                // cycling forever.
                AdSource adSource = mAdEntity.getNextSource();

                if (adSource == null
                        || adSource == mAdEntity.getAdSource()
                        || adSource == mAdEntity.getFSource()) {
                    if (mAdListener != null) {
                        mAdListener.onNoAD("" + adError);
                        mAdListener.onNoAD(mAdEntity.getAdSlotId(), mAdEntity);
                    }
                } else {
                    // Moves the entity to the new source and retries. That view's failure comes
                    // back into this same adapter, continuing the chain.
                    mAdEntity.setAdSource(adSource);
                    Activity activity = mWeakPreference.get();
                    getThirdAd(activity, mAdEntity);
                }

            }

            @Override
            public void onSuccess(AdEntity entity) {
                super.onSuccess(entity);
                if (!isCanceled) {
                    // On fallback success the loaded entity takes mAdEntity's fields and the
                    // current view, and the listener is told directly; on the MT path,
                    // AdOriginalView receives the listener instead.
                    updateAdEntity(entity, mAdEntity);
                    if (mAdListener != null) {
                        mAdListener.onSuccess(entity);
                    }
                }
            }
        };

        //联盟 23 使用 AdKSView
        if (entity.getAdAlli() == 23) {
            AdKSView ksView = new AdKSView(this);
            ksView.setType(0);
            mAdView = ksView;
            mAdView.create(activity, null, entity, adListenerAdapter);
        } else {
            // Any other alliance is reported as a failure through the adapter, which moves on to
            // the next source. With no usable source left, the listener hears onNoAD.
            adListenerAdapter.onNoAD("request third little ad: " + entity.getAdSlotId() + " alliance " + entity.getAdAlli() + " not loaded");
        }
    }
    /**
     * Fills the first argument from the second, marks the first successful, and stores the current
     * mAdView on it.
     */
    private void updateAdEntity(AdEntity oldEntity,AdEntity newEntity){
        oldEntity.setIdx(newEntity.getIdx());
        oldEntity.setIndex(newEntity.getIndex());
        oldEntity.setPosition(newEntity.getPosition());
        oldEntity.setAdSource(newEntity.getAdSource());
        oldEntity.setSources(newEntity.getSources());
        oldEntity.setAdView(mAdView);
        oldEntity.setAdPos(newEntity.getAdPos());
        oldEntity.setSuccess(true);
        oldEntity.setAdPos(newEntity.getAdPos());
    }
    private void getAdView(Activity activity, AdEntity entity) {
        if (entity != null) {
            mAdView = new AdOriginalView(this);
            mAdView.create(activity, null, entity, mAdListener);
        }
    }

    @Override
    public void destroy() {
        // Set before teardown, so a late MT success or fallback result is ignored.
        isCanceled = true;
        if (mAdView != null) {
            mAdView.destroy();
        }

    }
}
