/*
 * Banner ad view that loads nothing itself: request hands the stored entity straight back through
 * the listener's onSuccess.
 */
package com.draralio.sdk.ui.ad.core.banner;

import android.view.ViewGroup;

import com.draralio.sdk.ui.ad.core.AbsAd;
import com.draralio.sdk.ui.ad.core.AbsAdView;
import com.draralio.sdk.ui.ad.core.listener.AdListener;

public class BannerAdView extends AbsAdView {
    public BannerAdView(AbsAd absAd) {
        super(absAd);
    }

    @Override
    protected void request() {
        // Runs from create only after check passes, so the entity here is non-null.
        if (mAdListener != null) {
            mAdListener.onSuccess(this.mAdEntity);
        }
    }

    @Override
    public void show(ViewGroup mAdRootView, AdListener mAdListener) {
    }

    @Override
    protected void pause() {
    }

    @Override
    public void destroy() {
        mActivity = null;
    }
}
