/*
 * Loads a single ad slot with an MTAdRequestImpl request and, on success, builds an AdOriginalView
 * for the returned entity. The four-argument request must be the entry point, because it stores
 * the slot entity that the other request methods read. The activity is held only weakly, so by the
 * time the callback arrives it may be null. destroy sets a cancel flag that turns later success
 * callbacks into no-ops, and it tears down the view.
 */
package com.draralio.sdk.ui.ad.core.littlevideo;

import android.app.Activity;
import android.view.ViewGroup;

import com.draralio.sdk.ui.ad.core.AbsAd;
import com.draralio.sdk.ui.ad.core.AbsAdView;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.core.sdk.AdOriginalView;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.request.AdRequest;
import com.draralio.sdk.ui.ad.request.AdRequestListener;
import com.draralio.sdk.ui.ad.request.mt.MTAdRequestImpl;

import java.lang.ref.WeakReference;

class LittleCoolAdItem extends AbsAd {

    private AdEntity mAdEntity;
    private AdListener mAdListener;
    private boolean isCanceled;
    private AbsAdView mAdView;
    private WeakReference<Activity> mWeakPreference;

    public LittleCoolAdItem() {
    }


    public void request(Activity activity, ViewGroup adRootView, AdEntity adEntity, AdListener adListener) {
        mAdEntity = adEntity;
        request(activity, adRootView, adListener);
    }

    @Override
    public void request(Activity activity, ViewGroup adRootView, AdListener adListener) {
        // A weak reference keeps the pending asynchronous request from holding the activity
        // reachable.
        mWeakPreference = new WeakReference<>(activity);
        mAdListener = adListener;
        request();
    }

    @Override
    public void show(ViewGroup contentView, AdListener adListener) {

    }

    private void request() {
        // Cleared on every request, so an item that was destroyed can still deliver the results of
        // a new request.
        isCanceled = false;
        AdRequest adRequest = new MTAdRequestImpl();
        adRequest.requestAd(mAdEntity, new AdRequestListener() {

            @Override
            public void onSuccess(AdEntity adEntity) {
                // Success callbacks that arrive after destroy are ignored.
                if (!isCanceled) {
                    // The returned entity is the one updated: it receives the requested slot's
                    // idx, index, position, sources, ad source and ad pos, and is marked
                    // successful before its view is built.
                    updateAdEntity(adEntity,mAdEntity);

                    Activity activity = mWeakPreference.get();

                    getAdView(activity, adEntity);
                }
            }

            @Override
            public void onFail(String adSlot, String message) {
                // A failure is passed straight to the listener; this item tries no other source.
                if(mAdListener!=null){
                    mAdListener.onNoAD(message);
                }
            }

        });
    }
    /**
     * Writes into the first argument from the second. adView is set to whatever mAdView holds at
     * the moment of the call.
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
        // Setting the flag before teardown stops a pending success from creating a new view
        // afterwards.
        isCanceled = true;
        if (mAdView != null) {
            mAdView.destroy();
        }

    }
}
