// Stand-in for the WebRTC media engine (absent): one video frame: I420 bytes (or none for a texture frame), size, rotation and time.
package cn.rongcloud.rtc.core;

public class VideoFrame {
    private final byte[] data;
    private final int width;
    private final int height;
    private final int rotation;
    private final long timestampNs;

    public VideoFrame(byte[] data, int width, int height, int rotation, long timestampNs) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }

    public byte[] getData() {
        return data;
    }

    public int getRotatedWidth() {
        return rotation % 180 == 0 ? width : height;
    }

    public int getRotatedHeight() {
        return rotation % 180 == 0 ? height : width;
    }

    public int getRotation() {
        return rotation;
    }

    public long getTimestampNs() {
        return timestampNs;
    }
}
