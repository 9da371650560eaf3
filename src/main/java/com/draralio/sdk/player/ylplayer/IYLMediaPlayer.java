/*
 * Common playback contract that YLPlayerView drives and IJKMediaPlayer implements. Results and
 * events come back asynchronously through the OnPlayerCallBack set with setPlayerCallback.
 */
package com.draralio.sdk.player.ylplayer;

import android.view.Surface;

import java.util.Map;

public interface IYLMediaPlayer {


    void setDataSource(String url);

    void setDataSource(String url, Map<String, String> headers);

    void start();

    void prepare();

    void pause();

    boolean isPlaying();

    void stop();

    void seekTo(long time);

    void release();

    long getCurrentPosition();

    long getDuration();

    void setSurface(Surface surface);

    void setVolume(float leftVolume, float rightVolume);

    void setLooping(boolean looping);

    void setPlayerCallback(OnPlayerCallBack playerCallBack);

    void reset();
}
