package com.draralio.sdk.player.core;

import android.view.Surface;

import com.draralio.sdk.player.controller.IPlayerController;
import com.draralio.sdk.player.ylplayer.IYLMediaPlayer;
import com.draralio.sdk.player.ylplayer.OnPlayerCallBack;

import java.util.Map;

/**
 * IMediaPlayer over android.media.MediaPlayer: it drives the stand-alone player's engine and hands
 * the engine's events to the IPlayerController.
 */
public class SystemMediaPlayer implements IMediaPlayer, OnPlayerCallBack {

    private final IYLMediaPlayer player;
    private IPlayerController controller;

    public SystemMediaPlayer() {
        this(new com.draralio.sdk.player.ylplayer.SystemMediaPlayer());
    }

    protected SystemMediaPlayer(IYLMediaPlayer engine) {
        player = engine;
        player.setPlayerCallback(this);
    }

    @Override
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    @Override
    public void setDataSource(String url) {
        player.setDataSource(url);
    }

    @Override
    public void setDataSource(String url, Map<String, String> headers) {
        player.setDataSource(url, headers);
    }

    @Override
    public void prepare() {
        player.prepare();
    }

    @Override
    public void setLooping(boolean isLooping) {
        player.setLooping(isLooping);
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public void seekTo(long seek) {
        player.seekTo(seek);
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void reset() {
        player.reset();
    }

    @Override
    public void release() {
        player.release();
    }

    @Override
    public void setVolume(float v, float v1) {
        player.setVolume(v, v1);
    }

    @Override
    public void setPlayerCallback(IPlayerController videoViewController) {
        controller = videoViewController;
    }

    @Override
    public void onBufferProgress(int percent) {
        if (controller != null) controller.onBufferProgress(percent);
    }

    @Override
    public void onComplete() {
        if (controller != null) controller.onComplete();
    }

    @Override
    public void onError(int what, int extra) {
        if (controller != null) controller.onError(what, extra);
    }

    @Override
    public void onPrepared() {
        if (controller != null) controller.onPrepared();
    }

    @Override
    public void onSeekComplete() {
        if (controller != null) controller.onSeekComplete();
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        if (controller != null) controller.onVideoSizeChanged(width, height);
    }

    @Override
    public void onInfo(int what, int extra) {
        if (controller != null) controller.onInfo(what, extra);
    }

    /**
     * The engine's own timer drives no progress here: PlayerController polls the position.
     */
    @Override
    public void onProgress(long position, long duration) {
    }
}
