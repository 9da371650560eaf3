package cn.rongcloud.rtc.events;

import cn.rongcloud.rtc.engine.report.StatusReport;

import java.util.HashMap;

public interface RongRTCStatusReportListener {
    /** Received audio level per remote user id. */
    void onAudioReceivedLevel(HashMap<String, String> audioLevel);

    void onAudioInputLevel(String audioLevel);

    void onConnectionStats(StatusReport statusReport);
}
