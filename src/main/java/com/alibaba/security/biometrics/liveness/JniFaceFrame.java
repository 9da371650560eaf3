package com.alibaba.security.biometrics.liveness;

import android.graphics.Rect;
import android.graphics.RectF;

import com.ali.sec.minos.J2J.CFOAnchor_172108064_67873901;
import com.alibaba.security.biometrics.liveness.face.DetectInfo;
import com.alibaba.security.biometrics.liveness.face.FaceFrame;
import com.alibaba.security.biometrics.util.LogUtil;
import com.alibaba.security.facelivenessjni.DetectParams;

/**
 * JNI检测结果
 *
 */
public class JniFaceFrame extends FaceFrame {

    /**
     * Converts a native detection result into DetectInfo. With a null result, the frame keeps an
     * empty DetectInfo and reports no face.
     */
    public JniFaceFrame(DetectParams result, byte[] cropFaceImage, int imageWidth, int imageHeight, int imageAngle) {
        this.result = result;
        this.imageData = cropFaceImage;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.imageAngle = imageAngle;
        int width = imageWidth;
        int height = imageHeight;
        // For 90 or 270 degree frames, the sides swap so positions are relative to the upright
        // image. For example, 640x480 at 90 gives width 480 and height 640, and a face left edge
        // of 120 becomes 0.25.
        if (imageAngle == 90 || imageAngle == 270) {
            width = imageHeight;
            height = imageWidth;
        }
        setDetectInfo(new DetectInfo());
        if (result != null) {
            Rect imageRect = result.faceRect;
            LogUtil.d("faceSize=" + result.faceRect);
            detectInfo.setFaceSize(result.faceRect);
            RectF rectF = new RectF();
            // If either side is 1 or less, the position stays all zeros instead of dividing by a
            // zero or tiny size.
            if (width > 1 && height > 1) {
                rectF.left = ((float) imageRect.left) / ((float) width);
                rectF.right = ((float) imageRect.right) / ((float) width);
                rectF.top = ((float) imageRect.top) / ((float) height);
                rectF.bottom = ((float) imageRect.bottom) / ((float) height);
            }
            detectInfo.setPosition(rectF);
            LogUtil.d("facePosition=" + rectF);
            Rect rect = new Rect();
            // Eye boxes are read from fixed landmark indices. landmarks must hold at least 24
            // values, since index 23 is read below.
            rect.left = (int) result.landmarks[8];
            rect.right = (int) result.landmarks[12];
            rect.top = (int) result.landmarks[11];
            rect.bottom = (int) result.landmarks[15];
            // Pads by one eighth of the box's longer side. A 40x24 box grows by 5 on each side and
            // is then clamped to the image. Clamping uses the unswapped imageWidth and
            // imageHeight, not the rotated ones used for position.
            int eyeSpace = Math.max(rect.width(), rect.height()) / 8;
            rect.left = Math.max(0, rect.left - eyeSpace);
            rect.right = Math.min(imageWidth, rect.right + eyeSpace);
            rect.top = Math.max(0, rect.top - eyeSpace);
            rect.bottom = Math.min(imageHeight, rect.bottom + eyeSpace);
            detectInfo.setLeftEyeRect(rect);
            Rect rect2 = new Rect();
            rect2.left = (int) result.landmarks[16];
            rect2.right = (int) result.landmarks[20];
            rect2.top = (int) result.landmarks[19];
            rect2.bottom = (int) result.landmarks[23];
            int eyeSpace2 = Math.max(rect2.width(), rect2.height()) / 8;
            rect2.left = Math.max(0, rect2.left - eyeSpace2);
            rect2.right = Math.min(imageWidth, rect2.right + eyeSpace2);
            rect2.top = Math.max(0, rect2.top - eyeSpace2);
            rect2.bottom = Math.min(imageHeight, rect2.bottom + eyeSpace2);
            detectInfo.setRightEyeRect(rect2);
            detectInfo.setBrightness(result.brightness);
            detectInfo.setFaceQuality(result.faceQuality);
            detectInfo.setStaticQuality(result.staticQuality);
            detectInfo.setCheckResult(result.getCheckState().getCode());
            detectInfo.setPitch3d(true);
            detectInfo.setPitchScore(result.pitchScore);
            detectInfo.setYawScore(result.yawScore);
            detectInfo.setMouthScore(result.mouthScore);
            detectInfo.setBlinkScore(result.blinkScore);
            detectInfo.setLandmarkScore(result.landmarkScore);
            detectInfo.setBrightDiff(result.brightDiff);
            detectInfo.setBackHightlight(result.backHighlight);
            detectInfo.setFaceSpeed(result.faceSpeed);
            detectInfo.setEc(result.ec);
            detectInfo.setEcpc(result.ecpc);
            detectInfo.setEtcc(result.etcc);
            detectInfo.setEcResult(result.ecResult);
            LogUtil.d("backHightlight=" + result.backHighlight);
        }
    }

    protected byte[] imageData;

    protected int imageWidth;

    protected int imageHeight;

    protected int imageAngle;

    protected DetectParams result;

    @Override
    public int facesDetected() {
        int i = CFOAnchor_172108064_67873901.cfoAnchor_32;
        if ((i * i + 1) % 7 == 0) {
            return 60;
        }
        // Reports at most one face: 0 when there is no result or hasFace is false, otherwise 1.
        DetectParams detectParams = this.result;
        if (detectParams == null) {
            return 0;
        }
        if (this.result.hasFace) {
            return 1;
        }
        return 0;
    }

    @Override
    public RectF getFacePos() {
        if (getDetectInfo() == null) {
            return null;
        }
        return getDetectInfo().getPosition();
    }

    @Override
    public byte[] getCroppedFaceImageData() {
        return this.imageData;
    }

    /**
     * Every overload ignores the rect and id and returns the same stored array reference, without
     * cropping.
     */
    @Override
    public byte[] getCroppedFaceImageData(Rect rect) {
        return this.imageData;
    }

    @Override
    public byte[] getCroppedFaceImageData(int bokuFaceId) {
        return this.imageData;
    }

    @Override
    public byte[] getCroppedFaceImageData(int bokuFaceId, Rect rect) {
        return this.imageData;
    }

    @Override
    public int getImageWidth() {
        return this.imageWidth;
    }

    @Override
    public int getImageHeight() {
        return this.imageHeight;
    }

    @Override
    public float getFaceQuality() {
        return this.detectInfo.getFaceQuality();
    }

    @Override
    public byte[] getImageData() {
        return this.imageData;
    }

    @Override
    public int getImageAngle() {
        return this.imageAngle;
    }
}
