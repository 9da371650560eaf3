/*
 * Runs Runnables as Jobs on one shared main-thread Handler or on one shared four-thread
 * ScheduledThreadPoolExecutor: at once, after a delay, repeatedly, or as a chain. Each execute
 * method builds a Job, schedules it and stores the resulting Future on it. Once the scope is
 * cancelled or the pool is shut down, these methods return a Job that is never scheduled. The
 * pool's hooks record each scope's running Jobs in tasks, using wrapped to map the pool's task
 * wrappers back to Jobs, and cancel uses that record to stop running pool Jobs.
 */
package com.draralio.sdk.common.executor;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.draralio.sdk.common.util.FSLogcat;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Define a scope for management.
 * 协程队列，可取消
 */
public class YLCoroutineScope implements YLCoroutineContext {
    /**
     * Static, so every scope shares one handler and one main-thread queue.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Per-context list, filled only for Jobs run on the pool, between beforeExecute
     * and afterExecute.
     */
    private static ConcurrentHashMap<YLCoroutineContext, CopyOnWriteArrayList<Job>> tasks =
            new ConcurrentHashMap<>();
    /**
     * Pool wrapper of each submitted Job, mapped back to that Job.
     */
    private static final ConcurrentHashMap<Runnable, Job> wrapped = new ConcurrentHashMap<>();
    /**
     * Static and shared by all scopes, with four core threads; the factory makes them daemon
     * threads, so they do not keep the process alive.
     */
    static volatile ScheduledThreadPoolExecutor executor =
            new ScheduledThreadPoolExecutor(4,
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(@NonNull Runnable r) {
                            // The name uses the active-thread count at creation time, so thread
                            // names can repeat.
                            Thread result = new Thread(r, "CoroutineScope:" + executor.getActiveCount());
                            result.setDaemon(true);
                            return result;
                        }
                    },
                    new RejectedExecutionHandler() {
                        @Override
                        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                            // A rejected task is only logged, and the Job handed back to the
                            // caller never runs.
                            FSLogcat.e("YLCoroutineScope", "·biu～·biu～·协程队列已满~");
                        }
                    }) {
                @Override
                protected <V> RunnableScheduledFuture<V> decorateTask(Runnable runnable,
                                                                      RunnableScheduledFuture<V> task) {
                    // submit and schedule wrap the Job in a scheduled future task, and the hooks
                    // below receive that wrapper; this map is how the hooks find the Job again.
                    if (runnable instanceof Job) {
                        wrapped.put(task, (Job) runnable);
                    }
                    return task;
                }

                @Override
                protected void beforeExecute(Thread t, Runnable r) {
                    // A bare Job is used as is, and a wrapper is resolved through the map. Jobs
                    // with no context are not tracked.
                    Job job = r instanceof Job ? (Job) r : wrapped.get(r);
                    if (job != null && job.getCoroutineContext() != null) {
                        CopyOnWriteArrayList<Job> jobs = tasks.get(job.getCoroutineContext());
                        if (jobs == null) {
                            jobs = new CopyOnWriteArrayList<>();
                            tasks.put(job.getCoroutineContext(), jobs);
                        }
                        jobs.add(job);
                    }
                }

                @Override
                protected void afterExecute(Runnable r, Throwable t) {
                    Job job = r instanceof Job ? (Job) r : wrapped.get(r);
                    // The map entry is dropped only once the wrapper's Future is done. A
                    // fixed-rate task is not done between runs, so its entry stays for its later
                    // runs.
                    if (!(r instanceof Job) && r instanceof Future && ((Future) r).isDone()) {
                        wrapped.remove(r);
                    }
                    if (job != null && job.getCoroutineContext() != null) {
                        CopyOnWriteArrayList<Job> jobs = tasks.get(job.getCoroutineContext());
                        if (jobs != null) {
                            jobs.remove(job);
                        }
                    }
                }
            };
    /**
     * The shared scope that Job.run uses to schedule chained successors.
     */
    public static volatile YLCoroutineContext instance = new YLCoroutineScope();
    private volatile boolean isCancel = false;


    public YLCoroutineScope() {
    }

    @Override
    public Job execute(Dispatcher dispatcher, Runnable block) {
        Job job;
        // After cancel, the caller still gets a Job object, but it is never scheduled and nothing
        // runs.
        if (isCancel()) {
            FSLogcat.e("YLCoroutineContext", "当前调度器已销毁！");
            return job = new Job(dispatcher, block, this);
        }
        if (dispatcher == Dispatcher.MAIN) {//主线程执行
            job = new Job(dispatcher, block, this);
            // Posted rather than run inline, even when called on the main thread.
            getHandler().post(job);
        } else {
            if (executor.isShutdown()) {
                FSLogcat.e("YLCoroutineContext", "线程池已被释放！");
                return job = new Job(dispatcher, block, this);
            }
            job = new Job(dispatcher, block, this);
            // This Future is what Job.cancel later interrupts.
            Future future = YLCoroutineScope.executor.submit(job);
            job.setFuture(future);
        }
        job.setDispatcher(dispatcher);
        return job;
    }

    @Override
    public Job executeTime(Dispatcher dispatcher, Runnable block, final long spaceTime) {
        Job job;
        if (isCancel()) {
            FSLogcat.e("YLCoroutineContext", "当前调度器已销毁！");
            return job = new Job(dispatcher, block, this);
        }
        if (dispatcher == Dispatcher.MAIN) {
            //定时执行
            job = new Job(dispatcher, block, this);
            final Job job1 = job;
            // The main-thread repeat is built from one-shot posts: after each run the job reposts
            // itself, so the period counts from the end of a run. With spaceTime 1000 and a 300 ms
            // body, runs start near 1000, 2300 and 3600 ms. Job.run skips this hook once the job
            // is cancelled, which ends the repeats.
            job.setAfterRunnable(new Runnable() {
                @Override
                public void run() {
                    getHandler().postDelayed(job1, spaceTime);
                }
            });
            getHandler().postDelayed(job, spaceTime);
        } else {
            if (executor.isShutdown()) {
                FSLogcat.e("YLCoroutineContext", "线程池已被释放！");
                return job = new Job(dispatcher, block, this);
            }
            job = new Job(dispatcher, block, this);
            // On the pool the rate is fixed by start times, so spaceTime 1000 gives starts near
            // 1000, 2000 and 3000 ms. A body that throws suppresses all later runs.
            Future future = YLCoroutineScope.executor.scheduleAtFixedRate(
                    job, spaceTime, spaceTime, TimeUnit.MILLISECONDS);
            //定时执行
            job.setFuture(future);
        }
        job.setDispatcher(dispatcher);
        return job;
    }

    @Override
    public Job executeDelay(Dispatcher dispatcher, Runnable block, long delayTime) {
        Job job;
        if (isCancel()) {
            FSLogcat.e("YLCoroutineContext", "当前调度器已销毁！");
            return job = new Job(dispatcher, block, this);
        }
        //延迟执行
        if (dispatcher == Dispatcher.MAIN) {
            job = new Job(dispatcher, block, this);
            getHandler().postDelayed(job, delayTime);
        } else {
            if (executor.isShutdown()) {
                FSLogcat.e("YLCoroutineContext", "线程池已被释放！");
                return job = new Job(dispatcher, block, this);
            }
            job = new Job(dispatcher, block, this);
            Future future = YLCoroutineScope.executor.schedule(job, delayTime, TimeUnit.MILLISECONDS);
            job.setFuture(future);
        }
        job.setDispatcher(dispatcher);
        return job;
    }

    @Override
    public Job executeJobs(Dispatcher dispatcher, Runnable... runnables) {
        // A null or empty list throws, while the other failure paths here only log.
        if (runnables == null || runnables.length < 1) {
            throw new IllegalArgumentException("任务队列为空");
        }

        Job job;
        if (isCancel()) {
            FSLogcat.e("YLCoroutineContext", "当前调度器已销毁！");
            return job = new Job(dispatcher, runnables[0], this);
        }

        // Builds a singly linked chain in which only the head is scheduled. Each Job schedules its
        // successor when it finishes, so steps never overlap.
        job = new Job(dispatcher, runnables[0], this);
        if (runnables.length > 1) {
            //依次串联，每个任务完成后执行下一个
            Job current = job;
            for (int i = 1; i < runnables.length; i++) {
                Job next = new Job(dispatcher, runnables[i], this);
                current.next(next);
                current = next;
            }
        }

        if (dispatcher == Dispatcher.MAIN) {
            getHandler().post(job);
        } else {
            if (executor.isShutdown()) {
                FSLogcat.e("YLCoroutineContext", "线程池已被释放！");
                // This fallback carries only the first runnable, without the chain, and is never
                // scheduled.
                return job = new Job(dispatcher, runnables[0], this);
            }

            Future future = YLCoroutineScope.executor.submit(job);
            job.setFuture(future);
        }

        job.setDispatcher(dispatcher);
        return job;
    }

    @Override
    public Handler getHandler() {
        return mainHandler;
    }

    public synchronized void setCancel(boolean cancel) {
        isCancel = cancel;
    }

    public synchronized boolean isCancel() {
        return isCancel;
    }

    @Override
    public void cancel() {
        // Set first, so later execute calls on this scope schedule nothing. The handler is static,
        // so the removal below also drops pending main-thread posts queued by every other scope.
        setCancel(true);

        //删除所有延迟的任务队列
        mainHandler.removeCallbacksAndMessages(null);

        // The list holds this scope's pool Jobs that are running at this moment; Jobs still queued
        // in the pool are not in it.
        CopyOnWriteArrayList<Job> jobs = tasks.get(this);
        if (jobs != null) {
            for (Job job : jobs) {
                if (!job.isDone()) {
                    // Interrupts the running Future and cancels any chained successors.
                    job.cancel();
                }
            }

            jobs.clear();
            tasks.remove(this);
        }

    }
}
