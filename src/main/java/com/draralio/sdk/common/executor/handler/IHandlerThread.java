/*
 * Declares the contract for a reusable handler-backed worker thread, including a listener through
 * which the thread reports becoming idle or dying to its owning pool.
 */
package com.draralio.sdk.common.executor.handler;

import android.os.Handler;

/**
 * 此类对线程进行统一管理
 *
 * 对线程创建，销毁，复用进行管理
 *
 */


public interface IHandlerThread {

    /**
     * The pool implements this; onIdle returns true when it handed the thread a new job, false
     * when the queue was empty.
     */
    interface OnHandlerThreadListener{
        boolean onIdle(IHandlerThread handerThread);
        void onDeath(IHandlerThread handerThread);
    }

    boolean isRunning();

    IHandlerThread execute(JobNew job);

    Handler getThreadHandler();

    /**闲置
     */
    boolean isIdle();

    /**死亡
     */
    boolean quit();

    /**是否是核心线程
     */
    boolean isCore();

    void onJobComplete();

    void setOnHandlerThreadListener(OnHandlerThreadListener onHandlerThreadListener);

    void removeJob(Runnable runnable);

}
