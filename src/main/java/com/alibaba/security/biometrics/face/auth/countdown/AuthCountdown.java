package com.alibaba.security.biometrics.face.auth.countdown;

import android.os.Handler;
import android.os.Looper;

/**
 * The time limit of one liveness session, in seconds. It ticks once a second on the main thread
 * and tells its callback each remaining second; 0 means the time is up.
 */
public class AuthCountdown {
    private final int seconds;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AuthCallback authCallback;
    private int remaining;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remaining--;
            if (remaining > 0) {
                handler.postDelayed(this, 1000);
            }
            if (authCallback != null) {
                authCallback.onCountdown(remaining);
            }
        }
    };

    public AuthCountdown(int seconds) {
        this.seconds = seconds;
    }

    public void setAuthCallback(AuthCallback authCallback) {
        this.authCallback = authCallback;
    }

    public void start() {
        stop();
        remaining = seconds;
        handler.postDelayed(tick, 1000);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    public interface AuthCallback {
        void onCountdown(int remainingSeconds);
    }
}
