package com.draralio.sdk.common.executor;

import android.os.Handler;

/**
 * Every method returns a Job. YLCoroutineScope returns an unscheduled one when cancelled or when
 * its pool is shut down. Times are milliseconds.
 */
public interface YLCoroutineContext {

    /**
     * 立即执行
     *
     * @param block 任务体
     */
    Job execute(Dispatcher dispatcher, Runnable block);

    /**
     * 定时执行
     *
     * @param spaceTime 间隔时间(long类型数据最后要加上L或者l)
     * @param block     任务体
     */
    Job executeTime(Dispatcher dispatcher, Runnable block, long spaceTime);

    /**
     * 延迟执行
     *
     * @param delayTime 延迟时间(long类型数据最后要加上L或者l)
     * @param block     任务体
     */
    Job executeDelay(Dispatcher dispatcher, Runnable block, long delayTime);

    /**
     * 顺序执行多个任务，先执行第一个任务，任务结束后，执行后一个任务
     *
     * @param dispatcher 调度器
     * @param runnables  任务体
     */
    Job executeJobs(Dispatcher dispatcher, Runnable... runnables);

    /**
     * 内部处理线程需要的Handler
     *
     * @return Handler主线程的handler
     */
    Handler getHandler();

    /**
     * 取消当前调度器中的Job
     */
    void cancel();
}
