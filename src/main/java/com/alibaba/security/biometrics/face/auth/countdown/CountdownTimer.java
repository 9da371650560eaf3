package com.alibaba.security.biometrics.face.auth.countdown;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownTimer {

    private int initialTicks = 30;

    int remainingTicks = 30;

    int initialDelay = 1000;

    int period = 1000;

    public CountdownTimer(int count) {
        this.initialTicks = count;
        remainingTicks = count;
    }

    Timer timer = null;

    CountdownListener listener;

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public boolean isFinished() {
        return remainingTicks == 0;
    }

    public void reset() {
        remainingTicks = initialTicks;
    }

    public void start() {
        remainingTicks = initialTicks;

        if (listener != null) {
            listener.onTick(remainingTicks);
        }

        stop();

        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {

                remainingTicks--;

                if (remainingTicks <= 0) {
                    remainingTicks = 0;
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }

                if (listener != null) {
                    listener.onTick(remainingTicks);
                }
            }
        }, initialDelay, period);
    }

    public void stop() {

        remainingTicks = initialTicks;

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public interface CountdownListener {
        public void onTick(int remainingTicks);
    }
}
