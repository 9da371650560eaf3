package cn.rongcloud.rtc.events;

/**
 * One captured video frame, as a texture id or as I420 bytes.
 */
public class RTCVideoFrame {
    public enum CaptureType {
        TEXTURE, BYTE_BUFFER
    }

    private final CaptureType captureType;
    private int textureId;
    private byte[] data;
    private long timestamp;
    private int rotation;
    private int width;
    private int height;

    public RTCVideoFrame(int textureId, int width, int height, int rotation, long timestamp) {
        this.captureType = CaptureType.TEXTURE;
        this.textureId = textureId;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.timestamp = timestamp;
    }

    public RTCVideoFrame(byte[] data, int width, int height, int rotation, long timestamp) {
        this.captureType = CaptureType.BYTE_BUFFER;
        this.data = data;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.timestamp = timestamp;
    }

    public CaptureType getCaptureType() {
        return captureType;
    }

    public int getTextureId() {
        return textureId;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
