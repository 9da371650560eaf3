package com.alibaba.security.biometrics.face.auth.countdown;

/**
 * The time limit of one liveness session, in seconds, on a CountdownTimer: its callback hears
 * each remaining second; 0 means the time is up.
 */
public class AuthCountdown {
    private final CountdownTimer timer;

    public AuthCountdown(int seconds) {
        timer = new CountdownTimer(seconds);
    }

    public void setAuthCallback(final AuthCallback authCallback) {
        timer.setListener(new CountdownTimer.CountdownListener() {
            @Override
            public void onTick(int remaining) {
                authCallback.onCountdown(remaining);
            }
        });
    }

    public void start() {
        timer.start();
    }

    public void stop() {
        timer.stop();
    }

    public interface AuthCallback {
        void onCountdown(int remainingSeconds);
    }
}
