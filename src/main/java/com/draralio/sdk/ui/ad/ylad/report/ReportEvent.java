package com.draralio.sdk.ui.ad.ylad.report;

import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.report.AdReport;

import java.util.Map;

/**
 * Report data for one ad's events, plus header map and buffer data. Only getShow creates its data
 * on demand; every other getter may return null.
 */
public class ReportEvent {

    private AdEntity entity;
    private ReportData show;
    private ReportData click;
    private ReportData videoBegin;
    private ReportData videoFinish;
    private ReportData videoFail;
    private ReportData skip;
    private ReportData close;
    private ReportData dpBegin;
    private ReportData dpFinish;
    private ReportData VideoResume;
    private ReportData VideoPause;
    private ReportData dpError;
    private Map<String, String> header;
    private BufferData buffer;

    /**
     * When an event reaches state 4, this sends the reports for events that can follow it. Show
     * leads to video begin, click, fail, skip and close; click leads to dp begin; video begin
     * leads to buffer and finish; dp begin leads to dp finish and error. Nothing is sent while no
     * entity is set.
     */
    private OnEventState onEventState = new OnEventState() {
        @Override
        public void onShowState(int state) {
            if (state == 4) {
                if (entity != null) {
                    AdReport.getInstance().reportVideoBegin(entity, true);
                    AdReport.getInstance().reportAdClick(entity, true);
                    AdReport.getInstance().reportVideoFail(entity, true);
                    AdReport.getInstance().reportSkip(entity, true);
                    AdReport.getInstance().reportClose(entity, true);
                }
            }
        }

        @Override
        public void onClickState(int state) {
            if (state == 4) {
                if (entity != null) {
                    AdReport.getInstance().reportDpBegin(entity, true);
                }
            }
        }

        @Override
        public void onVideoBeginState(int state) {
            if (state == 4) {
                if (entity != null) {
                    AdReport.getInstance().reportVideoBuffer(entity, true);
                    AdReport.getInstance().reportVideoFinish(entity, true);
                }
            }
        }

        // Finish, fail, dp finish and dp error end their chains and trigger nothing.
        @Override
        public void onVideoFinishState(int state) {

        }

        @Override
        public void onVideoFailState(int state) {

        }

        @Override
        public void onDpBeginState(int state) {
            if (state == 4) {
                if (entity != null) {
                    AdReport.getInstance().reportDpFinish(entity, true);
                    AdReport.getInstance().reportDpError(entity, true);
                }
            }
        }

        @Override
        public void onDpFinishState(int state) {

        }

        @Override
        public void onDpErrorState(int state) {

        }
    };

    public ReportData getDpError() {
        return dpError;
    }

    public void setDpError(ReportData dpError) {
        this.dpError = dpError;
    }

    /**
     * Created on first access, so the show report always has an object to fill.
     */
    public ReportData getShow() {
        if (show == null) {
            show = new ReportData();
        }
        return show;
    }

    public void setShow(ReportData show) {
        this.show = show;
    }

    public ReportData getClick() {
        return click;
    }

    public void setClick(ReportData click) {
        this.click = click;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    public void setHeader(Map<String, String> header) {
        this.header = header;
    }

    public ReportData getSkip() {
        return skip;
    }

    public void setSkip(ReportData skip) {
        this.skip = skip;
    }

    public ReportData getVideoBegin() {
        return videoBegin;
    }

    public void setVideoBegin(ReportData videoBegin) {
        this.videoBegin = videoBegin;
    }

    public ReportData getVideoFinish() {
        return videoFinish;
    }

    public void setVideoFinish(ReportData videoFinish) {
        this.videoFinish = videoFinish;
    }

    public ReportData getVideoFail() {
        return videoFail;
    }

    public ReportData getVideoResume() {
        return VideoResume;
    }

    public void setVideoResume(ReportData videoResume) {
        VideoResume = videoResume;
    }

    public ReportData getVideoPause() {
        return VideoPause;
    }

    public void setVideoPause(ReportData videoPause) {
        VideoPause = videoPause;
    }

    public void setVideoFail(ReportData videoFail) {
        this.videoFail = videoFail;
    }

    public ReportData getClose() {
        return close;
    }

    public void setClose(ReportData close) {
        this.close = close;
    }

    public ReportData getDpBegin() {
        return dpBegin;
    }

    public void setDpBegin(ReportData dpBegin) {
        this.dpBegin = dpBegin;
    }

    public ReportData getDpFinish() {
        return dpFinish;
    }

    public void setDpFinish(ReportData dpFinish) {
        this.dpFinish = dpFinish;
    }

    public BufferData getBuffer() {
        return buffer;
    }

    public void setBuffer(BufferData buffer) {
        this.buffer = buffer;
    }

    /**
     * The same listener instance for the life of this object.
     */
    public OnEventState getOnEventState() {
        return onEventState;
    }

    /**
     * Must be set before state callbacks fire; until then they send nothing.
     */
    public void setEntity(AdEntity entity) {
        this.entity = entity;
    }
}
