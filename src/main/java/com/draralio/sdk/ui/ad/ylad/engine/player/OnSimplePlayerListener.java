package com.draralio.sdk.ui.ad.ylad.engine.player;

import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.ui.ad.entity.AdEntity;

/**
 * No-op adapter, so a caller can override only the events it needs. Every method here does
 * nothing.
 */
public class OnSimplePlayerListener implements OnPlayerListener {
    @Override
    public void onComplete(AdEntity ad, PlayData data) {

    }

    @Override
    public void onTimePosition(AdEntity ad, PlayData data) {

    }

    @Override
    public void onPrepared(AdEntity ad, PlayData data) {

    }

    @Override
    public void onResume(AdEntity ad, PlayData data) {

    }

    @Override
    public void onPause(AdEntity ad, PlayData data) {

    }

    @Override
    public void onError(AdEntity ad, PlayData data) {

    }
}
