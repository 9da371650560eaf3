/*
 * Hosts a TextureView and drives an IYLMediaPlayer through a state machine. Every command that
 * changes playback is posted to a private handler thread, so calls from the UI thread return
 * immediately and run in order. Player events arrive through this class's OnPlayerCallBack
 * methods, which update the state and forward to the user's callback. State changes are reported
 * on the UI thread through OnPlayerStateChanged. While playing, a 500 ms timer alternates between
 * the handler thread and the UI thread to raise onProgress.
 */
package com.draralio.sdk.player.ylplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.draralio.sdk.common.executor.handler.YLHandlerThread;

import java.util.Map;

public class YLPlayerView extends FrameLayout implements TextureView.SurfaceTextureListener, OnPlayerCallBack {


    private TextureView textureView;

    /**
     * Read on the UI thread and the handler thread, hence volatile.
     */
    private volatile IYLMediaPlayer mediaPlayer;
    /**
     * Ordered by PlayerState.value. start and timeTask compare these numbers, so reordering the
     * enum values changes which commands are allowed.
     */
    private volatile PlayerState state = PlayerState.RESET;
    private volatile PlayerStyle style;

    private volatile Surface surface;
    private volatile SurfaceTexture surfaceTexture;

    private OnPlayerCallBack callback;

    /**
     * Single background thread on which every posted player command runs, one at a time.
     */
    private YLHandlerThread handler;

    private OnPlayerStateChanged onPlayerStateChanged;

    /**
     * Set on the calling thread before prepare is queued. Read in onPrepared to decide whether to
     * start automatically.
     */
    private volatile boolean autoPlay = false;

    /**
     * Duration captured on a fresh start and zeroed on reset.
     */
    private volatile long total = 0;

    public YLPlayerView(Context context) {
        super(context);
        initView();
    }


    public YLPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public YLPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        textureView = new TextureView(getContext());
        addView(textureView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setStyle(PlayerStyle.STYLE_PGC);
        textureView.setSurfaceTextureListener(this);
        // The view is its own player callback, so it sees every event before the user's callback
        // does.
        handler = new YLHandlerThread("player_thread", true);
        mediaPlayer = YLPlayerFactory.createPlayer(YLPlayerFactory.PLAYER__IjkMediaPlayer);
        mediaPlayer.setPlayerCallback(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (style == PlayerStyle.STYLE_PGC) {
            // For STYLE_PGC the height follows the width at 16:9 with integer division. For
            // example, width 1080 gives 1080*9/16 = 607.
            this.setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() * 9 / 16);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (style == PlayerStyle.STYLE_PGC) {
            ViewGroup.LayoutParams params = textureView.getLayoutParams();
            // Keeps the TextureView at the same 16:9 height, and only sets new layout params when
            // the value differs, to avoid needless relayouts.
            if (params.height != getMeasuredWidth() * 9 / 16) {
                params.height = getMeasuredWidth() * 9 / 16;
                textureView.setLayoutParams(params);
            }
        }
    }

    private void setStyle(PlayerStyle style) {
        // The field starts null, so the first call from initView always stores the style and
        // requests a layout.
        if (style != this.style) {
            this.style = style;
            requestLayout();
        }
    }


    public PlayerState getState() {
        return state;
    }


    public void pause() {


        handler.getThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                    // Stops the queued progress ticks while paused.
                    handler.getThreadHandler().removeCallbacks(timeTask);
                    setState(PlayerState.PAUSE);
                }
            }
        });
    }

    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }


    public void seekTo(final long time) {


        handler.getThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(time);
                }
            }
        });


    }


    public void setDataSource(final String url) {
        handler.getThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    mediaPlayer.setDataSource(url);
                }
            }
        });
    }

    public void setDataSource(final String url, final Map<String, String> headerMap) {
        handler.getThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    mediaPlayer.setDataSource(url, headerMap);
                }
            }
        });
    }

    public void start() {


        handler.getThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                // Only runs from PREPARED(2) up to, but not including, STOP(7): PREPARED, START,
                // PAUSE, RESUME and COMPLETE. From RESET, PREPARING, STOP, ERROR or RELEASE the
                // call is silently ignored.
                if (mediaPlayer != null &&
                        state.value >= PlayerState.PREPARED.value &&
                        state.value < PlayerState.STOP.value) {
                    mediaPlayer.start();
                    // Resuming from PAUSE reports RESUME. Any other allowed state, including
                    // COMPLETE on a replay, is treated as a fresh START and captures the duration.
                    if (state == PlayerState.PAUSE) {
                        setState(PlayerState.RESUME);
                    } else {
                        total = getDuration();
                        setState(PlayerState.START);
                    }
                    // Removing before posting keeps exactly one progress timer queued, even when
                    // start is called repeatedly.
                    handler.getThreadHandler().removeCallbacks(timeTask);
                    handler.getThreadHandler().postDelayed(timeTask, 500);
                }
            }
        });
    }


    private void setState(final PlayerState state) {
        // Repeating the current state notifies no one.
        if (state != this.state) {
            final PlayerState oldState = this.state;
            // The listener runs later on the UI thread with the captured old and new pair. The
            // field is updated right away, so code on the handler thread sees the new state at
            // once.
            this.post(new Runnable() {
                @Override
                public void run() {
                    if (onPlayerStateChanged != null) {
                        onPlayerStateChanged.onStateChanged(oldState, state);
                    }
                }
            });
            this.state = state;
        }
    }

    public void prepare() {

        this.autoPlay = false;
        handler.getThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    setState(PlayerState.PREPARING);
                    // Attaches the surface if the texture is already available. Otherwise
                    // onSurfaceTextureAvailable attaches it when it appears.
                    if (surface != null) {
                        mediaPlayer.setSurface(surface);
                    }
                    mediaPlayer.prepare();
                }
            }
        });


    }

    public void prepareAndPlay() {

        // onPrepared reads this flag and calls start once preparation completes.
        this.autoPlay = true;

        handler.getThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    setState(PlayerState.PREPARING);
                    if (surface != null) {
                        mediaPlayer.setSurface(surface);
                    }
                    mediaPlayer.prepare();
                }
            }
        });


    }


    public void stop() {

        // Drops every command and progress tick still queued, so an earlier start or seek cannot
        // run after the stop.
        handler.getThreadHandler().removeCallbacksAndMessages(null);

        handler.getThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    setState(PlayerState.STOP);
                }
            }
        });
    }

    public void release() {

        // Clears the queue for the same reason as stop. The handler thread ends once the release
        // has run.
        handler.getThreadHandler().removeCallbacksAndMessages(null);

        handler.getThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {

                    mediaPlayer.stop();
                    mediaPlayer.release();
                    setState(PlayerState.RELEASE);
                }
            }
        });
        // Posts made after this no longer run, so the view cannot be reused once released.
        handler.quitSafely();
    }

    /**
     * Unlike the commands, these getters call the player directly on the caller's thread.
     */
    public long getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    public void setLooping(boolean isLooping) {
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(isLooping);
        }
    }


    public void setPlayerCallback(OnPlayerCallBack callback) {
        this.callback = callback;
    }


    public void setOnPlayerStateChanged(OnPlayerStateChanged onPlayerStateChanged) {
        this.onPlayerStateChanged = onPlayerStateChanged;
    }


    public void reset() {

        handler.getThreadHandler().removeCallbacksAndMessages(null);

        handler.getThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                    setState(PlayerState.RESET);
                    total = 0;
                }
            }
        });
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

        if (mediaPlayer != null) {
            // A different texture replaces an earlier one, so the old texture and its Surface are
            // released before new ones are created.
            if (surfaceTexture != null && surfaceTexture != surface) {
                surfaceTexture.release();
                this.surface.release();
            }

            this.surface = new Surface(surface);
            this.surfaceTexture = surface;
            // Each new texture becomes a Surface handed straight to the player, so video keeps
            // rendering after the view is recreated.
            mediaPlayer.setSurface(this.surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Both are released and cleared. prepare then skips setSurface until a new texture is
        // available.
        this.surface.release();
        surfaceTexture.release();
        surfaceTexture = null;
        this.surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    private Runnable timeTask = new Runnable() {
        @Override
        public void run() {
            // Ticks only for START(3), PAUSE(4) and RESUME(5). Reaching COMPLETE or any later
            // state ends the loop, because the next tick is not scheduled.
            if (mediaPlayer != null && state.value > PlayerState.PREPARED.value && state.value < PlayerState.COMPLETE.value) {
                YLPlayerView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        // Position and duration are read on the UI thread. The next tick is then
                        // queued back on the handler thread 500 ms later.
                        onProgress(getCurrentPosition(), getDuration());
                        handler.getThreadHandler().postDelayed(timeTask, 500);
                    }
                });
            }
        }
    };


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window releases the player and ends the handler thread.
        release();
    }

    @Override
    public void onBufferProgress(int percent) {
        if (callback != null) {
            callback.onBufferProgress(percent);
        }
    }

    @Override
    public void onComplete() {
        // Records the state before forwarding, so a callback that calls start sees COMPLETE and is
        // allowed to replay.
        setState(PlayerState.COMPLETE);
        if (callback != null) {
            callback.onComplete();
        }
    }

    @Override
    public void onError(int what, int extra) {
        // Moving to ERROR makes later start calls a no-op until reset or prepare changes the state
        // again.
        setState(PlayerState.ERROR);
        if (callback != null) {
            callback.onError(what, extra);
        }
    }

    @Override
    public void onPrepared() {

        setState(PlayerState.PREPARED);
        if (callback != null) {
            callback.onPrepared();
        }

        if (autoPlay) {
            // start posts to the handler thread, so it runs after this callback returns.
            start();
        }
    }

    @Override
    public void onSeekComplete() {
        if (callback != null) {
            callback.onSeekComplete();
        }

    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        if (callback != null) {
            callback.onVideoSizeChanged(width, height);
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        if (callback != null) {
            callback.onInfo(what, extra);
        }
    }

    @Override
    public void onProgress(final long position, final long duration) {

        if (callback != null) {
            callback.onProgress(position, duration);
        }

    }
}
