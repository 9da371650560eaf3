package com.draralio.sdk.common.executor.handler;

import com.draralio.sdk.common.executor.Dispatcher;

import java.util.LinkedList;

/**
 * A task for YLCoroutineScopeNew: runs its runnable on the handler thread it was given, after
 * delayTime, and again every delayTime while it loops. A finished job frees its thread for the next
 * one and goes back to a small pool that obtain takes from.
 */
public class JobNew implements Runnable {
    private static final int POOL_SIZE = 20;
    private static final LinkedList<JobNew> pool = new LinkedList<>();

    private Runnable runnable;
    private Dispatcher dispatcher;
    private boolean loop;
    private long delayTime;
    private IHandlerThread handlerThread;
    private volatile boolean cancel;

    private JobNew() {
    }

    public static JobNew obtain(Runnable runnable) {
        JobNew job;
        synchronized (pool) {
            job = pool.isEmpty() ? new JobNew() : pool.removeFirst();
        }
        job.runnable = runnable;
        job.dispatcher = Dispatcher.IO;
        job.loop = false;
        job.delayTime = 0;
        job.handlerThread = null;
        job.cancel = false;
        return job;
    }

    public JobNew dispatch(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
        return this;
    }

    public JobNew loop(boolean loop) {
        this.loop = loop;
        return this;
    }

    public JobNew delayTime(long delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public JobNew handlerThread(IHandlerThread handlerThread) {
        this.handlerThread = handlerThread;
        return this;
    }

    public Dispatcher getDispatcher() {
        return dispatcher;
    }

    public long getDelayTime() {
        return delayTime;
    }

    /**
     * Stops the job: a pending run is dropped and a loop ends.
     */
    public void cancel() {
        cancel = true;
        IHandlerThread thread = handlerThread;
        if (thread != null) {
            thread.removeJob(this);
        }
    }

    @Override
    public void run() {
        if (!cancel) {
            runnable.run();
        }
        IHandlerThread thread = handlerThread;
        if (thread == null) return;
        if (loop && !cancel) {
            thread.getThreadHandler().postDelayed(this, delayTime);
        } else {
            handlerThread = null;
            synchronized (pool) {
                if (pool.size() < POOL_SIZE && !pool.contains(this)) pool.add(this);
            }
            thread.onJobComplete();
        }
    }
}
