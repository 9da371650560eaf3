package com.alibaba.security.biometrics.face.auth.countdown;

class LivenessProcessor$4 implements Runnable {
    final LivenessProcessor processor;
    final byte[] data;
    final int width;
    final int height;
    final int rotation;

    LivenessProcessor$4(final LivenessProcessor processor, final byte[] data, final int width, final int height, final int rotation) {
        this.processor = processor;
        this.data = data;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    @Override
    public void run() {
        try {
            // Any Throwable from processing this frame is dropped here, so it never escapes run()
            // into the thread executing it.
            this.processor.a(this.data, this.width, this.height, this.rotation);
        } catch (Throwable e) {
        }
    }
}
