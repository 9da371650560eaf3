/*
 * Assembles parameters for a stall during playback or after a seek. The constructor stamps the
 * start time and the positions, and report builds a map from the base parameters plus the buffer
 * result, positions in seconds and elapsed milliseconds. Seek stalls add rtm, failed and bpos;
 * other stalls add stype "1".
 */
package com.draralio.sdk.player.report;

import com.draralio.sdk.player.entity.PlayData;

import java.util.HashMap;
import java.util.Map;

/**
 * 卡顿上报
 */
public class StuckReport {

    private Map mBaseParams;
    private long mBpos;
    private long mSpos;
    private long mStuckBeginMills;

    public StuckReport(PlayData playData, Map baseParams, boolean seekStuck, long spos, long bpos) {
        this.mBaseParams = baseParams;
        this.mBpos = bpos;
        this.mSpos = spos;
        // For a non-seek stall, spos takes the value of bpos, so both positions are the same.
        if (!seekStuck) {
            this.mSpos = bpos;
        }
        this.mStuckBeginMills = System.currentTimeMillis();
    }

    public void report(boolean isSeekStuck, int succ, String result) {
        long stuckEndMills = System.currentTimeMillis();
        Map params = new HashMap();
        // Base parameters are copied, so the caller's map is left unchanged.
        params.putAll(mBaseParams);
        params.put("buffer", succ);
        // Positions are stored in milliseconds and converted to whole seconds here.
        params.put("spos", mSpos / 1000);
        params.put("btm", stuckEndMills - mStuckBeginMills);
        if (isSeekStuck) {
            // Equals btm, since both come from the same two clock reads.
            params.put("rtm", (stuckEndMills - mStuckBeginMills));
            params.put("failed", result);
            params.put("bpos", mBpos / 1000);
        } else {
            params.put("stype", "1");
        }
    }

}
