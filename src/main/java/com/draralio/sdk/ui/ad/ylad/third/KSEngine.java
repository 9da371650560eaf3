package com.draralio.sdk.ui.ad.ylad.third;

import android.content.Context;

import com.draralio.sdk.ksadlib.KSRequest;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.AdSource;
import com.draralio.sdk.ui.ad.ylad.YLAdListener;

/**
 * Serves an engine slot from the KS network through ksadlib's KSRequest: reward and full-screen
 * slots get those ad kinds, every other slot a feed ad.
 */
public class KSEngine {

    public void request(YLAdListener listener, AdEntity entity, AdConstants.AdName name, Context context) {
        AdSource source = entity.getAdSource();
        if (name == AdConstants.AdName.REWARD_VIDEO) {
            KSRequest.requestRewardVideo(listener, entity, source.getAppid(), source.getPsid(), context);
        } else if (name == AdConstants.AdName.FULL_SCREEN) {
            KSRequest.requestFullAd(listener, entity, source.getAppid(), source.getPsid(), context);
        } else {
            KSRequest.requestFeed(listener, entity, source.getAppid(), source.getPsid(), context);
        }
    }
}
