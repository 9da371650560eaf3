/*
 * Common contract for the media players that PlayerFactory builds: surface and data source (with
 * optional headers), prepare, start, pause, stop, seek, looping, position and duration queries,
 * volume, reset and release, and a setter for an IPlayerController callback.
 */
package com.draralio.sdk.player.core;

import android.view.Surface;

import com.draralio.sdk.player.controller.IPlayerController;

import java.util.Map;

public interface IMediaPlayer {

    public void setSurface(Surface mSurface);

    public void setDataSource(String url);

    public void prepare();

    public void setLooping(boolean isLooping);

    public void start();

    public void stop();

    public void pause();

    public long getCurrentPosition();

    public long getDuration();

    public void seekTo(long seek);

    public boolean isPlaying();

    public void reset();

    public void release();


    public void setDataSource(String sourceList, Map<String, String> headers);

    public void setVolume(float v, float v1);

    public void setPlayerCallback(IPlayerController videoViewController);
}
