/*
 * Plays short prompt sounds from raw resources through one MediaPlayer, driven from a dedicated
 * handler thread so that getRotation returns without waiting on audio. getRotation schedules each
 * sound to start once the previous one should have ended, using playBeginTime and duration as the
 * shared record of what is playing. playResource does the loading and starting on the play thread.
 * setRotationMode switches muting, startPreview halts the current sound, stopPreview frees the
 * player, and release shuts down the thread and the descriptor.
 */
package com.alibaba.security.biometrics.face.auth.camera.control;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.alibaba.security.biometrics.face.auth.countdown.ErrorReporter;
import com.alibaba.security.biometrics.facelivenesssdk.R;
import com.alibaba.security.biometrics.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;

public class SoundPlayerImpl implements CameraController {

    protected ArrayList<Integer> queue = new ArrayList<Integer>();
    protected Context             context;
    protected MediaPlayer         mediaPlayer;
    protected boolean             muted = false;
    protected int                 resId;
    protected HandlerThread       playThread;
    protected Handler             playHandler;
    protected AssetFileDescriptor assetFd;
    /**
     * Length in milliseconds of the latest scheduled or started sound: first the getDurationOf
     * estimate, then the player's real duration once playback starts.
     */
    private int                   duration;
    /**
     * Wall-clock start of that sound in milliseconds, set ahead of time by getRotation when the
     * sound is delayed; it is written from both the caller's thread and the play thread.
     */
    private long                  playBeginTime;

    /**
     * Starts the play thread here, so every Runnable posted by getRotation and setRotationMode
     * runs in order on that one looper until release quits it.
     */
    public SoundPlayerImpl(Context context){
        this.context = context;
        playThread = new HandlerThread("face-sound-play-thread");
        playThread.start();
        playHandler = new Handler(playThread.getLooper());
        mediaPlayer = new MediaPlayer();

    }

    /**
     * Returns milliseconds until the new sound should end, counting the wait: with face_blink
     * (1400) started 500 ms ago, getRemainTime gives 900, so face_good (720) is posted 900 ms
     * later and 1620 is returned. When muted it returns 0 and posts nothing.
     */
    @Override
    public int getRotation(final int resid) {
        if (muted) {
            return 0;
        }

        // wait for the sound that is still playing before starting the next one
        long delayTime = getRemainTime();
        LogUtil.d("=play delayTime=" + delayTime);
        // Recorded before the Runnable runs, so a second call made during the wait lines up behind
        // this sound too.
        playBeginTime = System.currentTimeMillis() + delayTime;
        duration = getDurationOf(resid);
        if (delayTime > 0) {
            playHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playResource(resid, null);
                }
            }, delayTime);
        } else {
            playHandler.post(new Runnable() {
                @Override
                public void run() {
                    playResource(resid, null);
                }
            });

        }
        return (int) (duration + delayTime);
    }

    /**
     * Loads and starts one sound and returns its length in ms. The callback is invoked only on the
     * muted path. If the inner try fails, the error is reported and the getDurationOf estimate is
     * still returned; a failure in the outer try returns 0.
     */
    public int playResource(int resid, ControlCallback callback) {
        LogUtil.d("=play:resid=" + resid);
        try {

            if (muted) {
                LogUtil.d("isMuted");
                if (callback != null) {
                    callback.onComplete();
                }

                return 0;
            }

            duration = getDurationOf(resid);
            this.resId = resid;
            // From API 19 the old player is released and a new one created for each sound; below
            // that the existing player is reused, and once stopPreview has set it to null nothing
            // plays.
            if (Build.VERSION.SDK_INT >= 19) {
                stopPreview();
                mediaPlayer = MediaPlayer.create(context, resid);
            }
            if (null != mediaPlayer) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                // reset puts the player back in the idle state, the only state in which
                // setDataSource is accepted.
                mediaPlayer.reset();
                try {

                    // Closing the previous descriptor first keeps at most one open.
                    if (assetFd != null) {
                        assetFd.close();
                    }
                    assetFd = context.getResources().openRawResourceFd(resid);
                    mediaPlayer.setDataSource(assetFd.getFileDescriptor(), assetFd.getStartOffset(), assetFd.getLength());
                    // The descriptor is closed as soon as the sound finishes; stopPreview removes
                    // this listener before freeing the player.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            try {
                                if (assetFd != null) {
                                    assetFd.close();
                                    assetFd = null;
                                }
                            } catch (IOException e) {
                                LogUtil.e(e.toString());
                            }
                        }
                    });
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    playBeginTime = System.currentTimeMillis();
                    // The real length replaces the estimate, so getRemainTime measures against it.
                    duration = mediaPlayer.getDuration();
                    LogUtil.i("media time t:" + duration);
                } catch (Throwable e) {
                    ErrorReporter.getInstance().reportError(e);
                    LogUtil.e("faild to play " + e.toString());
                }
            }
        } catch (Throwable ignore) {
            ErrorReporter.getInstance().reportError(ignore);
            LogUtil.e("faild to play:resid=" + resid);
            return 0;
        }
        return duration;
    }

    /**
     * Halts the current sound but keeps the player for reuse; reset returns it to idle.
     */
    @Override
    public void startPreview() {
        if (isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.stop();
        }

        if (null != mediaPlayer) {
            mediaPlayer.reset();
        }

    }

    @Override
    public void setRotationMode(final boolean muted) {
        this.muted = muted;
        if (this.muted) {
            // Posted at the front so the current sound is cut before any waiting plays; those
            // still run later but return at once through the muted check.
            playHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    startPreview();
                }
            });
        }
    }

    // estimated play time in milliseconds of each prompt sound
    public int getDurationOf(int resid) {
        // Resources not listed here count as 200 ms, the same as face_ding.
        if (resid == R.raw.face_good) {
            return 720;
        } else if (resid == R.raw.face_blink) {
            return 1400;
        } else if (resid == R.raw.face_open_mouth) {

            return 1350;
        } else if (resid == R.raw.face_pitch_up || resid == R.raw.face_pitch_down) {

            return 1620;
        } else if (resid == R.raw.face_yaw_left_right) {

            return 1600;
        } else if (resid == R.raw.face_very_good) {

            return 1600;
        } else if (resid == R.raw.face_ding) {
            return 200;
        }
        return 200;
    }

    /**
     * Frees the player and sets it to null; playResource only builds a new one from API 19.
     */
    @Override
    public void stopPreview() {
        if (null != mediaPlayer) {
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.reset();
            mediaPlayer.release();

            mediaPlayer = null;

        }
    }

    /**
     * Ends the player for good: its thread, with any sound still waiting, and the open descriptor.
     */
    @Override
    public void release() {
        stopPreview();
        // quit drops queued and delayed Runnables, so sounds still waiting never play.
        playThread.quit();
        try {
            if (assetFd != null) {
                assetFd.close();
                assetFd = null;
            }
        } catch (IOException e) {
            LogUtil.e(e.toString());
        }
    }

    /**
     * Reports the mute flag set by setRotationMode.
     */
    @Override
    public boolean isReady() {
        return muted;
    }

    /**
     * Milliseconds left of the current sound; results below zero or above 3000 become 0. With a
     * start of 10000, duration 1400 and now 10900, it gives 500. Before any sound, playBeginTime
     * is 0, so the result is negative and becomes 0.
     */
    public long getRemainTime() {

        long tt = playBeginTime + duration - System.currentTimeMillis();
        if (tt < 0 || tt > 3000) {
            tt = 0;
        }
        LogUtil.d("=play getRemainPlayTime remainTime=" + tt + ",playtime=" + duration + ",playBeginTime="
                        + playBeginTime);

        return tt;
    }

    // whether the media player is currently playing
    public boolean isPlaying() {
        boolean res = false;
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                res = true;
            }
        } catch (Throwable t) {
            // player in an invalid state counts as not playing
        }

        return res;
    }
}
