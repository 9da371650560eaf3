/*
 * Counts down from a fixed number of ticks using java.util.Timer. It calls the listener with the
 * full count on start, then once per period with the decremented count until the count reaches
 * zero. Shared state is guarded by the object's monitor. Each scheduled task remembers its own
 * Timer and does nothing once start or stop has replaced it.
 */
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

    public synchronized boolean isFinished() {
        return remainingTicks == 0;
    }

    public synchronized void reset() {
        remainingTicks = initialTicks;
    }

    public synchronized void start() {
        remainingTicks = initialTicks;

        if (listener != null) {
            listener.onTick(remainingTicks);
        }

        stop();

        final Timer t = new Timer();
        timer = t;
        t.schedule(new TimerTask() {

            @Override
            public void run() {

                int ticks;
                synchronized (CountdownTimer.this) {
                    // A task from an earlier start may still fire before its cancel takes effect;
                    // this check keeps it from changing the count.
                    if (timer != t) {
                        return;
                    }

                    // With a count of 3, the listener sees 3 at start, then 2, 1 and 0 one period
                    // apart, and the timer cancels itself at 0.
                    remainingTicks--;

                    if (remainingTicks <= 0) {
                        remainingTicks = 0;
                        t.cancel();
                        timer = null;
                    }
                    ticks = remainingTicks;
                }

                // The listener is called after the lock is released, so a slow callback does not
                // block start, stop or isFinished.
                if (listener != null) {
                    listener.onTick(ticks);
                }
            }
        }, initialDelay, period);
    }

    public synchronized void stop() {

        // Stopping restores the full count, so isFinished returns false afterwards.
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
