package com.alibaba.security.biometrics.face.auth.countdown.strategy;

import com.alibaba.security.biometrics.liveness.face.LivenessDetector.DetectType;

import java.util.ArrayList;

/**
 * The actions given by K_STRATEGY, in the given order.
 */
public class CustomDetectStrategy extends ResultSaver {
    public CustomDetectStrategy(ArrayList<DetectType> types) {
        detectTypes.addAll(types);
    }
}
