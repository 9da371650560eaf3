/*
 * Gives every AdListener callback a default body, so a subclass overrides only what it needs.
 * Dismiss, single-argument failure, present, click and cancel are logged at error level under the
 * AdListener simple name. Success, the two-argument failure and tick do nothing.
 */
package com.draralio.sdk.ui.ad.core.listener;

import android.view.View;

import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.ui.ad.entity.AdEntity;

public abstract class AdListenerAdapter implements AdListener {

    private static final String TAG = AdListener.class.getSimpleName();

    @Override
    public void onSuccess(AdEntity adEntity) {

    }

    @Override
    public void onAdDismissed() {
        FSLogcat.e(TAG, "onAdDismissed");
    }

    @Override
    public void onNoAD(String s) {
        FSLogcat.e(TAG, "onNoAD" + s);
    }

    @Override
    public void onNoAD(String s, AdEntity adEntity) {

    }

    @Override
    public void onAdPresent(AdEntity adEntity, View adView) {
        // The slot id is read from adEntity here, so a null entity throws unless a subclass
        // overrides this.
        FSLogcat.e(TAG, "onAdPresent" + adEntity.getAdSlotId());
    }

    @Override
    public void onAdClicked(AdEntity adEntity, View adView) {
        FSLogcat.e(TAG, "onAdClicked" + adEntity.getAdSlotId());
    }

    @Override
    public void onAdTick(long tick) {

    }

    @Override
    public void onCancel(String adSlotId, int source) {
        FSLogcat.e(TAG, "onCancel" + adSlotId);
    }
}
