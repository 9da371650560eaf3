package com.draralio.sdk.common.executor.handler;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A started HandlerThread that runs one JobNew at a time; when a job ends it tells its listener
 * that it is idle, so the listener can hand it the next queued job.
 */
public class YLHandlerThread extends HandlerThread implements IHandlerThread {
    private final boolean core;
    private volatile boolean idle = true;
    private volatile boolean quit;
    private Handler handler;
    private OnHandlerThreadListener listener;

    public YLHandlerThread(String name, boolean core) {
        super(name);
        this.core = core;
        start();
    }

    @Override
    public boolean isRunning() {
        return isAlive() && !quit;
    }

    @Override
    public IHandlerThread execute(JobNew job) {
        idle = false;
        getThreadHandler().postDelayed(job, job.getDelayTime());
        return this;
    }

    @Override
    public synchronized Handler getThreadHandler() {
        if (handler == null) {
            handler = new Handler(getLooper());
        }
        return handler;
    }

    @Override
    public boolean isIdle() {
        return idle;
    }

    @Override
    public boolean quit() {
        quit = true;
        boolean result = super.quit();
        if (listener != null) listener.onDeath(this);
        return result;
    }

    @Override
    public boolean isCore() {
        return core;
    }

    @Override
    public void onJobComplete() {
        idle = true;
        if (listener != null && !quit) listener.onIdle(this);
    }

    /**
     * A new thread is idle: once running it asks its listener for a job, a moment after the pool
     * has queued the job that made it.
     */
    @Override
    protected void onLooperPrepared() {
        getThreadHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (idle) onJobComplete();
            }
        }, 20);
    }

    @Override
    public void setOnHandlerThreadListener(OnHandlerThreadListener onHandlerThreadListener) {
        listener = onHandlerThreadListener;
    }

    @Override
    public void removeJob(Runnable runnable) {
        getThreadHandler().removeCallbacks(runnable);
        if (!idle) onJobComplete();
    }
}
