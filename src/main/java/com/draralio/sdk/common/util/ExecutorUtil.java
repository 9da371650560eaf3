/*
 * Routes work either to a pool of five scheduled threads or to the Android main thread. One
 * eagerly created instance owns both the executor and a lazily built main-thread Handler. The
 * main-thread methods run the task inline when already on the main looper and otherwise post it to
 * that Handler, while the delayed variant always posts.
 */
package com.draralio.sdk.common.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 线程切换工具类
 */
public class ExecutorUtil {
    private ScheduledExecutorService executor;
    private volatile Handler mainHandler;
    /**
     * Created at class load, so the constructor runs once; the field is public and not final.
     */
    public static ExecutorUtil instance = new ExecutorUtil();

    private ExecutorUtil() {
        // In the constructor the executor field is still null, so the pool is always created here.
        if (executor == null || executor.isShutdown())
            executor = Executors.newScheduledThreadPool(5);
    }

    /**
     * The delay is in milliseconds.
     */
    public void schedule(Runnable runnable, long delayTime) {
        executor.schedule(runnable, delayTime, TimeUnit.MILLISECONDS);
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public void executeInMain(Runnable runnable) {

        // Running inline here means the task has finished before this method returns, unlike the
        // posted path.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            if (mainHandler == null)
                mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(runnable);
        }
    }

    public void timeInMain(Runnable runnable, long spaceTime) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            if (mainHandler == null)
                mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(runnable);
        }
    }

    /**
     * Only cancels tasks posted to the main Handler, not work given to the thread pool; before any
     * main-thread post it does nothing.
     */
    public void removeTask(Runnable runnable) {
        if (mainHandler != null) {
            mainHandler.removeCallbacks(runnable);
        }
    }

    /**
     * Always posts, even on the main thread, so a delay of 0 still runs the task on a later pass
     * of the message loop.
     */
    public void executeInMain(Runnable runnable, long delay) {
        if (mainHandler == null)
            mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(runnable, delay);
    }
}
