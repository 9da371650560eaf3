package com.alibaba.security.biometrics.face.auth.countdown;

import com.alibaba.security.biometrics.face.auth.FaceContext;
import com.alibaba.security.biometrics.liveness.face.LivenessDetector.DetectType;

class LivenessProcessor$2 implements Runnable {
    final LivenessProcessor processor;
    final DetectType detectType;

    LivenessProcessor$2(final LivenessProcessor processor, final DetectType detectType) {
        this.processor = processor;
        this.detectType = detectType;
    }

    @Override
    public void run() {
        // Ignored once the sequence has reached DONE or the tracker has stopped, so a late post
        // cannot act on a finished session. The phase is set to 3 before the type is applied.
        if ((this.detectType != DetectType.DONE) && (FaceContext.getInstance().getTracker().isRunning())) {
            FaceContext.getInstance().getTracker().setPhase(3);
            LivenessProcessor.applyDetectType(this.processor, this.detectType);
        }
    }
}
