package com.draralio.sdk.ksadlib.request;

import com.kwad.sdk.api.KsFullScreenVideoAd;

/**
 * Full-screen video ad listener with empty callbacks; override the ones needed.
 */
public class SimpleFullAdListener implements KsFullScreenVideoAd.FullScreenVideoAdInteractionListener {
    @Override
    public void onAdClicked() {
    }

    @Override
    public void onPageDismiss() {
    }

    @Override
    public void onVideoPlayError(int code, int extra) {
    }

    @Override
    public void onVideoPlayEnd() {
    }

    @Override
    public void onVideoPlayStart() {
    }

    @Override
    public void onSkippedVideo() {
    }
}
