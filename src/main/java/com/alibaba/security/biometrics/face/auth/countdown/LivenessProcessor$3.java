package com.alibaba.security.biometrics.face.auth.countdown;

import com.alibaba.security.biometrics.face.auth.FaceContext;

class LivenessProcessor$3
        implements Runnable {
    final LivenessProcessor processor;

    LivenessProcessor$3(final LivenessProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void run() {
        try {
            int i = 0;
            // Polls every 100 ms, at most 50 times, for about 5 seconds in total. An interrupt
            // ends the wait early, so the flag is checked again below.
            while ((i < 50) && (!FaceContext.getInstance().isLivenessPassed())) {
                Thread.sleep(100L);
                i += 1;
            }
        } catch (InterruptedException interruptedException) {
        }
        if (FaceContext.getInstance().isLivenessPassed()) {
            this.processor.s();
        }
    }
}
