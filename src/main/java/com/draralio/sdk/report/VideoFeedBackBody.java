package com.draralio.sdk.report;

/**
 * A like ("like") or its cancelling ("cancel") on a video, reported as VIDEO_LIKE.
 */
public class VideoFeedBackBody extends ReportBody {
    private String action;
    private String videoid;

    public void setAction(String action) {
        this.action = action;
    }

    public void setVideoid(String videoid) {
        this.videoid = videoid;
    }
}
