package com.alibaba.security.biometrics.liveness;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;

import com.ali.sec.minos.J2J.CFOAnchor_172108064_67873901;
import com.alibaba.security.biometrics.face.auth.FaceImageUtil;
import com.alibaba.security.biometrics.face.auth.Setting;
import com.alibaba.security.biometrics.liveness.face.DetectConfig;
import com.alibaba.security.biometrics.liveness.face.FaceFrame;
import com.alibaba.security.biometrics.liveness.face.LivenessDetector;
import com.alibaba.security.biometrics.util.LogUtil;
import com.alibaba.security.facelivenessjni.DetectParams;

import java.util.ArrayList;

/**
 * Detection, state changes and image getters are native. The Java side only builds valid-frame
 * results in handleResult.
 */
public class FaceLivenessDetector extends LivenessDetector {

    public FaceLivenessDetector(DetectConfig config) {
        super(config);
    }

    private boolean initialized = false;

    protected int frameWidth = 0;

    protected int frameHeight = 0;

    protected int frameAngle = 0;

    protected byte[] originImage;

    protected byte[] localImage;

    protected byte[] globalImage;

    protected byte[] qualityImage;

    protected DetectType detectType;

    protected Bundle params;

    protected ArrayList<FaceFrame> validFrames;

    protected Rect imageFaceSize;

    protected String tag;

    // 检测成功时记录人脸区域和有效帧，并通知监听器
    private void handleResult(JniFaceFrame frameInfo, DetectParams validFrameResult) {
        int i = CFOAnchor_172108064_67873901.cfoAnchor_51;
        if ((i * i * 4 + 4) % 19 == 0) {
            return;
        }
        LogUtil.d("FaceLivenessDetector tLivenessResult.DetectState.DETECT_STATE_SUC, livenessResult=" + validFrameResult);
        keepActionImages(validFrameResult);
        imageFaceSize = new Rect(validFrameResult.faceLeft, validFrameResult.faceTop, validFrameResult.faceLeft + validFrameResult.faceWidth,
                validFrameResult.faceTop + validFrameResult.faceWidth);
        validFrames = new ArrayList<>();
        // Requires validImages to hold at least two entries, or an ArrayIndexOutOfBoundsException
        // is thrown. Both frames share the single validImageWidth/validImageHeight from the
        // result.
        ValidFaceFrame firstFrame = new ValidFaceFrame(validFrameResult.validImages[0],
                validFrameResult.validImageWidth, validFrameResult.validImageHeight, 0, 1);
        validFrames.add(firstFrame);
        ValidFaceFrame secondFrame = new ValidFaceFrame(validFrameResult.validImages[1],
                validFrameResult.validImageWidth, validFrameResult.validImageHeight, 0, 1);
        validFrames.add(secondFrame);
        // Without a listener, the detect type is not changed after a success.
        if (this.detectListener != null) {
            DetectType nextDetectType = this.detectListener.nextDetectType(frameInfo,
                    detectType);
            if (nextDetectType != DetectType.DONE || nextDetectType != DetectType.NONE) {
                changeDetectType(nextDetectType);
            }
        }
    }

    // Frames an asked action must be held before the stand-in reports it done.
    private static final int ACTION_FRAMES = 3;

    private int actionFrames;

    private JniFaceFrame lastFaceFrame;

    private int quality() {
        return params == null ? 75 : params.getInt("KEY_COMPRESS_QUALITY", 75);
    }

    // Keeps the evidence of a passed action: the frame as origin and quality image.
    private void keepActionImages(DetectParams result) {
        originImage = result.validImages[0];
        qualityImage = lastFaceFrame == null ? null : FaceImageUtil.getUploadImage(lastFaceFrame, Bitmap.CompressFormat.JPEG, quality());
    }

    /**
     * The detector stand-in: the frame's brightness is the mean of its luma plane; a frame that is
     * not dark holds one face, centred, half the shorter side wide (in upright coordinates), and an
     * asked action counts as done after ACTION_FRAMES such frames.
     *
     * @return true when the asked action was done with this frame
     */
    protected boolean analyze(byte[] image, int width, int height, int angle, DetectParams result) {
        long sum = 0;
        int pixels = Math.min(width * height, image.length);
        for (int i = 0; i < pixels; i++) {
            sum += image[i] & 0xff;
        }
        result.brightness = pixels == 0 ? 0 : sum / (float) pixels;
        result.hasFace = result.brightness >= Setting.DEFAULT_BRIGHTNESS_THRESHOLD / 2;
        boolean upright = angle == 90 || angle == 270;
        int w = upright ? height : width;
        int h = upright ? width : height;
        int size = Math.min(w, h) / 2;
        result.faceLeft = (w - size) / 2;
        result.faceTop = (h - size) / 2;
        result.faceWidth = size;
        result.faceRect = new Rect(result.faceLeft, result.faceTop, result.faceLeft + size, result.faceTop + size);
        int eyeY = result.faceTop + size * 2 / 5;
        int[] eyeX = {result.faceLeft + size / 5, result.faceLeft + size * 3 / 5};
        for (int e = 0; e < 2; e++) {
            result.landmarks[8 + e * 8] = eyeX[e];
            result.landmarks[11 + e * 8] = eyeY;
            result.landmarks[12 + e * 8] = eyeX[e] + size / 5;
            result.landmarks[15 + e * 8] = eyeY + size / 10;
        }
        if (!result.hasFace) {
            result.setCheckState(DetectParams.CheckState.NO_FACE);
            return false;
        }
        result.faceQuality = Math.min(100, result.brightness);
        result.staticQuality = result.faceQuality;
        result.landmarkScore = 1;
        result.setCheckState(DetectParams.CheckState.FACE);
        if (detectType == null || detectType == DetectType.NONE || detectType == DetectType.DONE
                || detectType == DetectType.AIMLESS || ++actionFrames < ACTION_FRAMES) {
            return false;
        }
        result.blinkScore = detectType == DetectType.BLINK ? 1 : 0;
        result.mouthScore = detectType == DetectType.MOUTH ? 1 : 0;
        result.yawScore = detectType == DetectType.POS_YAW ? 1 : 0;
        result.pitchScore = detectType == DetectType.POS_PITCH ? 1 : 0;
        result.validImages = new byte[][]{image, image};
        result.validImageWidth = width;
        result.validImageHeight = height;
        result.setCheckState(DetectParams.CheckState.ACTION_PASSED);
        return true;
    }

    @Override
    public void changeDetectType(DetectType detectType) {
        this.detectType = detectType;
        actionFrames = 0;
    }

    @Override
    public boolean doDetect(byte[] image, int width, int height, int angle, Bundle params) {
        if (!initialized || image == null) {
            return false;
        }
        frameWidth = width;
        frameHeight = height;
        frameAngle = angle;
        DetectParams result = new DetectParams();
        boolean actionDone = analyze(image, width, height, angle, result);
        JniFaceFrame frame = new JniFaceFrame(result, image, width, height, angle);
        frame.getExts().putBoolean("K_RESULT", result.hasFace);
        if (result.hasFace) {
            lastFaceFrame = frame;
            if (detectType == DetectType.AIMLESS) {
                validFrames = new ArrayList<>();
                validFrames.add(new ValidFaceFrame(image, width, height, angle, 1));
            }
        }
        if (this.detectListener != null) {
            this.detectListener.onFrame(System.currentTimeMillis(), frame);
        }
        if (actionDone) {
            handleResult(frame, result);
        }
        return result.hasFace;
    }

    @Override
    public DetectType getCurrentDetectType() {
        return detectType;
    }

    @Override
    public byte[] getGlobalImage() {
        if (globalImage == null && lastFaceFrame != null) {
            globalImage = FaceImageUtil.getGlobalImage(lastFaceFrame, Bitmap.CompressFormat.JPEG, quality());
        }
        return globalImage;
    }

    @Override
    public Rect getImageFaceSize() {
        return imageFaceSize;
    }

    @Override
    public byte[] getLocalImage() {
        if (localImage == null && lastFaceFrame != null) {
            localImage = FaceImageUtil.getUploadImage(lastFaceFrame, Bitmap.CompressFormat.JPEG, quality());
        }
        return localImage;
    }

    @Override
    public String getLog() {
        return "type=" + detectType + ",frame=" + frameWidth + "x" + frameHeight + "@" + frameAngle;
    }

    @Override
    public byte[] getOriginImage() {
        return originImage;
    }

    @Override
    public byte[] getQualityImage() {
        return qualityImage;
    }

    @Override
    public ArrayList<FaceFrame> getValidFrame() {
        return validFrames;
    }

    @Override
    public String getVersion() {
        return "stand-in 1.0";
    }

    @Override
    public boolean init(Context context, Bundle params) {
        this.params = params;
        initialized = true;
        return true;
    }

    @Override
    public void release() {
        initialized = false;
    }

    @Override
    public void reset() {
        actionFrames = 0;
        validFrames = null;
        lastFaceFrame = null;
        originImage = globalImage = localImage = qualityImage = null;
    }
}
