package com.alibaba.security.biometrics.face.auth.countdown;

import com.alibaba.security.biometrics.face.auth.FaceContext;
import com.alibaba.security.biometrics.liveness.face.FaceFrame;

class LivenessProcessor$6 implements Runnable {
    final LivenessProcessor processor;
    final FaceFrame face;

    LivenessProcessor$6(final LivenessProcessor livenessProcessor, final FaceFrame face) {
        this.processor = livenessProcessor;
        this.face = face;
    }

    @Override
    public void run() {
        try {
            // The frame is handled only while the tracker is in phase 5 and the check on its raw
            // data, size and angle returns true. Any Throwable is dropped.
            if (FaceContext.getInstance().getTracker().getPhase() == 5 && this.processor.a(this.face.getImageData(), this.face.getImageWidth(),
                    this.face.getImageHeight(), this.face.getImageAngle())) {
                LivenessProcessor.handleFrame(this.processor, this.face);
            }
        } catch (Throwable e) {
        }
    }
}
