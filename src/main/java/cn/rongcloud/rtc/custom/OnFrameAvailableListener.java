package cn.rongcloud.rtc.custom;

public interface OnFrameAvailableListener {
    /** One decoded I420 frame; timestamp in milliseconds from the start of the file. */
    void onFrame(byte[] i420, int width, int height, int rotation, long timestamp);

    void onFrameEnd();
}
