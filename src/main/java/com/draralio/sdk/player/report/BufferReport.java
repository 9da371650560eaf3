/*
 * Measures one buffering episode and reports it. The constructor stamps the start time, and report
 * later computes the elapsed milliseconds. It then fills a BufferReportBody from the PlayData ids
 * and from the first Play in the list, and sends it as YLReport.EVENT.VIDEO_BUFFER. Each instance
 * reports once per report call. PlayerReporter subclasses keep one per video id, from a buffering
 * start until its end.
 */
package com.draralio.sdk.player.report;

import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.report.ReportBody;
import com.draralio.sdk.report.YLReport;

public class BufferReport {

    private PlayData mPlayData;
    /**
     * Set to the same instant as mBPlayTimeMills at construction. Only mBPlayTimeMills is read by
     * report.
     */
    private long mBStartTimeMills;
    private long mBPlayTimeMills;

    public BufferReport(PlayData playData) {
        this.mPlayData = playData;
        // Both stamps are taken at construction, so btm measures from when this object was
        // created.
        mBStartTimeMills = System.currentTimeMillis();
        mBPlayTimeMills = mBStartTimeMills;
    }

    /**
     * 卡顿上报
     *
     * @param succ   卡顿结果
     * @param result 失败原因
     */
    public void report(int succ, String result) {
        if (mPlayData != null) {
            long currentTime = System.currentTimeMillis();
            BufferReportBody body = new BufferReportBody();
            body.setVideoid(mPlayData.getVideoId());
            body.setTaskid(mPlayData.getTaskId());
            // Elapsed milliseconds. For example, created at 10,000 and reported at 12,500 gives
            // btm 2500.
            body.setBtm(currentTime - mBPlayTimeMills);
            body.setBuffer(succ);
            body.setPrid(mPlayData.getPrid());
            body.setResaon(result);
            // cdnip, playUrl and logid come from the first Play in the list, not from
            // getSelectedPlay, and stay unset when the list is null or empty.
            if (mPlayData.getPlayList() != null && !mPlayData.getPlayList().isEmpty()) {
                body.setCdnip(mPlayData.getPlayList().get(0).getCdnIp());
                body.setPlayUrl(mPlayData.getPlayList().get(0).getRealUri());
                body.setLogid(mPlayData.getPlayList().get(0).getLogid());
            }
            // A second clock read, so the timestamp may be slightly later than the time used for
            // btm.
            body.setTimestamp(System.currentTimeMillis() + "");
            YLReport.instance().report(YLReport.EVENT.VIDEO_BUFFER, body);
        }
    }

    /**
     * Inner, non-static report payload, with fields named as in the report, including resaon.
     */
    public class BufferReportBody extends ReportBody {

        /**
         * videoid : 24497
         * taskid : 31B10C12-0A7F-40E5-B614-2C9511382BC3
         * buffer : 0
         * btm : 100
         */

        private String videoid;
        private String taskid;
        private long btm;
        private int buffer;
        private String resaon;
        private String cdnip;
        private String playUrl;
        private String logid;
        private String timestamp;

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

        public int getBuffer() {
            return buffer;
        }

        public void setBuffer(int buffer) {
            this.buffer = buffer;
        }

        public long getBtm() {
            return btm;
        }

        public void setBtm(long btm) {
            this.btm = btm;
        }

        public String getPlayUrl() {
            return playUrl;
        }

        public void setPlayUrl(String playUrl) {
            this.playUrl = playUrl;
        }

        public String getLogid() {
            return logid;
        }

        public void setLogid(String logid) {
            this.logid = logid;
        }

        public String getResaon() {
            return resaon;
        }

        public void setResaon(String resaon) {
            this.resaon = resaon;
        }

        public String getCdnip() {
            return cdnip;
        }

        public void setCdnip(String cdnip) {
            this.cdnip = cdnip;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }
    }

}
