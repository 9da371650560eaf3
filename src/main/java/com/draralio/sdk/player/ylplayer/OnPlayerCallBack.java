/*
 * Receives player events. IJKMediaPlayer raises all of them except onProgress, which
 * YLPlayerView's 500 ms timer raises.
 */
package com.draralio.sdk.player.ylplayer;

public interface OnPlayerCallBack {

    void onBufferProgress(int percent);

    void onComplete();

    void onError(int what, int extra);

    void onPrepared();

    void onSeekComplete();

    void onVideoSizeChanged(int width,int height);

    void onInfo(int what,int extra);

    void onProgress(long position,long duration);
}
