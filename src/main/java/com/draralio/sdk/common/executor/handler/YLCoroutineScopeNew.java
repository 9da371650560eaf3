/*
 * Runs Runnables, wrapped in JobNew, either on the main handler or on a shared pool of at most
 * seven background handler threads. doExecute asks getThreadHandler for an idle, running pool
 * thread and hands the job straight to it. If none is idle, getThreadHandler may create a thread,
 * but it still returns null, so the job waits in the FIFO queue. When a thread reports idle
 * through onIdle, it takes the oldest queued job; a non-core thread with nothing to do quits, and
 * onDeath then frees its pool slot. The pool, counter, queue and singleton are static, so every
 * instance shares them.
 */
package com.draralio.sdk.common.executor.handler;

import com.draralio.sdk.common.executor.Dispatcher;
import com.draralio.sdk.common.util.FSLogcat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class YLCoroutineScopeNew implements YLCoroutineContextNew, IHandlerThread.OnHandlerThreadListener{

    private final String TAG = "YL_COMMON_COROUTINE";
    /**
     * The first four threads are core threads; up to three more non-core threads may exist, for a
     * total cap of MAX_COUNT+3 = 7.
     */
    private final int MAX_COUNT = 4;
    static final MainHandlerThread mainHandler = new MainHandlerThread();
    private final static ArrayList<IHandlerThread> threadPool = new ArrayList<>();
    /**
     * Counts threads created and not yet reported dead; it is changed only under the threadPool
     * lock.
     */
    private volatile static int runningCount = 0;
    private final static LinkedList<JobNew> jobs = new LinkedList<>();
    public volatile static YLCoroutineContextNew instance =  new YLCoroutineScopeNew();

    private YLHandlerThread createThread(){
        // The index and the core flag come from runningCount at this moment. On the non-core path
        // the counter is incremented first, so with a count of 4 the thread is named ":5" and gets
        // core=false.
        YLHandlerThread handlerThread = new YLHandlerThread("YLCoroutineScope:"+runningCount, runningCount<MAX_COUNT);
        handlerThread.setOnHandlerThreadListener(this);
        return handlerThread;
    }

    @Override
    public JobNew execute(Dispatcher to, Runnable runnable) {
        JobNew job = JobNew.obtain(runnable).dispatch(to);
        doExecute(job);
        return job;
    }

    @Override
    public JobNew executeTime(Dispatcher to, Runnable runnable, long spaceTime) {
        JobNew job = JobNew.obtain(runnable).dispatch(to).loop(true).delayTime(spaceTime);
        doExecute(job);
        return job;
    }

    @Override
    public JobNew executeTime(Dispatcher to, JobNew job, long spaceTime) {
        // Mutates and reuses the caller's job rather than obtaining a new one.
        doExecute(job.dispatch(to).loop(true).delayTime(spaceTime));
        return job;
    }

    @Override
    public JobNew executeDelay(Dispatcher to, Runnable runnable, long delayTime) {
        // Runs the job once after delayTime.
        JobNew job = JobNew.obtain(runnable).dispatch(to).loop(false).delayTime(delayTime);
        doExecute(job);
        return job;
    }

    @Override
    public JobNew executeJobs(Dispatcher to, Runnable... runnables) {
        return null;
    }

    private void doExecute(JobNew job){
        IHandlerThread handlerThread = getThreadHandler(job.getDispatcher());
        if(handlerThread != null){
            handlerThread.execute(job.handlerThread(handlerThread));
        }else {
            addToJobQueue(job);
            FSLogcat.e(TAG, "没有空闲的线程来执行了～该任务将被延后");
        }
    }

    private void addToJobQueue(JobNew job){
        // onIdle removes from this queue under the same lock, from whichever thread has gone idle.
        synchronized (jobs){
            jobs.addLast(job);
        }
    }

    @Override
    public IHandlerThread getThreadHandler(final Dispatcher to) {

        // Main-thread work bypasses the pool and the counter entirely.
        if(to == Dispatcher.MAIN) return mainHandler;

        IHandlerThread activeHandlerThread = null;
        synchronized (threadPool){
            for (int i=0; i<threadPool.size(); i++){
                IHandlerThread handlerThread = threadPool.get(i);
                // The check holds each thread's monitor while it reads the idle and running state.
                synchronized (threadPool.get(i)){
                    if(handlerThread.isIdle() && handlerThread.isRunning()){
                        //找到了一个空闲线程
                        activeHandlerThread = handlerThread;
                        // Pool entries must be Thread subclasses, or this cast throws
                        // ClassCastException.
                        FSLogcat.e(TAG, "线程复用："+((Thread)activeHandlerThread).getName());
                        break;
                    }
                }
            }
            //新建的线程不直接返回，任务进入等待队列
            if(activeHandlerThread == null){
                // A new thread is only added to the pool, not used for this job; it picks up
                // queued work once it reports idle.
                if(runningCount<MAX_COUNT  ){
                    //创建核心线程
                    IHandlerThread handlerThread = createThread();
                    FSLogcat.e(TAG, "线程创建-核心线程："+runningCount + "  "+((Thread)handlerThread).getName());
                    threadPool.add(handlerThread);
                    runningCount++;
                }else if( runningCount<MAX_COUNT+3){
                    //创建非核心线程
                    runningCount++;
                    IHandlerThread handlerThread = createThread();
                    FSLogcat.e(TAG, "线程创建-非核心线程："+runningCount+ "  "+((Thread)handlerThread).getName());
                    threadPool.add(handlerThread);
                }else {
                    FSLogcat.e(TAG, "等着吧，当前任务已经饱和："+runningCount);
                }
            }

            // This is null unless an existing thread was reused, so the caller queues the job.
            return activeHandlerThread;
        }
    }

    @Override
    public void clear() {
        // Clearing drops queued jobs and pending messages on pooled threads, but leaves the
        // threads running; the main handler is not in the pool, so its messages remain.
        synchronized (jobs){
            jobs.clear();
        }
        synchronized (threadPool){
            Iterator<IHandlerThread> it = threadPool.iterator();
            while(it.hasNext()){
                IHandlerThread handlerThread = it.next();
                handlerThread.getThreadHandler().removeCallbacksAndMessages(null);
            }
        }

    }

    @Override
    public boolean onIdle(IHandlerThread handlerThread) {
        synchronized (jobs){
            FSLogcat.e(TAG, "线程空闲："+((Thread)handlerThread).getName());
            // When the queue is empty, only non-core threads quit; core threads stay alive for
            // reuse.
            if (jobs.isEmpty()){
                if(!handlerThread.isCore()){ //非核心线程退出
                    handlerThread.quit();
                }
                return false;
            }else {
                JobNew job = jobs.removeFirst();
                job.handlerThread(handlerThread);
                handlerThread.execute(job.handlerThread(handlerThread));
                return true;
            }
        }
    }

    @Override
    public void onDeath(IHandlerThread handlerThread) {
        synchronized (threadPool){
            // Removing the thread and decrementing the counter frees capacity for a later
            // getThreadHandler to create a replacement.
            threadPool.remove(handlerThread);
            runningCount--;
            FSLogcat.e(TAG, "线程死亡：   "+runningCount);
        }
    }


}
