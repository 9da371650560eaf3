/*
 * Defines a chainable download task: control and setter methods return the task, while getters
 * expose its Download record, retry count and listener.
 */
package com.draralio.sdk.common.download;

public interface ITask {

     ITask enqueue();

     ITask pause();

     ITask cancel();

     ITask goOn();

     ITask callBack(DownloadListener callback);

     ITask taskID(String taskID);

     ITask fileName(String fileName);

     ITask timeUpdate(long time);

     Download getDownload();

    int getRetryNum();

    DownloadListener getCallback();

    ITask force(boolean force);

    ITask setRetryNum(int retryNum);
}
