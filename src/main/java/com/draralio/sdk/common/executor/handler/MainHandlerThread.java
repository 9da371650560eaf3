package com.draralio.sdk.common.executor.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * The main thread as an IHandlerThread: always running and free, it runs every job it is given.
 */
public class MainHandlerThread implements IHandlerThread {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public boolean isRunning() {
        return true;
    }

    @Override
    public IHandlerThread execute(JobNew job) {
        handler.postDelayed(job, job.getDelayTime());
        return this;
    }

    @Override
    public Handler getThreadHandler() {
        return handler;
    }

    @Override
    public boolean isIdle() {
        return true;
    }

    @Override
    public boolean quit() {
        return false;
    }

    @Override
    public boolean isCore() {
        return true;
    }

    @Override
    public void onJobComplete() {
    }

    @Override
    public void setOnHandlerThreadListener(OnHandlerThreadListener onHandlerThreadListener) {
    }

    @Override
    public void removeJob(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
