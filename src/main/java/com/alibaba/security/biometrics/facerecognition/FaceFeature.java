package com.alibaba.security.biometrics.facerecognition;

/**
 * A face template.
 */
public class FaceFeature {
    private final byte[] feature;

    public FaceFeature(byte[] feature) {
        this.feature = feature;
    }

    public byte[] getFeature() {
        return feature;
    }
}
