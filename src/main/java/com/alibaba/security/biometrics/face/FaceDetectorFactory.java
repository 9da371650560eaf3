/*
 * Builds the liveness detector and the detection strategy from a FaceParamsHelper's parameter
 * bundle. createLivenessDetector fills a DetectConfig, taking each setting from the bundle when
 * present and otherwise from Setting defaults. createStrategy returns a CustomDetectStrategy when
 * the bundle holds an int array under "K_STRATEGY", and DefaultDetectStrategy otherwise.
 */
package com.alibaba.security.biometrics.face;

import com.alibaba.security.biometrics.auth.params.FaceParamsHelper;
import com.alibaba.security.biometrics.liveness.FaceLivenessDetector;
import com.alibaba.security.biometrics.face.auth.Setting;
import com.alibaba.security.biometrics.face.auth.countdown.strategy.CustomDetectStrategy;
import com.alibaba.security.biometrics.face.auth.countdown.strategy.DefaultDetectStrategy;
import com.alibaba.security.biometrics.face.auth.countdown.strategy.ResultSaver;
import com.alibaba.security.biometrics.liveness.face.DetectConfig;
import com.alibaba.security.biometrics.liveness.face.LivenessDetector;
import com.alibaba.security.biometrics.util.LogUtil;

import java.util.ArrayList;

/**
 * 根据参数创建活体检测器与检测策略
 */
public class FaceDetectorFactory {
    public static LivenessDetector createLivenessDetector(FaceParamsHelper paramsHelper) {
        DetectConfig config = new DetectConfig();
        // Fixed at 100; unlike the other settings, it cannot be set from the parameters.
        config.setMinFaceSize(100);
        // Each lookup falls back to the Setting default when its key is absent.
        config.setTimeout(paramsHelper.getParams().getInt("K_TIMEOUT", Setting.DEFAULT_TIMEOUT));
        config.setDebug(LogUtil.ENABLE);
        config.setActiveThreshold(paramsHelper.getParams().getFloat("KEY_ACTIVE_ACTION_THRESHOLD", Setting.DEFAULT_ACTIVE_ACTION_THRESHOLD));
        config.setNotActiveThreshold(paramsHelper.getParams().getFloat("KEY_NOTACTIVE_ACTION_THRESHOLD", Setting.DEFAULT_NOTACTIVE_ACTION_THRESHOLD));
        config.setNotFaceThreshold(paramsHelper.getParams().getInt("K_NF_T", Setting.DEFAULT_NOTFACE_THRESHOLD));
        config.setYawAngle(paramsHelper.getParams().getFloat("KEY_YAW_THRESHOLD", Setting.DEFAULT_YAW_THRESHOLD));
        config.setPitchAngle(paramsHelper.getParams().getFloat("KEY_PITCH_THRESHOLD", Setting.DEFAULT_PITCH_THRESHOLD));

        // Defaults to 75 when "KEY_COMPRESS_QUALITY" is not given.
        config.setPhotoCompressQuality(paramsHelper.getParams().getInt("KEY_COMPRESS_QUALITY", 75));

        return new FaceLivenessDetector(config);
    }

    public static ResultSaver createStrategy(FaceParamsHelper paramsHelper) {
        // If the key is present but holds no int array, the default strategy is used instead.
        if (paramsHelper.getParams().containsKey("K_STRATEGY")) {
            ArrayList<LivenessDetector.DetectType> detectType = new ArrayList<>();
            int[] tmp = paramsHelper.getParams().getIntArray("K_STRATEGY");
            if (tmp != null) {
                // Order and duplicates are kept. For example, [x, y, x] becomes three detect types
                // in that order, each mapped by DetectType.valueOf.
                for (int aTmp : tmp) {
                    detectType.add(LivenessDetector.DetectType.valueOf(aTmp));
                }
                return new CustomDetectStrategy(detectType);
            }
        }
        return new DefaultDetectStrategy();
    }

}
