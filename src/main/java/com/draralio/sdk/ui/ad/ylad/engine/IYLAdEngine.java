/*
 * Defines the contract for an ad engine bound to one view type V. It can request into a view,
 * optionally after a delay, render an entity, report its state, and follow the host's pause,
 * resume and destroy.
 */
package com.draralio.sdk.ui.ad.ylad.engine;

import android.view.View;

import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.mt.MTAdConfig;
import com.draralio.sdk.ui.ad.ylad.YLAdListener;

public interface IYLAdEngine<V extends View> {

    MTAdConfig.PageConfig getPageConfig();

    void request(V view);

    void request(V view, int delay);

    void reset();

    boolean hasAd();

    void setAdListener(YLAdListener adListener);

    void renderAd(AdEntity adEntity, V view);

    void onPause();

    void onResume();

    void onDestroy();

    boolean isSuccess();
}
