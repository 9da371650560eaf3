// Stand-in for the WebRTC media engine (absent): thread helpers.
package cn.rongcloud.rtc.core;

public class ThreadUtils {
    /** Joins the thread, ignoring interrupts, for at most timeoutMs; true when it ended. */
    public static boolean joinUninterruptibly(Thread thread, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        boolean interrupted = false;
        while (thread.isAlive() && System.currentTimeMillis() < end) {
            try {
                thread.join(Math.max(1, end - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        return !thread.isAlive();
    }
}
