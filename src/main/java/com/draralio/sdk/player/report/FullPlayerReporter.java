/*
 * Reporter that reports buffering and timed playback spans. buffer pairs a failure call, which
 * starts a BufferReport, with a later success call for the same video id, which sends and removes
 * it. tick handles only PAUSE, STARTED, PREPARED and RELEASE. PREPARED and STARTED stamp
 * mStartTickTime, and a later PAUSE or RELEASE reports the span in seconds and clears the stamp.
 * The start stamp is a single field shared across videos.
 */
package com.draralio.sdk.player.report;

import android.text.TextUtils;

import com.draralio.sdk.player.entity.PlayData;

import java.util.ArrayList;
import java.util.List;

public class FullPlayerReporter extends PlayerReporter {

    private long mStartTickTime = 0;

    /**
     * Tick reasons outside this list return early from tick.
     */
    private List<TickEndReason> reasonList = new ArrayList<>();

    public FullPlayerReporter() {
        reasonList.add(TickEndReason.PAUSE);
        reasonList.add(TickEndReason.STARTED);
        reasonList.add(TickEndReason.PREPARED);
        reasonList.add(TickEndReason.RELEASE);

    }

    @Override
    public void buffer(PlayData playData, boolean succ, int result, String failed) {
        if (playData == null || TextUtils.isEmpty(playData.getVideoId())) {
            return;
        }
        String videoId = playData.getVideoId();
        // ignoreReport suppresses buffer reporting entirely, for both start and end.
        if (!playData.isIgnoreReport()) {
            if (succ) {
                // A success with no pending start for this id is ignored.
                BufferReport b = bufferReportMap.get(videoId);
                if (b != null) {
                    b.report(result, failed);
                    bufferReportMap.remove(videoId);
                }
            } else {
                // A second failure before any success replaces the pending report, restarting its
                // clock.
                BufferReport b = new BufferReport(playData);
                bufferReportMap.put(videoId, b);
            }
        }
    }

    @Override
    public void tick(PlayData playData, long prid, long spos, TickEndReason tickStopReason) {
        if (reasonList == null || !reasonList.contains(tickStopReason)) return;
        if (playData == null || TextUtils.isEmpty(playData.getVideoId())) {
            return;
        }
        // PREPARED respects ignoreReport, but STARTED below stamps the start regardless.
        if (tickStopReason == TickEndReason.PREPARED) {
            if (!playData.isIgnoreReport()) {
                mStartTickTime = System.currentTimeMillis();
            }
            return;
        }
        if (tickStopReason == TickEndReason.STARTED) {
            mStartTickTime = System.currentTimeMillis();
            return;
        }
        TickReport tick = new TickReport(playData);
        long currentTime = System.currentTimeMillis();
        long tickTime = currentTime - mStartTickTime;
        // Spans under 100 ms, or with no start recorded, are dropped. The start is reset
        // afterwards, so a second stop needs a new start.
        if (tickTime < 100 || mStartTickTime == 0) {
            mStartTickTime = 0;
            return;
        }
        mStartTickTime = 0;
        // Sends prid 0, and sends spos as the span in whole seconds. For example, 2,500 ms gives
        // 2.
        tick.report(0, tickTime / 1000, tickStopReason.getV());
    }

    @Override
    public void pauseReport(PlayData playData) {
    }

    @Override
    public void destroy(PlayData playData) {
        if (playData == null || TextUtils.isEmpty(playData.getVideoId())) {
            return;
        }
        // Same as the base behaviour, but only for PlayData with a non-empty video id.
        bufferReportMap.clear();
    }
}
