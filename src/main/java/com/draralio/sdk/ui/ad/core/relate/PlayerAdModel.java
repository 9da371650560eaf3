/*
 * Plays the video of one ad inside a caller-supplied container and reports the playback to the ad
 * reporting services. play builds a fresh PlayerView for the first material's video, hides the
 * still view and shows the stub view that catches clicks. The UserCallback turns player action ids
 * into OnPlayerListener calls and fills the entity's AdReportParams before each AdReport call, so
 * every report reads values set by the latest event. release hides everything again and marks the
 * extra data reported when any buffer was reported.
 */
package com.draralio.sdk.ui.ad.core.relate;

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
import com.draralio.sdk.report.AdReportBody;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.ad.Adjump;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.mt.ExtraData;
import com.draralio.sdk.ui.ad.report.AdReport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlayerAdModel implements View.OnClickListener{
    private final String TAG = PlayerAdModel.class.getSimpleName();
    /**
     * mViewStill is shown whenever the video is not on screen (completion, error, hidePlayer).
     * mViewStub overlays the player while it plays and receives the clicks.
     */
    private final View mViewStill, mViewStub;
    private final ViewGroup mPlayerContainer;
    private final Context mContext;
    private PlayerView mPlayerView;
    private AdEntity mAdEntity;
    private UserCallback mUserCallback;

    /**
     * Only the container is required. The two views may be null, and every use of them is
     * null-checked.
     */
    public PlayerAdModel(ViewGroup container, View viewStub, View viewStill){
        if (container == null) throw new RuntimeException("player must have a container");
        mPlayerContainer = container;
        mViewStill = viewStill;
        mViewStub = viewStub;
        mContext = mPlayerContainer.getContext();
        // Events are ignored until play has stored an entity, and whenever playData is null. The
        // callback always returns false.
        mUserCallback = new UserCallback() {
            @Override
            public boolean event(int actionId, PlayData playData, int playerHashCode) {
                if (mAdEntity == null) return false;
                if (playData == null) return false;

                switch (actionId) {
                    case 1://准备完成
                        if (null != playerListener)
                            playerListener.onPrepared(playData.getDuration());
                        mAdEntity.getAdReportParams().videoTime = playData.getDuration();
                        mAdEntity.getAdReportParams().beginTimeMill = 0;
                        mAdEntity.getAdReportParams().endTimeMill = playData.getDuration();
                        mAdEntity.getAdReportParams().currentMill = 0;
                        // playType is set to 1 on prepare, 2 on pause and 3 on resume. Completion,
                        // error and progress leave it at its last value.
                        mAdEntity.getAdReportParams().playType = 1;
                        mAdEntity.getAdReportParams().timeStamp = System.currentTimeMillis();
                        AdReport.getInstance().reportVideoBegin(mAdEntity, false);
                        break;
                    case 3://暂停了
                        if (null != playerListener) playerListener.onPause();
                        mAdEntity.getAdReportParams().videoTime = playData.getDuration();
                        // On pause the reported window ends where playback stopped. For example, a
                        // pause at 12000 of 30000 gives videoTime 30000 and endTimeMill =
                        // currentMill = 12000.
                        mAdEntity.getAdReportParams().endTimeMill = playData.getCurrentPos();
                        mAdEntity.getAdReportParams().currentMill = playData.getCurrentPos();
                        mAdEntity.getAdReportParams().playType = 2;
                        mAdEntity.getAdReportParams().timeStamp = System.currentTimeMillis();
                        AdReport.getInstance().reportVideoPause(mAdEntity);
                        break;
                    case 6://播放完成
                        if (null != mViewStill)
                            mViewStill.setVisibility(View.VISIBLE);
                        if (null != playerListener) playerListener.onComplete();
                        mAdEntity.getAdReportParams().videoTime = playData.getDuration();
                        mAdEntity.getAdReportParams().endTimeMill = playData.getDuration();
                        mAdEntity.getAdReportParams().currentMill = playData.getDuration();
                        mAdEntity.getAdReportParams().timeStamp = System.currentTimeMillis();
                        AdReport.getInstance().reportVideoFinish(mAdEntity, false);
                        break;
                    case 8://播放器发生错误
                        if (null != mViewStill)
                            mViewStill.setVisibility(View.VISIBLE);
                        // No report fields are updated here, so the failure report carries the
                        // values from the previous event.
                        AdReport.getInstance().reportVideoFail(mAdEntity, false);
                        break;
                    case 11://播放进度
                        if (null != playerListener)
                            playerListener.onTimePosition(playData.getCurrentPos(), playData.getDuration());
                        // Each progress tick resets endTimeMill to the full duration and moves
                        // currentMill. reportVideoBuffer is called on every tick.
                        mAdEntity.getAdReportParams().videoTime = playData.getDuration();
                        mAdEntity.getAdReportParams().endTimeMill = playData.getDuration();
                        mAdEntity.getAdReportParams().currentMill = playData.getCurrentPos();
                        mAdEntity.getAdReportParams().timeStamp = System.currentTimeMillis();
                        AdReport.getInstance().reportVideoBuffer(mAdEntity, false);
                        break;
                    case 12://恢复播放
                        if(null != playerListener)playerListener.onResume();
                        mAdEntity.getAdReportParams().videoTime = playData.getDuration();
                        // On resume the window restarts at the current position. A resume at 12000
                        // of 30000 gives beginTimeMill 12000 and endTimeMill 30000.
                        mAdEntity.getAdReportParams().beginTimeMill = playData.getCurrentPos();
                        mAdEntity.getAdReportParams().endTimeMill = playData.getDuration();
                        mAdEntity.getAdReportParams().currentMill = playData.getCurrentPos();
                        mAdEntity.getAdReportParams().playType = 3;
                        mAdEntity.getAdReportParams().timeStamp = System.currentTimeMillis();
                        AdReport.getInstance().reportVideoResume(mAdEntity);
                        break;
                    default:
                        break;
                }
                return false;
            }
        };
    }

    /**
     * Package-private and may be null. Every callback above checks it before use.
     */
    OnPlayerListener playerListener;

    public void setOnPlayerListener(OnPlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    /**
     * Returns 0 both when there is no player and when the player is paused, not the last known
     * position.
     */
    public long getCurrentPosition() {
        if (mPlayerView != null && mPlayerView.getPlayer() != null && mPlayerView.getPlayer().isPlaying()) {
            return mPlayerView.getPlayer().getCurrentPosition();
        }
        return 0;
    }

    public void play(AdEntity adEntity, boolean isMute) {
        play(adEntity, isMute, null);
    }

    /**
     * Only the first material's video is played. A null entity, a null or empty material list or
     * an empty video URL returns early and leaves the current player untouched. params, when
     * given, sizes the player inside the container.
     */
    public void play(AdEntity adEntity, boolean isMute, ViewGroup.LayoutParams params) {
        if (adEntity == null || adEntity.getMaterials() == null || adEntity.getMaterials().isEmpty() ||
                TextUtils.isEmpty(adEntity.getMaterials().get(0).getVideo())) {
            FSLogcat.e(TAG, "1ad illegal, play ignore");
            return;
        }
        // The entity is stored before the new player is created, so that player's first callbacks
        // already find it.
        mAdEntity = adEntity;
        showPlayer();
        // A new PlayerView is added on every call. Any earlier PlayerView is released and removed
        // from the container first.
        if (mPlayerView != null) {
            mPlayerView.release();
            mPlayerContainer.removeView(mPlayerView);
        }
        mPlayerView = new PlayerView(mContext);
        mPlayerView.addUserCallback(mUserCallback);
        mPlayerView.setControllerStyle(5);
        if (null != params) {
            mPlayerContainer.addView(mPlayerView, params);
        } else {
            mPlayerContainer.addView(mPlayerView);
        }

        // The play list holds a single item with the watermark off and mobile-network playback
        // allowed.
        PlayData playData = new PlayData(adEntity.getAdPos());
        playData.setMute(isMute);
        List<Play> plays = new ArrayList<>();
        Play play = new Play();
        play.setShowWater(false);
        String video = adEntity.getMaterials().get(0).getVideo();

        // The string returned by HttpProxy replaces the raw material URL as the uri that is
        // played.
        video = HttpProxy.getInstance().get(video);
        play.setUri(video);
        plays.add(play);
        playData.setPlayList(plays);
        playData.setAllowMobilePlay(true);
        mPlayerView.playDirect(playData);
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

    /**
     * Call only after play has created a player.
     */
    public boolean isComplete(){
        return mPlayerView.isComplete();
    }

    /**
     * The UI is hidden and the buffers are checked only when PlayerView.release returns true. A
     * null or empty buffer list leaves the reported flag as it is.
     */
    public void release() {
        boolean released = false;
        if (mPlayerView != null) released = mPlayerView.release();
        if (released) {
            hidePlayer();
            if(mAdEntity.getExtraData() != null){
                List<ExtraData.Buffer> bufferList = mAdEntity.getExtraData().getBuffer();
                if(bufferList == null || bufferList.size() == 0) return;
                for(ExtraData.Buffer buffer: bufferList ){
                    if(buffer.isReported()){
                        mAdEntity.getExtraData().setReported(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The click listener is registered on the stub here. Clicks can therefore only arrive after
     * play has stored mAdEntity, which onClick depends on.
     */
    private void showPlayer() {
        if (null != mViewStill) mViewStill.setVisibility(View.GONE);
        if (null != mViewStub) {
            mViewStub.setOnClickListener(this);
            mViewStub.setVisibility(View.VISIBLE);
        }
        mPlayerContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Removes every child of the container, not only the PlayerView. mPlayerView still refers to
     * the detached view until the next play.
     */
    private void hidePlayer() {
        if (null != mViewStill) mViewStill.setVisibility(View.VISIBLE);
        mPlayerContainer.removeAllViews();
        mPlayerContainer.setVisibility(View.GONE);
        if (null != mViewStub) {
            mViewStub.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The click is reported as AD_CLICK with buffer 1 before the jump, using the identifiers
        // of the entity currently playing.
        AdReportBody adReportBody = new AdReportBody();
        adReportBody.setAd_id(mAdEntity.getAdSlotId());
        adReportBody.setAd_source(String.valueOf(202));
        adReportBody.setAd_type(mAdEntity.getAdPos());
        adReportBody.setPos(mAdEntity.getPosition());
        adReportBody.setBuffer(1);
        adReportBody.setReq_id(mAdEntity.getReqId());
        YLReport.instance().report(YLReport.EVENT.AD_CLICK, adReportBody);
        Adjump.jumpOld(v.getContext(), v, mAdEntity, mViewStub);
    }

    /**
     * Compares entity identity, not equals. A true result means a player with at least one child
     * view exists for this exact entity, not that media is playing; isMediaPlaying answers that.
     */
    public boolean isPlaying(AdEntity adEntity) {
        if (mAdEntity == null || mAdEntity != adEntity || mPlayerView == null
                || mPlayerView.getChildCount() <= 0) return false;
        return true;
    }

    public boolean isMediaPlaying() {
        if (mPlayerView == null) return false;
        return mPlayerView.isPlaying();
    }

    /**
     * Each method mirrors one player event: prepared, resumed, paused, completed and progress.
     * Player errors have no callback here.
     */
    public interface OnPlayerListener {
        void onPrepared(long duration);

        void onResume();

        void onPause();

        void onComplete();

        void onTimePosition(long currentPosition, long duration);
    }
}
