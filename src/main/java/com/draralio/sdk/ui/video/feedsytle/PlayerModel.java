/*
 * Puts one PlayerView into a given container and swaps it with a cover view. play hides the cover,
 * builds and attaches a new PlayerView, and starts it. release shows the cover, releases the
 * player, empties the container and hides it. pause, resume and canBack act only once a player
 * exists. The stored video id lets callers test whether a given row is the one playing.
 */
package com.draralio.sdk.ui.video.feedsytle;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.player.PlayerView;
import com.draralio.sdk.player.UserCallback;

/**
 * <pre>
 *     desc   : 播放控制的类
 * </pre>
 */

public class PlayerModel {

    private PlayerView mPlayerView;
    private final Context mContext;
    private MediaInfo mLastMediaInfo;
    private final ViewGroup mPlayerContainer;
    private final ViewGroup mViewStub;
    private String mVideoId;

    public PlayerModel(ViewGroup container, ViewGroup coverContainer) {
        if (container == null) {
            // Refused at once because the context is read from the container right away and every
            // later call uses it.
            throw new RuntimeException("player must have a container");
        }
        mPlayerContainer = container;
        mViewStub = coverContainer;
        mContext = mPlayerContainer.getContext();
    }

    public void play(MediaInfo info, UserCallback innerUserCallback) {
        if (info == null) {
            return;
        }
        mViewStub.setVisibility(View.GONE);
        mPlayerContainer.setVisibility(View.VISIBLE);

        mLastMediaInfo = info;
        // Each play builds a new PlayerView and adds it to the container; VideoFeedFragment
        // releases the old model before calling this.
        mPlayerView = new PlayerView(mContext);
        mPlayerView.addUserCallback(innerUserCallback);
        mPlayerView.setControllerStyle(3);
        mPlayerContainer.addView(mPlayerView);
        mPlayerView.play(info);
        // Saved after starting, so checkPlaying can later match a row's video id.
        mVideoId = info.getVideo_id();
    }

    public void pause() {
        if (mPlayerView != null) {
            mPlayerView.pause();
        }
    }

    public void resume() {
        if (mPlayerView != null) {
            mPlayerView.resume();
        }
    }

    public void release() {

        mViewStub.setVisibility(View.VISIBLE);
        if (mPlayerView != null) {
            // The player is released before its view is removed, so the cover reappears over an
            // idle container.
            mPlayerView.release();
        }
        // 移除播放器，显示预览图
        mPlayerContainer.removeAllViews();
        mPlayerContainer.setVisibility(View.GONE);

    }

    public boolean isPlaying() {
        return mPlayerView.isPlaying();
    }

    /** 检查播放器的mediaInfo 是不是当前的，方便释放 */
    public boolean checkPlaying(String videoId) {
        // TextUtils.equals counts two nulls as equal, so a null id matches before any play.
        return TextUtils.equals(mVideoId, videoId);
    }

    public boolean canBack() {
        return mPlayerView != null && mPlayerView.canBack();
    }
}
