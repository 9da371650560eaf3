package com.alibaba.security.biometrics.liveness;

import android.graphics.Rect;
import android.graphics.RectF;

import com.alibaba.security.biometrics.liveness.face.FaceFrame;

/**
 * A frame that the detector kept as valid evidence for a passed action.
 */
public class ValidFaceFrame extends FaceFrame {
    protected byte[] image;
    protected int width, height, angle, faces;

    public ValidFaceFrame(byte[] image, int width, int height, int angle, int faces) {
        this.image = image;
        this.width = width;
        this.height = height;
        this.angle = angle;
        this.faces = faces;
    }

    @Override
    public int facesDetected() { return faces; }

    @Override
    public RectF getFacePos() { return detectInfo == null ? null : detectInfo.getPosition(); }

    @Override
    public byte[] getCroppedFaceImageData() { return image; }

    @Override
    public byte[] getCroppedFaceImageData(Rect rect) { return image; }

    @Override
    public byte[] getCroppedFaceImageData(int faceId) { return image; }

    @Override
    public byte[] getCroppedFaceImageData(int faceId, Rect rect) { return image; }

    @Override
    public int getImageWidth() { return width; }

    @Override
    public int getImageHeight() { return height; }

    @Override
    public int getImageAngle() { return angle; }

    @Override
    public byte[] getImageData() { return image; }

    @Override
    public float getFaceQuality() { return detectInfo == null ? -1 : detectInfo.getFaceQuality(); }
}
