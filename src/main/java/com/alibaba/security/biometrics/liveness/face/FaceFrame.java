package com.alibaba.security.biometrics.liveness.face;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;

/**
 * One analysed camera frame: the image, how many faces it holds and where, and the detector's
 * measurements (DetectInfo). Extras may carry K_RESULT (boolean) and K_ERRORCODE (int[]).
 */
public abstract class FaceFrame {
    protected DetectInfo detectInfo;
    protected Bundle exts = new Bundle();

    public DetectInfo getDetectInfo() {
        return detectInfo;
    }

    public void setDetectInfo(DetectInfo detectInfo) {
        this.detectInfo = detectInfo;
    }

    public boolean hasFace() {
        return facesDetected() > 0;
    }

    public Rect getFaceSize() {
        return detectInfo == null ? null : detectInfo.getFaceSize();
    }

    public Bundle getExts() {
        return exts;
    }

    public abstract int facesDetected();

    public abstract RectF getFacePos();

    public abstract byte[] getCroppedFaceImageData();

    public abstract byte[] getCroppedFaceImageData(Rect rect);

    public abstract byte[] getCroppedFaceImageData(int faceId);

    public abstract byte[] getCroppedFaceImageData(int faceId, Rect rect);

    public abstract int getImageWidth();

    public abstract int getImageHeight();

    public abstract int getImageAngle();

    public abstract byte[] getImageData();

    public abstract float getFaceQuality();
}
