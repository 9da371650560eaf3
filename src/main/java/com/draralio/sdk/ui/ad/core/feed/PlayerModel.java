/*
 * Manages one PlayerView inside a container that swaps visibility with a placeholder view. play
 * shows the container and replaces any earlier player, and release restores the placeholder.
 * pause, resume and canBack forward to the current player when there is one.
 */
package com.draralio.sdk.ui.ad.core.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.player.PlayerView;
import com.draralio.sdk.player.UserCallback;
import com.draralio.sdk.ui.ad.entity.AdEntity;

public class PlayerModel {

    private final Context   mContext;

    private final ViewGroup mPlayerContainer;

    private final ViewGroup mViewStub;

    private String mVideoId;

    private PlayerView mPlayerView;

    public PlayerModel(ViewGroup playerContainer,ViewGroup viewStub) {
        // The container is required because it supplies the Context used to build each PlayerView.
        if (playerContainer == null) {
            throw new RuntimeException("player must have a container");
        }
        mPlayerContainer = playerContainer;
        mViewStub = viewStub;
        mContext = mPlayerContainer.getContext();
    }

    public void play(AdEntity entity, UserCallback innerUserCallback) {
        if (entity == null){
            return;
        }
        mViewStub.setVisibility(View.GONE);
        mPlayerContainer.setVisibility(View.VISIBLE);
        // Any earlier player is released and removed first, so the container holds at most one
        // PlayerView.
        if (mPlayerView != null) {
            mPlayerView.release();
            mPlayerContainer.removeView(mPlayerView);
        }
        mPlayerView = new PlayerView(mContext);
        mPlayerView.addUserCallback(innerUserCallback);
        mPlayerView.setControllerStyle(4);

        mPlayerContainer.addView(mPlayerView);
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
        boolean released = false;
        if (mPlayerView != null){
            released = mPlayerView.release();
        }
        // The placeholder is restored and the container emptied only when PlayerView.release
        // reports success; otherwise the views stay as they are.
        if (released){
            mViewStub.setVisibility(View.VISIBLE);
            mPlayerContainer.removeAllViews();
            mPlayerContainer.setVisibility(View.GONE);
        }
    }

    public boolean checkPlaying(String id){
        // TextUtils.equals treats two nulls as equal, so a null id matches while mVideoId is null.
        return TextUtils.equals(mVideoId,id);
    }

    public boolean canBack() {
        // With no player present, back navigation is allowed.
        return (mPlayerView == null) || mPlayerView.canBack();
    }
}
