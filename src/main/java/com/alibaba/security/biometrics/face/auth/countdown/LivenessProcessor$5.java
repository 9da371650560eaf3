package com.alibaba.security.biometrics.face.auth.countdown;

class LivenessProcessor$5 implements Runnable {
    final LivenessProcessor processor;

    LivenessProcessor$5(final LivenessProcessor livenessProcessor) {
        this.processor = livenessProcessor;
    }

    @Override
    public void run() {
        // The listener is optional. f(0) runs whether or not one is set.
        if (this.processor.listener != null) {
            this.processor.listener.onFinish2();
        }
        this.processor.f(0);
    }
}
