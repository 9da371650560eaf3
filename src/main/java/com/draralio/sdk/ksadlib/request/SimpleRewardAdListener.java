package com.draralio.sdk.ksadlib.request;

import com.kwad.sdk.api.KsRewardVideoAd;

/**
 * Reward video ad listener with empty callbacks; the video callbacks are shared with
 * SimpleFullAdListener. Override the ones needed.
 */
public class SimpleRewardAdListener extends SimpleFullAdListener implements KsRewardVideoAd.RewardAdInteractionListener {
    @Override
    public void onRewardVerify() {
    }
}
