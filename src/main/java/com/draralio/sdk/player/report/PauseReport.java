/*
 * Reports a pause event: the video id, task id, prid and current position in seconds, sent as
 * YLReport.EVENT.VIDEO_PAUSE. The PlayData is read when report is called, not when the object is
 * constructed.
 */
package com.draralio.sdk.player.report;

import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.report.ReportBody;
import com.draralio.sdk.report.YLReport;

public class PauseReport {

    private PlayData mPlayData;

    public PauseReport(PlayData playData) {
        this.mPlayData = playData;
    }

    public void report() {
        // With null PlayData, nothing is sent.
        if (mPlayData != null) {
            PauseReportBody body = new PauseReportBody();
            body.setVideoid(mPlayData.getVideoId());
            body.setTaskid(mPlayData.getTaskId());
            // Milliseconds are truncated to seconds. For example, 65,432 gives 65.
            body.setPos(mPlayData.getCurrentPos() / 1000);
            body.setPrid(mPlayData.getPrid());
            YLReport.instance().report(YLReport.EVENT.VIDEO_PAUSE, body);
        }
    }

    /**
     * Inner report payload carrying videoid, taskid and pos.
     */
    public class PauseReportBody extends ReportBody {
        /**
         * videoid : 24497
         * taskid : 31B10C12-0A7F-40E5-B614-2C9511382BC3
         * pos : 20
         */

        private String videoid;
        private String taskid;
        private long pos;

        public String getVideoid() {
            return videoid;
        }

        public void setVideoid(String videoid) {
            this.videoid = videoid;
        }

        public String getTaskid() {
            return taskid;
        }

        public void setTaskid(String taskid) {
            this.taskid = taskid;
        }

        public long getPos() {
            return pos;
        }

        public void setPos(long pos) {
            this.pos = pos;
        }
    }

}
