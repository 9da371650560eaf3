package com.alibaba.security.biometrics.face.auth.countdown.strategy;

import com.alibaba.security.biometrics.liveness.face.LivenessDetector.DetectType;

import java.util.ArrayList;
import java.util.List;

/**
 * The action sequence that a liveness session asks for, in order.
 */
public abstract class ResultSaver {
    protected final List<DetectType> detectTypes = new ArrayList<>();

    /**
     * A fresh copy, so a session may consume it; unknown codes (null) are left out.
     */
    public List<DetectType> getDetectTypes() {
        List<DetectType> types = new ArrayList<>();
        for (DetectType type : detectTypes) {
            if (type != null) {
                types.add(type);
            }
        }
        return types;
    }
}
