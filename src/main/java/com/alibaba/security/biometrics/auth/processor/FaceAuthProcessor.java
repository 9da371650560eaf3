/*
 * Supplies a lazily built face liveness detector for face authentication in face-detect-only mode.
 * getDetector creates, initializes and caches one detector per processor when the CPU supports
 * NEON, and canHandle limits this processor to BIO_FACE requests whose params set
 * K_FACEDETECT_ONLY.
 */
package com.alibaba.security.biometrics.auth.processor;

import android.os.Bundle;

import com.alibaba.security.biometrics.AuthContext;
import com.alibaba.security.biometrics.face.FaceDetectProcessor;
import com.alibaba.security.biometrics.face.auth.util.CpuUtil;
import com.alibaba.security.biometrics.liveness.FaceLivenessDetector;
import com.alibaba.security.biometrics.liveness.face.DetectConfig;
import com.alibaba.security.biometrics.liveness.face.LivenessDetector;

public class FaceAuthProcessor extends FaceDetectProcessor implements LivenessDetector.DetectListener {

    protected LivenessDetector livenessDetector;

    @Override
    protected LivenessDetector getDetector(AuthContext authContext) {
        // Without NEON support no detector is built and null is returned.
        if (CpuUtil.supportsNeon()) {
            if (livenessDetector == null) {
                DetectConfig detectConfig = new DetectConfig();
                detectConfig.setMinFaceSize(100f);
                detectConfig.setTimeout(60000);
                livenessDetector = new FaceLivenessDetector(detectConfig);
                livenessDetector.setDetectListener(this);

                Bundle bundle = new Bundle();
                bundle.putFloat("validRegionTop", 0.15f);
                bundle.putFloat("validRegionBottom", 0.85f);

                // The detector is accepted after at most two init attempts; if both fail the field
                // is cleared so the next call starts over, and a RuntimeException is thrown.
                boolean success = livenessDetector.init(authContext.getContext(), bundle);
                if (!success) {
                    // retry once if the first init fails
                    success = livenessDetector.init(authContext.getContext(), bundle);
                }

                if (!success) {
                    livenessDetector = null;
                    throw new RuntimeException("Unable to init FaceLivenessDetector");
                }

                // Reset and the AIMLESS detect type are applied only when the detector is built;
                // later calls return the cached instance as it is.
                livenessDetector.reset();
                livenessDetector.changeDetectType(LivenessDetector.DetectType.AIMLESS);
            }
            return livenessDetector;
        }
        return null;
    }

    @Override
    protected boolean canHandle(AuthContext authContext) {
        if (authContext == null || authContext.getAuthParams() == null) {
            return false;
        }
        // only handles face auth in face-detect-only mode
        if (authContext.getAuthType() != AuthContext.AuthType.BIO_FACE
                || !authContext.getAuthParams().getBoolean("K_FACEDETECT_ONLY")) {
            return false;
        }
        return true;
    }

    @Override
    public void onDetectFailed(int i, Bundle bundle) {

    }

    @Override
    public void onDetectWarning(int i, Bundle bundle) {

    }

    @Override
    public void onDetectInfo(int i, Bundle bundle) {

    }

}
