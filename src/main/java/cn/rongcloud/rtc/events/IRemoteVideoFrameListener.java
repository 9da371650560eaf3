package cn.rongcloud.rtc.events;

import cn.rongcloud.rtc.stream.RongRTCStream;

public interface IRemoteVideoFrameListener {
    void onFrame(RongRTCStream stream, RTCRemoteVideoFrame frame);
}
