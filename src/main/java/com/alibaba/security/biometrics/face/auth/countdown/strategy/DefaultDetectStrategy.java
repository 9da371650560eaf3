package com.alibaba.security.biometrics.face.auth.countdown.strategy;

import com.alibaba.security.biometrics.face.auth.Setting;
import com.alibaba.security.biometrics.liveness.face.LivenessDetector.DetectType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Without K_STRATEGY: Setting.DEFAULT_DETECT_ACTION_COUNT actions picked at random from blink,
 * mouth and head shake.
 */
public class DefaultDetectStrategy extends ResultSaver {
    public DefaultDetectStrategy() {
        List<DetectType> all = new ArrayList<>();
        Collections.addAll(all, DetectType.BLINK, DetectType.MOUTH, DetectType.POS_YAW);
        Collections.shuffle(all);
        detectTypes.addAll(all.subList(0, Setting.DEFAULT_DETECT_ACTION_COUNT));
    }
}
