/*
 * Base for ad renderers that embed a video player. It lazily creates one AdPlayerEngine and
 * registers itself as that engine's listener. Player callbacks (prepared, position, pause, resume,
 * complete and error) are turned into report fields on the AdEntity and matching AdReport calls.
 * Host pause, resume and destroy are forwarded to the engine. Subclasses create the player through
 * createAdPlayer while rendering, and their overrides must call super.
 */
package com.draralio.sdk.ui.ad.ylad.engine.adapter;

import android.support.annotation.CallSuper;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.report.AdReport;
import com.draralio.sdk.ui.ad.ylad.YLAdListener;
import com.draralio.sdk.ui.ad.ylad.engine.RenderAdAdapter;
import com.draralio.sdk.ui.ad.ylad.engine.player.AdPlayerEngine;
import com.draralio.sdk.ui.ad.ylad.engine.player.OnPlayerListener;

/**
 * 带播放器的处理
 */
public abstract class AdPlayerAdapter<V extends ViewGroup> extends RenderAdAdapter<V>implements OnPlayerListener {

    /**
     * Single engine used by all callbacks; null until createAdPlayer first runs and null again
     * after onDestroy releases it.
     */
    private AdPlayerEngine adPlayerEngine;

    public AdPlayerAdapter(V rootView, YLAdListener listener) {
        super(rootView, listener);
    }

    /**
     * Builds the engine on the first call and registers this adapter as its listener. Later calls
     * return the same engine and ignore the new group and cover, so a different container only
     * takes effect after onDestroy has cleared the field.
     */
    protected AdPlayerEngine createAdPlayer(ViewGroup viewGroup, View cover) {
        if (adPlayerEngine == null) {
            adPlayerEngine = new AdPlayerEngine(viewGroup, cover);
            adPlayerEngine.setOnPlayerListener(this);
        }
        return adPlayerEngine;
    }

    /**
     * Returns null before createAdPlayer or after onDestroy, so callers must check the result.
     */
    protected AdPlayerEngine getAdPlayer() {
        return adPlayerEngine;
    }

    /**
     * Reports a finished video only when play data and the entity's extra play config are both
     * present. Video time, end and current are all set to the full duration, so a 30000 ms video
     * reports 30000 for each, and begin keeps its earlier value.
     */
    @Override
    @CallSuper
    public void onComplete(AdEntity entity, PlayData playDate) {
        if (playDate == null) {
            return;
        }
        if (entity.getExtraData()!=null&&entity.getExtraData().getPlay()!=null){
            entity.getAdReportParams().videoTime = playDate.getDuration();
            entity.getAdReportParams().endTimeMill = playDate.getDuration();
            entity.getAdReportParams().currentMill = playDate.getDuration();
            entity.getAdReportParams().timeStamp = System.currentTimeMillis();
            AdReport.getInstance().reportVideoFinish(entity, false);
        }
    }

    /**
     * With data, it copies position and duration onto the entity on every call. Only when the
     * entity has both play and buffer config does it also fill the report fields with the live
     * position and send a buffer report.
     */
    @Override
    @CallSuper
    public void onTimePosition(AdEntity entity, PlayData playData) {
        if (playData != null) {
            entity.setCurrentTime(playData.getCurrentPos());
            entity.setVideoDuration(playData.getDuration());
        }
        // The entity fields above are already updated by this point, so only the report step needs
        // this guard.
        if (playData == null) {
            return;
        }
        if (entity.getExtraData() != null && entity.getExtraData().getPlay() != null && entity.getExtraData().getBuffer() != null) {
            entity.getAdReportParams().videoTime = playData.getDuration();
            entity.getAdReportParams().endTimeMill = playData.getDuration();
            entity.getAdReportParams().currentMill = playData.getCurrentPos();
            entity.getAdReportParams().timeStamp = System.currentTimeMillis();
            AdReport.getInstance().reportVideoBuffer(entity, false);
        }
    }

    /**
     * Marks the start of playback: begin and current are reset to 0, end is the duration, and
     * playType is 1 before the begin report.
     */
    @Override
    @CallSuper
    public void onPrepared(AdEntity entity, PlayData data) {
        if (data == null) {
            return;
        }
        if (entity.getExtraData()!=null&&entity.getExtraData().getPlay()!=null){
            entity.getAdReportParams().videoTime = data.getDuration();
            entity.getAdReportParams().beginTimeMill = 0;
            entity.getAdReportParams().endTimeMill = data.getDuration();
            entity.getAdReportParams().currentMill = 0;
            entity.getAdReportParams().playType = 1;
            entity.getAdReportParams().timeStamp = System.currentTimeMillis();
            AdReport.getInstance().reportVideoBegin(entity, false);
        }
    }

    /**
     * Starts a new segment at the current position. For a resume at 12000 ms of a 30000 ms video,
     * begin and current become 12000, end is 30000 and playType is 3.
     */
    @Override
    @CallSuper
    public void onResume(AdEntity entity, PlayData data) {
        if (data == null) {
            return;
        }
        if (entity.getExtraData()!=null&&entity.getExtraData().getPlay()!=null){
            entity.getAdReportParams().videoTime = data.getDuration();
            entity.getAdReportParams().beginTimeMill = data.getCurrentPos();
            entity.getAdReportParams().endTimeMill = data.getDuration();
            entity.getAdReportParams().currentMill = data.getCurrentPos();
            entity.getAdReportParams().playType = 3;
            entity.getAdReportParams().timeStamp = System.currentTimeMillis();
            AdReport.getInstance().reportVideoResume(entity);
        }
    }

    /**
     * Closes the segment at the current position, so end and current are equal and playType is 2.
     * Begin keeps the value that onPrepared or onResume wrote, so the report spans the part just
     * watched.
     */
    @Override
    @CallSuper
    public void onPause(AdEntity entity, PlayData data) {
        if (data == null) {
            return;
        }
        if (entity.getExtraData()!=null&&entity.getExtraData().getPlay()!=null){
            entity.getAdReportParams().videoTime = data.getDuration();
            entity.getAdReportParams().endTimeMill = data.getCurrentPos();
            entity.getAdReportParams().currentMill = data.getCurrentPos();
            entity.getAdReportParams().playType = 2;
            entity.getAdReportParams().timeStamp = System.currentTimeMillis();
            AdReport.getInstance().reportVideoPause(entity);
        }

    }

    /**
     * Sends the failure report without touching the report fields, so they keep whatever the last
     * callback wrote.
     */
    @Override
    @CallSuper
    public void onError(AdEntity entity, PlayData data) {
        if (data == null) {
            return;
        }
        if (entity.getExtraData()!=null&&entity.getExtraData().getPlay()!=null){
            AdReport.getInstance().reportVideoFail(entity, false);
        }
    }

    /**
     * Runs the parent's teardown first, then releases and clears the engine so a later
     * createAdPlayer builds a new one.
     */
    @Override
    @CallSuper
    public void onDestroy() {
        super.onDestroy();
        if (adPlayerEngine != null) {
            adPlayerEngine.release();
            adPlayerEngine = null;
        }
    }

    /**
     * Pauses the engine only when isMediaPlaying returns true.
     */
    @Override
    @CallSuper
    public void onPause() {
        super.onPause();
        if (adPlayerEngine != null && adPlayerEngine.isMediaPlaying()) {
            adPlayerEngine.pause();
        }
    }

    /**
     * Forwards resume whenever an engine exists, with no playing check.
     */
    @Override
    @CallSuper
    public void onResume() {
        super.onResume();
        if (adPlayerEngine != null) {
            adPlayerEngine.resume();
        }
    }
}
