package cn.rongcloud.rtc.media.sdp;

/**
 * One step of the media server's serial queue. run() starts it; taskDone() ends it and lets the
 * next task start (only the first call counts).
 */
public abstract class Task {
    private volatile boolean done;

    public abstract void run();

    public void taskDone() {
        if (!done) {
            done = true;
            MediaServerRTCManager.getInstance().onTaskDone(this);
        }
    }
}
