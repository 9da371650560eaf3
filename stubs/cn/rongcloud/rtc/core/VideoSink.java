// Stand-in for the WebRTC media engine (absent): receives the frames of a video track.
package cn.rongcloud.rtc.core;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
