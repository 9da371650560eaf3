package com.alibaba.security.biometrics.liveness;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;

import com.ali.sec.minos.J2J.CFOAnchor_172108064_67873901;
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

    static {
        // The library loads when the class is initialised, so a missing library fails class
        // loading before any constructor runs.
        System.loadLibrary("FaceLivenessOpen-release_alijtca_plus");
    }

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
        b(validFrameResult);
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
            DetectType nextDetectType = this.detectListener.onDetectSuccess(frameInfo,
                    detectType);
            if (nextDetectType != DetectType.DONE || nextDetectType != DetectType.NONE) {
                changeDetectType(nextDetectType);
            }
        }
    }

    private native void a(DetectParams result);

    private native void b(DetectParams result);

    private native void c(DetectParams result);

    protected native int a(DetectParams.ImageInfo imageInfo);

    protected native int a(DetectParams.FrameInfo frameInfo);

    protected native int a(String path, Context context);

    protected native DetectParams.DetectResult a(DetectType detectType);

    protected native String a(Context context);

    native String a(String name, String value, Context context);

    protected native void a(int width, int height);

    protected native boolean a(Context context, String modelPath, String config);

    protected native boolean a(byte[] image, int width, int height, int angle, DetectParams result);

    public native int b(Context context);

    /**
     * These overrides have no Java body; their behaviour lives in the native library loaded above.
     */
    @Override
    public native void changeDetectType(DetectType detectType);

    @Override
    public native boolean doDetect(byte[] image, int width, int height, int angle, Bundle params);

    @Override
    public native DetectType getCurrentDetectType();

    @Override
    public native byte[] getGlobalImage();

    @Override
    public native Rect getImageFaceSize();

    @Override
    public native byte[] getLocalImage();

    @Override
    public native String getLog();

    @Override
    public native byte[] getOriginImage();

    @Override
    public native byte[] getQualityImage();

    @Override
    public native ArrayList<FaceFrame> getValidFrame();

    @Override
    public native String getVersion();

    @Override
    public native boolean init(Context context, Bundle params);

    @Override
    public native void release();

    @Override
    public native void reset();
}
