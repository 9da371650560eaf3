package com.alibaba.security.facelivenessjni;

import android.graphics.Rect;

/**
 * In and out values of one detection: the positional slots that LivenessJni.DoDetect fills from
 * the native arrays, and the named results that the face frame reads.
 */
public class DetectParams {
    public int inIntParam0, inIntParam1;
    public float inFloatParam0, inFloatParam1;
    public boolean hasImage, outBool1, outBool2, outBool3, outBool4, outBool5, outBool6, outBool7, outBool8;
    public float[] trackKeyPoints = new float[LivenessJni.TRACK_KEYPOINT_NUM * 2];
    public float[] imageKeyPoints = new float[LivenessJni.TRACK_KEYPOINT_NUM * 2];
    public float outFloat36, outFloat37, outFloat38, outFloat39, outFloat40, outFloat41, outFloat42, outFloat43,
            outFloat44, outFloat45, outFloat46, outFloat47, outFloat48, outFloat51;
    public long outLong0;
    public int outInt0, outInt1, outInt2, outInt3, outInt4, outInt5, outInt6, outInt7, outInt8, outInt9, outInt10,
            outInt11, outInt12, outInt29, outInt30, outInt31, outInt32, outInt33, outInt34, outInt35, outInt36,
            outInt37, outInt39, outInt40, outInt41, outInt42, outInt43, outInt44, outInt45;
    public Rect detectRect;
    public byte[] image, image3, image4, image5, image6, image7;
    public byte[][] imagePair;
    public int imageWidth, imageHeight, imageRegionX, imageRegionY, imageRegionWidth, imageRegionHeight;
    public int imagePairWidth, imagePairHeight, image3Width, image3Height, image4Width, image4Height, image5Width, image5Height;
    public String log0, log1, log2, log3Base64;

    public int faceLeft, faceTop, faceWidth;
    public byte[][] validImages;
    public int validImageWidth, validImageHeight;
    public Rect faceRect;
    public float[] landmarks = new float[24];
    public boolean hasFace;
    public float brightness, faceQuality, staticQuality, pitchScore, yawScore, mouthScore, blinkScore, landmarkScore,
            brightDiff, backHighlight, faceSpeed;
    public int ec, ecpc, etcc, ecResult;
    protected CheckState checkState = CheckState.NO_FACE;

    public CheckState getCheckState() {
        return checkState;
    }

    public void setCheckState(CheckState checkState) {
        this.checkState = checkState;
    }

    /**
     * What a frame check found.
     */
    public enum CheckState {
        NO_FACE(0), FACE(1), ACTION_PASSED(2);
        private final int code;

        CheckState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * The detect type code handed to the native detector.
     */
    public static class DetectResult {
        private final int value;

        public DetectResult(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
