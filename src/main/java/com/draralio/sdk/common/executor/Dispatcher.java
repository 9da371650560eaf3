package com.draralio.sdk.common.executor;

/**
 * 任务调度
 */
public enum Dispatcher {
    /**
     * Any value other than MAIN runs on the shared thread pool.
     */
    MAIN,//主线程
    IO,//工作线程
}
