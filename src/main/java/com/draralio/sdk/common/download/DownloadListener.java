package com.draralio.sdk.common.download;

/**
 * Callbacks of a download task, called on the main thread by YLDownloadManager.
 */
public interface DownloadListener {

    void onStart(ITask task);

    void onProgress(ITask task);

    void onSuccess(ITask task);

    void onError(ITask task, String msg);

    void onPause(ITask task);

    void onCancel(ITask task);
}
