package com.draralio.sdk.common.download;

import okhttp3.Call;

/**
 * A download job as YLDownloadManager.url(...) hands it out: its Download record, listener and
 * options, set through the fluent API. enqueue and goOn hand the task to the manager; pause and
 * cancel set the state that the manager's transfer loop watches (cancel also stops the call).
 */
public class DownloadTask implements ITask {

    private Download download;
    private DownloadListener callback;
    private long timeUpdate;
    private long lastUpdate;
    private boolean force;
    private int retryNum;
    private Call call;

    @Override
    public ITask enqueue() {
        YLDownloadManager.getInstance().download(this);
        return this;
    }

    @Override
    public ITask pause() {
        download.setState(0);
        return this;
    }

    @Override
    public ITask cancel() {
        download.setState(3);
        if (call != null) {
            call.cancel();
        }
        return this;
    }

    @Override
    public ITask goOn() {
        return enqueue();
    }

    @Override
    public ITask callBack(DownloadListener callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public ITask taskID(String taskID) {
        download.setTaskID(taskID);
        return this;
    }

    @Override
    public ITask fileName(String fileName) {
        download.setFileName(fileName);
        return this;
    }

    @Override
    public ITask timeUpdate(long time) {
        timeUpdate = time;
        return this;
    }

    @Override
    public Download getDownload() {
        return download;
    }

    public void setDownload(Download download) {
        this.download = download;
    }

    @Override
    public int getRetryNum() {
        return retryNum;
    }

    @Override
    public ITask setRetryNum(int retryNum) {
        this.retryNum = retryNum;
        return this;
    }

    @Override
    public DownloadListener getCallback() {
        return callback;
    }

    @Override
    public ITask force(boolean force) {
        this.force = force;
        return this;
    }

    public boolean isForce() {
        return force;
    }

    public void setCall(Call call) {
        this.call = call;
    }

    /**
     * Whether a progress callback is due: at most one per timeUpdate milliseconds.
     */
    public boolean needUpdate() {
        long now = System.currentTimeMillis();
        if (now - lastUpdate < timeUpdate) {
            return false;
        }
        lastUpdate = now;
        return true;
    }
}
