/*
 * Base for player reporters. It defines the tick end reasons and their numeric codes, a shared map
 * of pending BufferReport objects per video id, and a helper that builds the common videoid,
 * definition and taskid parameters. Subclasses choose which ticks and buffering events to report.
 */
package com.draralio.sdk.player.report;

import com.draralio.sdk.player.entity.PlayData;

import java.util.HashMap;
import java.util.Map;

public abstract class PlayerReporter {

    public enum TickEndReason {

        /**
         * Each reason carries its own numeric code, returned by getV, which is what tick reports
         * send.
         */
        SUCCESS(0), PAUSE(4), COMPLETE(2), SEEK(3), PREPARED(100), STARTED(101), RELEASE(1);

        private final int v;

        TickEndReason(int v) {
            this.v = v;
        }

        public int getV() {
            return v;
        }
    }

    /**
     * Keyed by video id, with at most one pending buffering report per video.
     */
    protected Map<String, BufferReport> bufferReportMap = new HashMap<>();

    /**
     * Returns an empty map for null PlayData. Null field values are stored as null, which HashMap
     * allows.
     */
    protected Map getBaseParams(PlayData playData) {
        Map params = new HashMap();
        if (playData != null) {
            params.put("videoid", playData.getVideoId());
            params.put("definition", playData.getCurrentDefinition());
            params.put("taskid", playData.getTaskId());
        }
        return params;
    }

    public abstract void buffer(PlayData playData, boolean succ, int result, String failed);

    public abstract void tick(PlayData playData, long prid, long spos, TickEndReason tickStopReason);

    public abstract void pauseReport(PlayData playData);
    
    /**
     * Drops every pending buffering report, for all videos, without sending any.
     */
    public void destroy(PlayData playData) {
        bufferReportMap.clear();
    }

    /**
     * Integer result codes: SUCCESS 0, FAIL -1, with positive values for other outcomes.
     */
    public interface RESULT {
        int SUCCESS = 0;
        int FAIL = -1;
        int CANCEL = 1;
        int BACK = 2;
        int RELATE = 3;
        int SHARE = 4;
        int CP = 5;
        int LOGIN = 6;
    }
}
