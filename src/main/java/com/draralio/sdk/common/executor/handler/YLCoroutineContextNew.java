/*
 * Declares how callers submit Runnables or jobs to a target Dispatcher, either immediately, after
 * a delay or repeatedly at an interval, and how they reach the thread behind a Dispatcher.
 */
package com.draralio.sdk.common.executor.handler;

import com.draralio.sdk.common.executor.Dispatcher;

public interface YLCoroutineContextNew {

    JobNew execute(final Dispatcher to, final Runnable runnable);
    JobNew executeDelay(final Dispatcher to, final Runnable runnable, long delayTime);
    JobNew executeJobs(final Dispatcher to, Runnable... runnables);
    /**
     * In the pool implementation both overloads mark the job as looping and use spaceTime as its
     * delay.
     */
    JobNew executeTime(final Dispatcher to, final Runnable runnable, long spaceTime);
    JobNew executeTime(final Dispatcher to, final JobNew job, long spaceTime);
    IHandlerThread getThreadHandler(final Dispatcher to);
    void clear();

}
