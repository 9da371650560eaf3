package com.draralio.sdk.ui.ad.ylad.engine.player;

import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.ui.ad.entity.AdEntity;

/**
 * Player events for an ad video. Each call carries the ad last passed to AdPlayerEngine.play and
 * the player's PlayData.
 */
public interface OnPlayerListener {
    void onComplete(AdEntity ad, PlayData data);

    void onTimePosition(AdEntity ad, PlayData data);

    void onPrepared(AdEntity ad, PlayData data);

    void onResume(AdEntity ad, PlayData data);

    void onPause(AdEntity ad, PlayData data);

    void onError(AdEntity ad, PlayData data);
}
