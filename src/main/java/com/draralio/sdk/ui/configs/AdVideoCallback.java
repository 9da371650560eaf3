/*
 * Video-ad playback events, each passing the AdEntity involved; implementers must supply all six
 * methods, and onVideoError also passes an int code.
 */
package com.draralio.sdk.ui.configs;

import com.draralio.sdk.ui.ad.entity.AdEntity;

public interface AdVideoCallback {

    void onVideoAdComplete(AdEntity adEntity);

    void onVideoLoad(AdEntity adEntity);

    void onVideoError(int code, AdEntity adEntity);

    void onVideoAdStartPlay(AdEntity adEntity);//播放开始调用

    void onVideoAdPaused(AdEntity adEntity);

    void onVideoAdContinuePlay(AdEntity adEntity);
}
