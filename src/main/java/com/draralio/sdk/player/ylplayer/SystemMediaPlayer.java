package com.draralio.sdk.player.ylplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;

import java.util.Map;

/**
 * IYLMediaPlayer over android.media.MediaPlayer. Engine events go to the single OnPlayerCallBack;
 * events that arrive while none is set are dropped.
 */
public class SystemMediaPlayer implements IYLMediaPlayer,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnVideoSizeChangedListener {

    private MediaPlayer mediaPlayer;
    private OnPlayerCallBack callBack;

    public SystemMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
    }

    @Override
    public void setDataSource(String url) {
        setDataSource(url, null);
    }

    @Override
    public void setDataSource(String url, Map<String, String> headers) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url, headers);
        } catch (Exception e) {
            e.printStackTrace();
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void prepare() {
        try {
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {
        try {
            mediaPlayer.pause();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isPlaying() {
        try {
            return mediaPlayer.isPlaying();
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public void stop() {
        mediaPlayer.stop();
    }

    @Override
    public void seekTo(long time) {
        mediaPlayer.seekTo((int) time);
    }

    @Override
    public void release() {
        mediaPlayer.setOnPreparedListener(null);
        mediaPlayer.setOnCompletionListener(null);
        mediaPlayer.setOnBufferingUpdateListener(null);
        mediaPlayer.setOnSeekCompleteListener(null);
        mediaPlayer.setOnErrorListener(null);
        mediaPlayer.setOnInfoListener(null);
        mediaPlayer.setOnVideoSizeChangedListener(null);
        mediaPlayer.release();
    }

    @Override
    public long getCurrentPosition() {
        try {
            return mediaPlayer.getCurrentPosition();
        } catch (Throwable e) {
            return 0;
        }
    }

    @Override
    public long getDuration() {
        try {
            return mediaPlayer.getDuration();
        } catch (Throwable e) {
            return 0;
        }
    }

    @Override
    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    @Override
    public void setPlayerCallback(OnPlayerCallBack playerCallBack) {
        this.callBack = playerCallBack;
    }

    @Override
    public void reset() {
        mediaPlayer.reset();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (callBack != null) callBack.onBufferProgress(percent);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (callBack != null) callBack.onComplete();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (callBack != null) callBack.onError(what, extra);
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (callBack != null) callBack.onInfo(what, extra);
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (callBack != null) callBack.onPrepared();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (callBack != null) callBack.onSeekComplete();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (callBack != null) callBack.onVideoSizeChanged(width, height);
    }
}
