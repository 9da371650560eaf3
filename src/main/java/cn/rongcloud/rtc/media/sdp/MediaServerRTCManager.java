package cn.rongcloud.rtc.media.sdp;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the media server work (publish, subscribe, reconnect, ...) one task at a time, in the
 * order offered, on its own thread: a task starts when the one before it called taskDone.
 */
public class MediaServerRTCManager {
    private static final MediaServerRTCManager sInstance = new MediaServerRTCManager();
    private final LinkedList<Task> queue = new LinkedList<>();
    private ExecutorService executor;
    private Task running;

    public static MediaServerRTCManager getInstance() {
        return sInstance;
    }

    public synchronized void init() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public synchronized void offerTask(Task task) {
        queue.addLast(task);
        next();
    }

    synchronized void onTaskDone(Task task) {
        if (running == task) {
            running = null;
            next();
        }
    }

    /** Drops the tasks that have not started; a running one may still finish, but no longer holds the queue. */
    public synchronized void clearTask() {
        queue.clear();
        running = null;
    }

    private void next() {
        if (running != null || queue.isEmpty() || executor == null) {
            return;
        }
        final Task task = queue.removeFirst();
        running = task;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
    }
}
