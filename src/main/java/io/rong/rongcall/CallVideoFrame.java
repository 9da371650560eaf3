package io.rong.rongcall;

/**
 * A captured video frame as the calling library sees it: an OES texture id or I420 data.
 */
public class CallVideoFrame {
    private int oesTextureId;
    private byte[] data;
    private long timestamp;
    private int rotation;
    private int width;
    private int height;

    public int getOesTextureId() {
        return oesTextureId;
    }

    public void setOesTextureId(int oesTextureId) {
        this.oesTextureId = oesTextureId;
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

    /** True when the frame is a texture, false when it carries data. */
    public boolean getCurrentCaptureDataType() {
        return data == null;
    }
}
