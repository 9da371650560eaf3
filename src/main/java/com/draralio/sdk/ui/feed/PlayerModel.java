/*
 * Controls one inline PlayerView inside a container that takes turns with a placeholder view. play
 * hides the placeholder, shows the container and puts a fresh PlayerView in it. release undoes
 * this only when the player reports a successful release. pause, resume, isPlaying and canBack
 * pass through to the current PlayerView when there is one, and checkPlaying compares against the
 * video id from the last play call.
 */
package com.draralio.sdk.ui.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.player.PlayerView;
import com.draralio.sdk.player.UserCallback;

public class PlayerModel {
    private PlayerView mPlayerView;
    private MediaInfo mLastMediaInfo;
    private final ViewGroup mViewStub;
    private final Context mContext;
    private final ViewGroup mPlayerContainer;
    private String mVideoId;

    public PlayerModel(ViewGroup playerContainer, ViewGroup viewStub) {
        // A null container fails at once because the context and every later view change depend on
        // it.
        if (playerContainer == null)
            throw new RuntimeException("player must have a container");
        this.mPlayerContainer = playerContainer;
        this.mViewStub = viewStub;
        this.mContext = mPlayerContainer.getContext();
    }

    public void play(MediaInfo mediaInfo, UserCallback innerUserCallback) {
        if (mediaInfo == null) return;

        mViewStub.setVisibility(View.GONE);
        mPlayerContainer.setVisibility(View.VISIBLE);
        mLastMediaInfo = mediaInfo;

        // A new PlayerView is made on each call. Any older one is released and removed first.
        if (mPlayerView != null) {
            mPlayerView.release();
            mPlayerContainer.removeView(mPlayerView);
        }
        mPlayerView = new PlayerView(mContext);
        mPlayerView.addUserCallback(innerUserCallback);
        mPlayerView.setControllerStyle(4);
        mPlayerContainer.addView(mPlayerView);
        mPlayerView.play(mediaInfo);
        // The id survives release, so checkPlaying keeps matching the last video until the next
        // play.
        this.mVideoId = mediaInfo.getVideo_id();
    }

    public void addUserCallBack(UserCallback callback) {
        if (mPlayerView != null)
            mPlayerView.addUserCallback(callback);
    }

    public void pause() {
        if (mPlayerView != null)
            mPlayerView.pause();
    }

    public void resume() {
        if (mPlayerView != null)
            mPlayerView.resume();
    }

    public void release() {
        boolean release = false;
        if (mPlayerView != null) {
            release = mPlayerView.release();
        }
        // If the player reports no release, the container and its PlayerView stay as they are and
        // the placeholder stays hidden.
        if (release) {
            mViewStub.setVisibility(View.VISIBLE);
            mPlayerContainer.removeAllViews();
            mPlayerContainer.setVisibility(View.GONE);
        }
    }

    public boolean isPlaying() {
        return mPlayerView != null && mPlayerView.isPlaying();
    }

    public boolean checkPlaying(String videoId) {
        return TextUtils.equals(mVideoId, videoId);
    }

    public boolean canBack() {
        // With no player, back is always allowed.
        return mPlayerView == null ? true : mPlayerView.canBack();
    }

    public PlayerView getPlayerView() {
        return mPlayerView;
    }
}
