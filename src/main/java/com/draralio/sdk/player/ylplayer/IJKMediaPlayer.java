/*
 * Wraps an ijkplayer instance behind the IYLMediaPlayer contract and relays its events to one
 * OnPlayerCallBack. The constructor loads the native libraries, configures the player and
 * registers this object as every listener. Commands go straight to the wrapped player, and most of
 * them do nothing once the field is null. Player events come back through the listener methods and
 * are forwarded to the callback set with setPlayerCallback. Setup failures and the offline check
 * are routed through onError, so the callback sees them the same way as player errors.
 */
package com.draralio.sdk.player.ylplayer;

import android.media.AudioManager;
import android.view.Surface;

import com.draralio.sdk.common.BaseApp;
import com.draralio.sdk.common.util.FSDevice;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IJKMediaPlayer implements IYLMediaPlayer,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnSeekCompleteListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnVideoSizeChangedListener {

    /**
     * Created once in the constructor and reused across reset and new data sources.
     */
    private IjkMediaPlayer mediaPlayer;
    /**
     * May be null. Every forwarding method checks it, so events before setPlayerCallback are
     * dropped.
     */
    private OnPlayerCallBack callBack;

    public IJKMediaPlayer() {
        initSystemPlayer();
    }

    @Override
    public void setDataSource(String url) {
        // Delegates with no request headers.
        this.setDataSource(url, null);
    }

    @Override
    public void setDataSource(String url, Map<String, String> headerMap) {
        try {
            if (mediaPlayer != null) {
                // Resets any previous source so the player can accept a new one.
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(url, headerMap);
        } catch (Exception e) {
            e.printStackTrace();
            // Reports the failure as MEDIA_ERROR_UNKNOWN with extra 0 through the normal error
            // path rather than throwing to the caller.
            this.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }

    }

    @Override
    public void setPlayerCallback(OnPlayerCallBack callback) {
        this.callBack = callback;
    }

    private void initSystemPlayer() {

        // Native libraries must be loaded before the first IjkMediaPlayer is constructed. Passing
        // null uses the library's default loader.
        IjkMediaPlayer.loadLibrariesOnce(null);
        mediaPlayer = new IjkMediaPlayer();
        // Options are set here, before any data source or prepare call, so they apply to every
        // source this instance plays.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "resume-on-prepared", 0);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "max-buffer-size", 1024);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Registering this object as each listener is what feeds all the On* methods below.
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
    }

    @Override
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    @Override
    public void prepare() {
        try {
            // Checks connectivity first. When offline, prepareAsync is skipped and an error with
            // 201 as both codes is reported instead, so no onPrepared follows.
            boolean netAvailable = FSDevice.Network.isAvailable(BaseApp.get());
            if (!netAvailable) {
                this.onError(mediaPlayer, 201, 201);
            } else {
                // Returns at once. Completion arrives later through onPrepared.
                mediaPlayer.prepareAsync();
            }
        } catch (Exception e) {
            // Exceptions here are only printed. No error callback is raised.
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null ? mediaPlayer.isPlaying() : false;

    }

    @Override
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void seekTo(long time) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(time);
        }
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            // Mutes the player and detaches all listeners before release, so no further events
            // reach the callback from the dying player.
            mediaPlayer.setVolume(0, 0);
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnBufferingUpdateListener(null);
            mediaPlayer.setOnSeekCompleteListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnInfoListener(null);
            mediaPlayer.setOnVideoSizeChangedListener(null);
            mediaPlayer.release();
        }

    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;

    }

    @Override
    public void setSurface(Surface surface) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    @Override
    public void setLooping(boolean isLooping) {
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(isLooping);
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
        if (callBack != null) {
            callBack.onBufferProgress(percent);
        }
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        if (callBack != null) {
            callBack.onComplete();
        }
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        if (callBack != null) {
            callBack.onError(what, extra);
        }
        // Returning true marks the error as handled by this listener.
        return true;
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        if (callBack != null) {
            callBack.onPrepared();
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        if (callBack != null) {
            callBack.onSeekComplete();
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
        if (callBack != null) {
            // Only width and height are passed on. The sample aspect ratio values are dropped.
            callBack.onVideoSizeChanged(width, height);
        }
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        if (extra == -1004) {// an info with extra -1004 is reported as an error
            if (callBack != null) {
                callBack.onError(what, extra);
            }
        } else {
            if (callBack != null) {
                callBack.onInfo(what, extra);
            }
        }
        // Returning false leaves the info unhandled for the player.
        return false;
    }

    @Override
    public void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }

}
