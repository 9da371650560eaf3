// Stand-in for the WebRTC media engine (absent): receives what a capturer produces.
package cn.rongcloud.rtc.core;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
