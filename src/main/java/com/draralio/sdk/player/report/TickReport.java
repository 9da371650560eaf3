/*
 * Sends one play-duration event per call. report checks the begin and end times, copies task id,
 * video id and prid from the PlayData given to the constructor into a TickReportBody, and passes
 * it to the shared YLReport instance under VIDEO_PLAY_TM.
 */
package com.draralio.sdk.player.report;

import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.report.ReportBody;
import com.draralio.sdk.report.YLReport;

/**
 * 播放时长上报
 */

public class TickReport {
    private final PlayData mPlayData;

    public TickReport(PlayData playData) {
        this.mPlayData = playData;
    }

    /**
     * Nothing is sent when bt and et are both 0, when bt is after et, or when no PlayData was
     * given. For example, bt 1000 with et 5000 is sent, bt 5000 with et 1000 is dropped, and equal
     * nonzero values pass.
     */
    public void report(long bt, long et, int rt) {
        if (bt == 0 && et == 0) {
            return;
        }
        if (bt > et || mPlayData == null) {
            return;
        }
        TickReportBody body = new TickReportBody();
        body.setTaskid(mPlayData.getTaskId());
        body.setVideoid(mPlayData.getVideoId());
        body.setBt(bt);
        body.setEt(et);
        body.setRt(rt);
        body.setPrid(mPlayData.getPrid());
        YLReport.instance().report(YLReport.EVENT.VIDEO_PLAY_TM, body);
    }

    /**
     * As a non-static inner class, each body keeps a reference to the TickReport that created it,
     * and it carries only the fields that report sets.
     */
    public class TickReportBody extends ReportBody {
        private String videoid;
        private String taskid;
        private long bt;
        private long et;
        private int rt;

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

        public long getBt() {
            return bt;
        }

        public void setBt(long bt) {
            this.bt = bt;
        }

        public long getEt() {
            return et;
        }

        public void setEt(long et) {
            this.et = et;
        }

        public int getRt() {
            return rt;
        }

        public void setRt(int rt) {
            this.rt = rt;
        }
    }
}
