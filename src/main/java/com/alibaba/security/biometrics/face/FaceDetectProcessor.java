/*
 * Face-detection handler that bridges an AuthContext to a LivenessDetector and back. handle reads
 * the image and its size and rotation from the auth params, then passes them to the detector that
 * the subclass returns from getDetector. The detector calls back through DetectListener: onFrame
 * copies a frame's scores, geometry, pass flag and error codes into a fresh FaceDetectResult for
 * the registered FaceDetectCallback. onDetectWarning forwards warning codes as messages. Both
 * callbacks act only when the context's callback is a FaceDetectCallback.
 */
package com.alibaba.security.biometrics.face;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.security.biometrics.AuthContext;
import com.alibaba.security.biometrics.AuthHandler;
import com.alibaba.security.biometrics.liveness.face.FaceFrame;
import com.alibaba.security.biometrics.liveness.face.LivenessDetector;

/**
 * 人脸检测处理器
 */

public abstract class FaceDetectProcessor extends AuthHandler implements LivenessDetector.DetectListener {
    /**
     * Width and height after rotation, set on each handle call.
     */
    protected int imageWidth;
    protected int imageHeight;

    public FaceDetectProcessor() {
        authType = AuthContext.AuthType.BIO_FACE;
    }

    @Override
    public void onFrame(long time, FaceFrame frame) {
        // Any other callback type, or none, means the frame is dropped silently.
        if (authContext.getAuthCallback() != null && authContext.getAuthCallback() instanceof FaceDetectCallback) {
            FaceDetectCallback callback = (FaceDetectCallback) authContext.getAuthCallback();
            // A new result per frame, so no values carry over from earlier frames.
            FaceDetectResult result = new FaceDetectResult();
            if (frame != null&&frame.getDetectInfo()!=null) {
                //帧处理
                if (frame.getDetectInfo().getStaticQuality() > 0) {
                    result.setFaceQuality(frame.getDetectInfo().getStaticQuality());
                } else if (frame.getDetectInfo().getFaceQuality() >= 0) {
                    result.setFaceQuality(frame.getDetectInfo().getFaceQuality());
                }
                // Negative brightness or blur values are not copied, so the result keeps its own
                // defaults for them.
                if (frame.getDetectInfo().getBrightness() >= 0) {
                    result.setBrightness(frame.getDetectInfo().getBrightness());
                }
                if (frame.getDetectInfo().getGaussianBlur() >= 0) {
                    result.setGaussianBlur(frame.getDetectInfo().getGaussianBlur());
                }
                result.setImageWidth(frame.getImageWidth());
                result.setImageHeight(frame.getImageHeight());

                result.setPitchScore(frame.getDetectInfo().getPitchScore());
                result.setYawScore(frame.getDetectInfo().getYawScore());
                result.setMouthScore(frame.getDetectInfo().getMouthScore());
                result.setBlinkScore(frame.getDetectInfo().getBlinkScore());
                result.setLandmarkScore(frame.getDetectInfo().getLandmarkScore());
                result.setBrightDiff(frame.getDetectInfo().getBrightDiff());
                result.setBackHightLight(frame.getDetectInfo().getBackHightlight());
                result.setFaceSpeed(frame.getDetectInfo().getFaceSpeed());
            }
            // Face position and size are copied into new Rect objects, so later changes to the
            // frame's rectangles do not reach the callback.
            if (frame != null && frame.hasFace()) {
                result.setFacesDetected(frame.facesDetected());
                if (frame.getFacePos() != null) {
                    result.setFacePosition(new RectF(frame.getFacePos()));
                }
                if (frame.getFaceSize() != null) {
                    result.setFaceSize(new Rect(frame.getFaceSize()));
                }
                result.setCheckResult(frame.getDetectInfo().getCheckResult());

                // The pass flag comes only from the "K_RESULT" extra. When it is true, the
                // detector's first valid frame supplies the best image data.
                if (frame.getExts() != null && frame.getExts().containsKey("K_RESULT")) {
                    result.setSuccess(frame.getExts().getBoolean("K_RESULT", false));
                    if (result.isSuccess() && getDetector(authContext).getValidFrame() != null
                            && getDetector(authContext).getValidFrame().size() > 0) {
                        result.setBestImageData(getDetector(authContext).getValidFrame().get(0).getImageData());
                    }
                }
                // Error codes are copied only when the "K_ERRORCODE" extra is present.
                if (frame.getExts() != null && frame.getExts().containsKey("K_ERRORCODE")) {
                    result.setErrors(frame.getExts().getIntArray("K_ERRORCODE"));
                }
            }
            // Called even for a null or face-less frame, in which case the result holds only its
            // defaults.
            callback.onFaceDetected(authContext, result, frame);
        }
    }

    @Override
    protected boolean handle(AuthContext authContext) {
        try {
            byte[] imageData = authContext.getAuthParams().getByteArray("K_IMG_DATA");
            int imageAngle = authContext.getAuthParams().getInt("K_IMG_ROTATION");
            // For a quarter or three-quarter turn, width and height swap. For example, K_IMG_WIDTH
            // 640 and K_IMG_HEIGHT 480 at angle 90 give imageWidth 480 and imageHeight 640.
            if (imageAngle == 90 || imageAngle == 270) {
                imageHeight = authContext.getAuthParams().getInt("K_IMG_WIDTH");
                imageWidth = authContext.getAuthParams().getInt("K_IMG_HEIGHT");

            } else {
                imageWidth = authContext.getAuthParams().getInt("K_IMG_WIDTH");
                imageHeight = authContext.getAuthParams().getInt("K_IMG_HEIGHT");
            }
            // A missing detector makes handle return false without detecting.
            if (getDetector(authContext) == null) {
                Log.e("FaceDetectProcessor", "getDetector() fail");
                return false;
            }
            // The detector receives the raw, unswapped dimensions plus the angle, not the rotated
            // fields above.
            getDetector(authContext).doDetect(imageData, authContext.getAuthParams().getInt("K_IMG_WIDTH"), authContext.getAuthParams().getInt("K_IMG_HEIGHT"), imageAngle, authContext.getAuthParams());
            return true;
        } catch (Exception e) {
            // Any exception is logged and handle falls through to return false.
            Log.e("FaceDetectProcessor", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
        return false;
    }

    protected abstract LivenessDetector getDetector(AuthContext authContext);

    /**
     * 下一个检查类型
     */
    @Override
    public LivenessDetector.DetectType nextDetectType(FaceFrame faceFrame, LivenessDetector.DetectType lastType) {
        // Always null here; subclasses override it to choose the next detection step.
        return null;
    }

    /**
     * 检测环节告警回调
     *
     * @param code   告警
     * @param bundle bundle
     */
    @Override
    public void onDetectWarning(int code, Bundle bundle) {
        if (authContext.getAuthCallback() != null && authContext.getAuthCallback() instanceof FaceDetectCallback) {
            FaceDetectCallback callback = (FaceDetectCallback) authContext.getAuthCallback();
            // The warning code is sent as its decimal string with an empty Bundle.
            callback.onMessage(authContext, String.valueOf(code), new Bundle());
        }
    }
}
