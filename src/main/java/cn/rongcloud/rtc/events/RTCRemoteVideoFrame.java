package cn.rongcloud.rtc.events;

import cn.rongcloud.rtc.core.VideoFrame;

/**
 * A decoded frame of a remote video stream.
 */
public class RTCRemoteVideoFrame {
    private final VideoFrame frame;

    public RTCRemoteVideoFrame(VideoFrame frame) {
        this.frame = frame;
    }

    public byte[] getData() {
        return frame.getData();
    }

    public int getWidth() {
        return frame.getRotatedWidth();
    }

    public int getHeight() {
        return frame.getRotatedHeight();
    }

    public long getTimestamp() {
        return frame.getTimestampNs();
    }
}
