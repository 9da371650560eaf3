/*
 * Wraps one Runnable as a cancellable task that can chain to a following Job. A YLCoroutineScope
 * creates the Job, hands it to the main Handler or the shared pool, and stores the pool's Future
 * through setFuture. run executes the body, then an optional afterRunnable, then schedules the
 * next Job through YLCoroutineScope.instance. cancel marks this job and its chained successors as
 * done and pulls this job from the handler or the pool.
 */
package com.draralio.sdk.common.executor;

import java.util.concurrent.Future;

/**
 * 委托执行任务类(即协程体)，可取消，可串联下一个任务
 */
public class Job implements Runnable {
    private Future future;
    private Dispatcher dispatcher;//调度器
    private Runnable runnable;
    private Job nextJob;//下一个任务
    private Runnable afterRunnable;
    private YLCoroutineContext coroutineContext;//挂载的任务队列
    private volatile boolean isRunning = false;
    private volatile boolean cancel = false;//是否已取消
    private volatile boolean isDone = false;//任务执行完毕

    public Job(Dispatcher dispatcher, Future future, Runnable runnable, YLCoroutineContext coroutineContext) {
        this.dispatcher = dispatcher;
        this.future = future;
        this.coroutineContext = coroutineContext;
        this.runnable = runnable;
    }

    public Job(Dispatcher dispatcher, Runnable runnable, YLCoroutineContext coroutineContext) {
        this(dispatcher, null, runnable, coroutineContext);
    }

    void setFuture(Future future) {
        this.future = future;
    }

    /**
     * Cancels successors first, so cancelling the head of an executeJobs chain stops every later
     * step. For MAIN it removes this job's pending posts from the handler; for the pool it
     * interrupts the Future if that Future is not done yet.
     */
    public synchronized void cancel() {
        if (!cancel) {
            if (nextJob != null) {
                nextJob.cancel();
                nextJob = null;
            }

            cancel = true;
            isDone = true;

            if (dispatcher == Dispatcher.MAIN) {
                //删除延迟的任务队列
                coroutineContext.getHandler().removeCallbacks(this);
            } else if (future != null && !future.isDone()) {
                future.cancel(true);
                //线程池清除任务
                YLCoroutineScope.executor.remove(this);//强制清除
            }
        }
    }

    YLCoroutineContext getCoroutineContext() {
        return coroutineContext;
    }

    /**
     * 执行任务，完成且未被取消时，再按调度器执行下一个Job
     */
    @Override
    public final void run() {
        // A job cancelled before its turn can still be dequeued; this check ends it without
        // running the body.
        if (isCancel()) {
            isRunning = false;
            return;
        }
        isRunning = true;
        runnable.run();
        isRunning = false;
        isDone = true;//任务完成

        // Cancelling during the body stops both the repeat hook and the chain.
        if (isCancel()) return;

        if (afterRunnable != null) {
            afterRunnable.run();
        }

        Job next = nextJob;
        // A successor without its own dispatcher inherits this one.
        // YLCoroutineScope.instance.execute then wraps the successor in a fresh Job before
        // scheduling it.
        if (next != null && dispatcher != null) {
            if (next.dispatcher == null) {
                next.setDispatcher(dispatcher);
            }
            YLCoroutineScope.instance.execute(next.dispatcher, next);
        }

        if (next != null && isCancel()) {
            next.cancel();
            nextJob = null;
        }

    }

    public boolean isRunning() {
        return isRunning;
    }

    public boolean isDone() {
        return isDone;
    }

    void setDispatcher(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    Dispatcher getDispatcher() {
        return dispatcher;
    }

    public synchronized boolean isCancel() {
        return cancel;
    }

    void setAfterRunnable(Runnable runnable) {
        this.afterRunnable = runnable;
    }

    void next(Job next) {
        nextJob = next;
    }

    /**
     * 获取下一个Job
     */
    public Job getNext() {
        return nextJob;
    }
}
