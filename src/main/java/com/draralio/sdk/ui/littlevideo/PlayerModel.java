/*
 * Keeps one PlayerView at a time inside a container: play() releases whatever was playing, builds
 * a new PlayerView with the stored mobile-network listener and the caller's callback, adds it to
 * the container and starts the short video. pause, resume, isPlaying and setNeedPlay act on the
 * current view and do nothing when there is none. replay restarts the last MediaInfo on that view.
 * The second view group is made visible on every release.
 */
package com.draralio.sdk.ui.littlevideo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.player.PlayerView;
import com.draralio.sdk.player.UserCallback;

/**
 * Description : 播放器Model
 */
public class PlayerModel {
    private final ViewGroup mPlayerContainer;
    private final ViewGroup mViewStub;
    private final Context mContext;
    //出于流量对话框的回调
    PlayerView.OnMobileListener onMobileListener;
    private PlayerView mPlayerView;
    private MediaInfo mLastMediaInfo;

    /**
     * A null container is rejected at construction; the context for later PlayerViews is taken
     * from it.
     */
    public PlayerModel(ViewGroup vg, ViewGroup vs) {
        if (vg == null) {
            throw new RuntimeException("player must have a container");
        }
        mPlayerContainer = vg;
        mViewStub = vs;
        mContext = mPlayerContainer.getContext();
    }

    public MediaInfo getmLastMediaInfo() {
        return mLastMediaInfo;
    }

    /**
     * Stored so players created later get it, and applied at once to the current player.
     */
    public void setOnMobileListener(PlayerView.OnMobileListener onMobileListener) {
        this.onMobileListener = onMobileListener;
        if (mPlayerView != null) {
            mPlayerView.setOnMobileListener(onMobileListener);
        }
    }

    public String play(MediaInfo data, UserCallback innerUserCallback) {
        // Null data returns "" and leaves the current player untouched.
        if (data == null) {
            return "";
        }

        // Releasing first leaves the container holding only the new view.
        release();

        mLastMediaInfo = data;

        mPlayerView = new PlayerView(mContext);
        if (null != onMobileListener) {
            mPlayerView.setOnMobileListener(onMobileListener);
        }
        mPlayerView.addUserCallback(innerUserCallback);
        mPlayerView.setControllerStyle(1);
        mPlayerContainer.addView(mPlayerView);

        return mPlayerView.playShortVideo(mLastMediaInfo, true, false);
    }


    public void pause() {
        if (mPlayerView != null) {
            FSLogcat.e("LittleVideoFragment", "pause player2");
            mPlayerView.setNeedPlay(false);
            mPlayerView.pause();
        }
    }

    public boolean resume() {
        boolean isResume = false;
        if (mPlayerView != null) {
            // Resume is skipped when the controller reports state 8; the return value says whether
            // resume was called.
            if (mPlayerView.getPlayerController() == null || mPlayerView.getPlayerController().getCurrentState() != 8) {
                mPlayerView.resume();
                isResume = true;
            }
        }
        return isResume;
    }

    public void release() {
        // Shows the stub and empties the container; mPlayerView keeps its reference to the
        // released view.
        mViewStub.setVisibility(View.VISIBLE);
        if (mPlayerView != null) {
            mPlayerView.release();
        }
        mPlayerContainer.removeAllViews();
    }

    public boolean isPlaying() {
        if (mPlayerView == null) return false;
        return mPlayerView.isPlaying();
    }

    public void replay() {
        // Needs an earlier play(), since it uses the current view and the last MediaInfo.
        mPlayerView.playShortVideo(mLastMediaInfo, true, true);
    }

    public PlayerView getPlayerView() {
        return mPlayerView;
    }

    public void setNeedPlay(boolean b) {
        if (mPlayerView != null) mPlayerView.setNeedPlay(b);
    }
}
