package com.alibaba.security.biometrics.liveness.face;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The detector's measurements of one frame.
 */
public class DetectInfo {
    private Rect faceSize, leftEyeRect, rightEyeRect;
    private RectF position;
    private float brightness = -1, faceQuality = -1, staticQuality = -1, gaussianBlur = -1;
    private float pitchScore, yawScore, mouthScore, blinkScore, landmarkScore, brightDiff, backHightlight, faceSpeed;
    private int checkResult, ec, ecpc, etcc, ecResult;
    private boolean pitch3d;

    public Rect getFaceSize() { return faceSize; }
    public void setFaceSize(Rect faceSize) { this.faceSize = faceSize; }
    public RectF getPosition() { return position; }
    public void setPosition(RectF position) { this.position = position; }
    public float getBrightness() { return brightness; }
    public void setBrightness(float brightness) { this.brightness = brightness; }
    public float getFaceQuality() { return faceQuality; }
    public void setFaceQuality(float faceQuality) { this.faceQuality = faceQuality; }
    public float getStaticQuality() { return staticQuality; }
    public void setStaticQuality(float staticQuality) { this.staticQuality = staticQuality; }
    public float getGaussianBlur() { return gaussianBlur; }
    public int getCheckResult() { return checkResult; }
    public void setCheckResult(int checkResult) { this.checkResult = checkResult; }
    public float getPitchScore() { return pitchScore; }
    public void setPitchScore(float pitchScore) { this.pitchScore = pitchScore; }
    public float getYawScore() { return yawScore; }
    public void setYawScore(float yawScore) { this.yawScore = yawScore; }
    public float getMouthScore() { return mouthScore; }
    public void setMouthScore(float mouthScore) { this.mouthScore = mouthScore; }
    public float getBlinkScore() { return blinkScore; }
    public void setBlinkScore(float blinkScore) { this.blinkScore = blinkScore; }
    public float getLandmarkScore() { return landmarkScore; }
    public void setLandmarkScore(float landmarkScore) { this.landmarkScore = landmarkScore; }
    public float getBrightDiff() { return brightDiff; }
    public void setBrightDiff(float brightDiff) { this.brightDiff = brightDiff; }
    public float getBackHightlight() { return backHightlight; }
    public void setBackHightlight(float backHightlight) { this.backHightlight = backHightlight; }
    public float getFaceSpeed() { return faceSpeed; }
    public void setFaceSpeed(float faceSpeed) { this.faceSpeed = faceSpeed; }
    public void setLeftEyeRect(Rect leftEyeRect) { this.leftEyeRect = leftEyeRect; }
    public void setRightEyeRect(Rect rightEyeRect) { this.rightEyeRect = rightEyeRect; }
    public void setPitch3d(boolean pitch3d) { this.pitch3d = pitch3d; }
    public void setEc(int ec) { this.ec = ec; }
    public void setEcpc(int ecpc) { this.ecpc = ecpc; }
    public void setEtcc(int etcc) { this.etcc = etcc; }
    public void setEcResult(int ecResult) { this.ecResult = ecResult; }
}
