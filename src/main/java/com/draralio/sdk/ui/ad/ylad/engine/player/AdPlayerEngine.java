package com.draralio.sdk.ui.ad.ylad.engine.player;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.entity.Play;
import com.draralio.sdk.player.PlayerView;
import com.draralio.sdk.player.UserCallback;
import com.draralio.sdk.player.core.HttpProxy;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.ui.ad.entity.AdEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one PlayerView inside a required container. It hides the still view while an ad video
 * plays and forwards player events to OnPlayerListener, together with the ad.
 */
public class AdPlayerEngine {
    private final String TAG = AdPlayerEngine.class.getSimpleName();
    private final ViewGroup mPlayerContainer;
    private final View mViewStill;
    private final Context mContext;
    private PlayerView mPlayerView;
    private AdEntity mAdEntity;
    public PlayData data;
    OnPlayerListener playerListener;
    private UserCallback mUserCallback;

    /**
     * The container's Context builds every PlayerView, so a null container is rejected. The still
     * view may be null, and then only the container's visibility changes.
     */
    public AdPlayerEngine(ViewGroup container, View still) {
        if (container == null) {
            throw new RuntimeException("player must have a container");
        }
        mPlayerContainer = container;
        mViewStill = still;
        mContext = mPlayerContainer.getContext();
        // One callback is shared by every PlayerView this engine creates. Event codes not listed
        // below are ignored, and it always returns false.
        mUserCallback = new UserCallback() {
            @Override
            public boolean event(int event, PlayData playData, int positionMD5) {
                switch (event) {
                    case 1://视频初始化
                        if (playerListener != null) {
                            // Each event carries mAdEntity as read at event time, which is the ad
                            // last passed to play().
                            playerListener.onPrepared(mAdEntity, playData);
                        }
                        break;
                    case 8://视频播放错误
                        if (playerListener != null) {
                            playerListener.onError(mAdEntity, playData);
                        }
                        break;
                    case 12://视频开始
                        if (playerListener != null) {
                            playerListener.onResume(mAdEntity, playData);
                        }
                        break;
                    case 3://视频暂停
                        if (playerListener != null) {
                            playerListener.onPause(mAdEntity, playData);
                        }
                        break;
                    case 6://视频完成
                        if (playerListener != null) {
                            playerListener.onComplete(mAdEntity, playData);
                        }
                        break;
                    case 11://定时回调
                        if (playerListener != null) {
                            playerListener.onTimePosition(mAdEntity, playData);
                        }
                        break;
                }
                return false;
            }
        };
    }

    public void setOnPlayerListener(OnPlayerListener listener) {
        this.playerListener = listener;
    }

    /**
     * Returns 0 unless a player exists and is playing, so a paused video also reports 0.
     */
    public long getCurrentPosition() {
        if (mPlayerView != null && mPlayerView.getPlayer() != null && mPlayerView.getPlayer().isPlaying()) {
            return mPlayerView.getPlayer().getCurrentPosition();
        }
        return 0;
    }

    /**
     * Plays only the first material's video. An unusable ad is just logged: state and views stay
     * as they were, and this is still returned so calls can chain.
     */
    public AdPlayerEngine play(AdEntity adEntity, boolean mute, ViewGroup.LayoutParams paramsParent) {
        if (adEntity == null || adEntity.getMaterials() == null || adEntity.getMaterials().isEmpty()
                || TextUtils.isEmpty(adEntity.getMaterials().get(0).getVideo())) {
            FSLogcat.e(TAG, "ad illegal, play ignore");
            return this;
        }

        mAdEntity = adEntity;
        // The container is shown before the player is attached. Each call builds a fresh
        // PlayerView and adds it beside whatever the container already holds; clearing is left to
        // release().
        showPlayer();

        mPlayerView = new PlayerView(mContext);
        mPlayerView.addUserCallback(mUserCallback);
        mPlayerView.setControllerStyle(5);

        // Without layout params the container's default params apply.
        if (paramsParent != null) {
            mPlayerContainer.addView(mPlayerView, paramsParent);
        } else {
            mPlayerContainer.addView(mPlayerView);
        }

        data = new PlayData(adEntity.getAdPos());
        data.setMute(mute);
        List<Play> playList = new ArrayList<>();
        Play play = new Play();
        play.setShowWater(false);
        String videoUrl = adEntity.getMaterials().get(0).getVideo();
        // The player loads the address HttpProxy returns, not the raw material URL.
        videoUrl = HttpProxy.getInstance().get(videoUrl);
        play.setUri(videoUrl);
        playList.add(play);
        data.setPlayList(playList);
        // Ad video is allowed to play over mobile data.
        data.setAllowMobilePlay(true);
        // The playlist always has exactly one item.
        mPlayerView.playDirect(data);
        return this;
    }

    /**
     * Same as the three-argument play with no layout params, minus the returned engine.
     */
    public void play(AdEntity adEntity, boolean mute) {
        play(adEntity, mute, null);
    }

    public void pause() {
        if (mPlayerView != null)
            mPlayerView.pause();
    }

    public void resume() {
        if (mPlayerView != null) mPlayerView.resume();
    }

    public boolean isComplete() {
       return mPlayerView.isComplete();
    }

    /**
     * The container is cleared and the still view restored only when PlayerView.release() returns
     * true; otherwise the views stay on screen. mPlayerView keeps its reference either way.
     */
    public void release() {

        boolean isSimpleRelease = false;
        if (mPlayerView != null) {
            isSimpleRelease = mPlayerView.release();

        }
        if (isSimpleRelease) {
            hidePlayer();
        }
    }

    private void showPlayer() {
        if (mViewStill != null)
            mViewStill.setVisibility(View.GONE);
        mPlayerContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Removes every child of the container, not just the player.
     */
    private void hidePlayer() {
        if (mViewStill != null)
            mViewStill.setVisibility(View.VISIBLE);
        mPlayerContainer.removeAllViews();
        mPlayerContainer.setVisibility(View.GONE);

    }


    /**
     * Compares by reference, so an equal but different AdEntity gives false. It also needs the
     * player view to still have children.
     */
    public boolean isPlaying(AdEntity adEntity) {
        return mAdEntity != null && mAdEntity == adEntity && mPlayerView != null && mPlayerView.getChildCount() > 0;
    }

    public boolean isMediaPlaying() {
        return mPlayerView.isPlaying();
    }
}
