package com.alibaba.security.biometrics.face;

import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Arrays;

/**
 * Face metrics of one detected frame, handed to FaceDetectCallback.onFaceDetected.
 */
public class FaceDetectResult {
    private float faceQuality = -1, brightness = -1, gaussianBlur = -1;
    private int imageWidth, imageHeight, facesDetected, checkResult;
    private float pitchScore, yawScore, mouthScore, blinkScore, landmarkScore, brightDiff, backHightLight, faceSpeed;
    private RectF facePosition;
    private Rect faceSize;
    private boolean success;
    private byte[] bestImageData;
    private int[] errors;

    public void setFaceQuality(float faceQuality) { this.faceQuality = faceQuality; }
    public void setBrightness(float brightness) { this.brightness = brightness; }
    public void setGaussianBlur(float gaussianBlur) { this.gaussianBlur = gaussianBlur; }
    public void setImageWidth(int imageWidth) { this.imageWidth = imageWidth; }
    public void setImageHeight(int imageHeight) { this.imageHeight = imageHeight; }
    public void setPitchScore(float pitchScore) { this.pitchScore = pitchScore; }
    public void setYawScore(float yawScore) { this.yawScore = yawScore; }
    public void setMouthScore(float mouthScore) { this.mouthScore = mouthScore; }
    public void setBlinkScore(float blinkScore) { this.blinkScore = blinkScore; }
    public void setLandmarkScore(float landmarkScore) { this.landmarkScore = landmarkScore; }
    public void setBrightDiff(float brightDiff) { this.brightDiff = brightDiff; }
    public void setBackHightLight(float backHightLight) { this.backHightLight = backHightLight; }
    public void setFaceSpeed(float faceSpeed) { this.faceSpeed = faceSpeed; }
    public void setFacesDetected(int facesDetected) { this.facesDetected = facesDetected; }
    public void setFacePosition(RectF facePosition) { this.facePosition = facePosition; }
    public void setFaceSize(Rect faceSize) { this.faceSize = faceSize; }
    public void setCheckResult(int checkResult) { this.checkResult = checkResult; }
    public void setSuccess(boolean success) { this.success = success; }
    public void setBestImageData(byte[] bestImageData) { this.bestImageData = bestImageData; }
    public void setErrors(int[] errors) { this.errors = errors; }

    public boolean isSuccess() { return success; }
    public int getFacesDetected() { return facesDetected; }
    public byte[] getBestImageData() { return bestImageData; }

    @Override
    public String toString() {
        return "FaceDetectResult{success=" + success + ", faces=" + facesDetected + ", position=" + facePosition
                + ", size=" + faceSize + ", quality=" + faceQuality + ", brightness=" + brightness
                + ", image=" + imageWidth + "x" + imageHeight + ", checkResult=" + checkResult
                + ", bestImage=" + (bestImageData == null ? 0 : bestImageData.length) + " bytes"
                + ", errors=" + Arrays.toString(errors) + "}";
    }
}
