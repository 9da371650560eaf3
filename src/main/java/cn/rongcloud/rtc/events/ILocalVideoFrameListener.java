package cn.rongcloud.rtc.events;

public interface ILocalVideoFrameListener {
    /** Sees each captured camera frame; the returned frame is sent instead (null keeps it). */
    RTCVideoFrame processVideoFrame(RTCVideoFrame videoFrame);
}
