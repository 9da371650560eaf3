/*
 * Ad view for ads that need no external request: request hands the entity it already holds
 * straight to the listener's onSuccess, and show, pause and destroy do nothing.
 */
package com.draralio.sdk.ui.ad.core.sdk;

import android.view.ViewGroup;

import com.draralio.sdk.ui.ad.core.AbsAd;
import com.draralio.sdk.ui.ad.core.AbsAdView;
import com.draralio.sdk.ui.ad.core.listener.AdListener;

public class AdOriginalView extends AbsAdView {



    public AdOriginalView(AbsAd absAd) {
        super(absAd);
    }

    @Override
    public void show(ViewGroup newContentView,AdListener adListener) {
    }

    @Override
    protected void pause() {

    }

    @Override
    protected void request() {
        // With no listener set, request does nothing.
        if (mAdListener != null) mAdListener.onSuccess(mAdEntity);
    }

    @Override
    public void destroy() {

    }

}
