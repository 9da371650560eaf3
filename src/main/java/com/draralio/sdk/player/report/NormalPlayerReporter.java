/*
 * Reporter that forwards every tick except STARTED and PREPARED straight to TickReport, with the
 * caller's prid and spos. It reports pauses through PauseReport and tracks buffering per video id.
 * Unlike FullPlayerReporter, it does not consult ignoreReport.
 */
package com.draralio.sdk.player.report;

import android.text.TextUtils;

import com.draralio.sdk.player.entity.PlayData;

import java.util.ArrayList;
import java.util.List;

public class NormalPlayerReporter extends PlayerReporter {

    /**
     * Reasons listed here are dropped by tick.
     */
    private List<TickEndReason> filters = new ArrayList<>();

    {
        filters.add(TickEndReason.STARTED);
        filters.add(TickEndReason.PREPARED);
    }

    @Override
    public void buffer(PlayData playData, boolean succ, int result, String failed) {
        if (playData == null || TextUtils.isEmpty(playData.getVideoId())) {
            return;
        }
        String videoId = playData.getVideoId();
        BufferReport b = bufferReportMap.get(videoId);
        if (succ) {
            if (b != null) {
                b.report(result, failed);
                bufferReportMap.remove(videoId);
            }
        } else {
            // A failure always starts a new BufferReport, replacing any pending one for this id.
            b = new BufferReport(playData);
            bufferReportMap.put(videoId, b);
        }
    }

    @Override
    public void tick(PlayData playData, long prid, long spos, TickEndReason tickStopReason) {
        if ((filters != null && filters.contains(tickStopReason)) || playData == null || TextUtils.isEmpty(playData.getVideoId())) {
            return;
        }
        TickReport tick = new TickReport(playData);
        // prid and spos pass through unchanged, not as a measured span.
        tick.report(prid, spos, tickStopReason.getV());
    }

    @Override
    public void pauseReport(PlayData playData) {
        // Null PlayData is passed through; PauseReport then skips reporting.
        PauseReport pauseReport = new PauseReport(playData);
        pauseReport.report();
    }
}
