/*
 * Implements every YLAdListener callback as an empty method, so a caller can subclass it
 * anonymously and override only the events it needs, as CoolAdEngine does for onSuccess and
 * onError.
 */
package com.draralio.sdk.ui.ad.ylad;

import android.view.View;

import com.draralio.sdk.ui.ad.entity.AdEntity;

public class YLAdSimpleListener implements YLAdListener {
    @Override
    public void onSuccess(int source, boolean from, View adView, AdEntity adEntity) {

    }

    @Override
    public void onError(int source, AdEntity adSource, String msg) {

    }

    @Override
    public void onShow(int source, boolean from, AdEntity adEntity) {

    }

    @Override
    public void onClick(int source, boolean from, AdEntity adEntity) {

    }

    @Override
    public void onSkip(int source, boolean from, AdEntity adEntity) {

    }

    @Override
    public void onTimeOver(int source, boolean from, AdEntity adEntity) {

    }

    @Override
    public void onClose(int source, boolean from, AdEntity adEntity) {

    }

    @Override
    public void onAdEmpty(int source, boolean from, AdEntity adEntity) {

    }
}
