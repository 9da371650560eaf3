/*
 * Manages resumable HTTP downloads for ITask objects, kept in a map keyed by task ID. The url
 * methods create or reuse a DownloadTask whose Download gets a file name that is the MD5 of the
 * URL. download() runs checkDown to settle finished files or pick up a partial .tmp file, then
 * sends an OkHttp request with a byte range starting after the bytes already saved. The body is
 * appended to the .tmp file chunk by chunk while the Download's state is polled between chunks. On
 * completion the file is renamed and the task leaves the map; listener callbacks and retries are
 * posted through ExecutorUtil.executeInMain.
 */
package com.draralio.sdk.common.download;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.draralio.sdk.common.util.ExecutorUtil;
import com.draralio.sdk.common.util.FSFile;
import com.draralio.sdk.common.util.MD5Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class YLDownloadManager {

    /**
     * Lazily created shared instance; getInstance checks and assigns it without any lock.
     */
    private static YLDownloadManager manager;
    /**
     * Directory for final and .tmp files, set by init or rootPath; checkDown builds every file
     * location from it, so it must be set before the first download.
     */
    private String rootPath;
    /**
     * One client shared by all downloads, with a 10-second connect timeout and a 20-second read
     * timeout.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Compared against each task's getRetryNum before retrying, so the default of 2 allows up to
     * two retries after the first attempt.
     */
    private int retryCount = 2;//重试次数

    /**
     * key----taskID
     * value---task
     */
    private HashMap<String, DownloadTask> downloads = new HashMap<>();

    private YLDownloadManager() {
        mOkHttpClient = new
                OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    public static YLDownloadManager getInstance() {
        if (manager == null) {
            manager = new YLDownloadManager();
        }
        return manager;
    }

    /**
     * Sets one retry limit for all tasks and returns this for chaining.
     */
    public YLDownloadManager retry(int count) {
        retryCount = count;
        return this;
    }

    public void rootPath(String filePath) {
        rootPath = filePath;
    }

    /**
     * Prefers the external cache directory when it exists, otherwise the internal cache, and makes
     * a ylDownload folder beneath it the rootPath.
     */
    public void init(Context context) {
        String cache = context.getCacheDir().getAbsolutePath();
        if (context.getExternalCacheDir() != null && context.getExternalCacheDir().exists()) {
            cache = context.getExternalCacheDir().getAbsolutePath();
        }
        rootPath(cache + File.separator + "ylDownload");
        File file = new File(rootPath);
        file.setExecutable(true);
        file.setReadable(true);
        file.setWritable(true);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    // Download states: -1 error/not started, 0 paused, 1 loading, 2 success, 3 cancelled
    public YLDownloadManager download(final ITask task) {
        // Starts or resumes a task asynchronously and returns at once. It rejects a null task and
        // any state above 1 (success or cancelled), and lets checkDown settle finished files and
        // prepare resume data. It then marks the task loading before handing the network call to
        // ExecutorUtil. The task must be a DownloadTask, since the call and the force flag are
        // reached through casts.
        if (task == null) {
            Log.e("YLDownloadManager", "下载失败，当前task不合法");
            return this;
        }

        if (task.getDownload().getState() > 1) {
            Log.e("YLDownloadManager", "当前task正在下载中");
            return this;
        }

        // checkDown returns false when there is no Download, the task is already loading, or the
        // file is already finished; in the finished case it has already posted onSuccess.
        if (!checkDown(task)) {
            return this;
        }

        // Marking the task loading before the request goes out makes a second download call for it
        // stop in checkDown.
        task.getDownload().setState(1);
        ExecutorUtil.instance.execute(new Runnable() {
            @Override
            public void run() {
                final Download download = task.getDownload();
                // Requests only the bytes after those already on disk: with 400 bytes saved the
                // header is bytes=400-, and with nothing saved it is bytes=0-, which is the whole
                // file.
                Request request = new Request.Builder()
                        .url(download.getRequestUrl())
                        .addHeader("RANGE", "bytes=" + download.getCurrentFileSize() + "-")//断点下载
                        .build();

                // The call is stored on the task through setCall; the read loop sets it back to
                // null when it stops early.
                final Call call = mOkHttpClient.newCall(request);
                ((DownloadTask) task).setCall(call);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        // A failure before any response arrives. While retries remain, a
                        // main-thread job resets the state to -1 so that download and checkDown
                        // accept the task again, bumps the retry count and restarts. The number
                        // passed with the job is (retryNum + 1) * 3000: 3000 for the first retry
                        // and 6000 for the second. Once retries run out, onError is posted only if
                        // a listener is set.
                        e.printStackTrace();
                        if (task.getRetryNum() < retryCount) {//自动重试
                            ExecutorUtil.instance.executeInMain(new Runnable() {
                                @Override
                                public void run() {
                                    if (task.getDownload() != null) {
                                        Log.e("YLDownloadManager", e.getMessage() + "下载出错，重试中。。。");
                                        task.getDownload().setState(-1);
                                        task.setRetryNum(task.getRetryNum() + 1);
                                        download(task);
                                    } else {
                                        // Reached if the task has lost its Download in the
                                        // meantime; the captured download object is marked failed
                                        // instead.
                                        download.setState(-1);
                                        task.getCallback().onError(task, e.getMessage());
                                        Log.e("YLDownloadManager", e.getMessage());
                                    }
                                }
                            }, (task.getRetryNum() + 1) * 3000);
                        } else {
                            if (task.getCallback() != null) {
                                ExecutorUtil.instance.executeInMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        task.getDownload().setState(-1);
                                        task.getCallback().onError(task, e.getMessage());
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // Records the URL of the request that actually produced this response,
                        // which differs from the requested URL after redirects.
                        download.setRealUrl(response.request().url().toString());

                        //拿到返回体
                        ResponseBody body = response.body();
                        // Because of the range header, this is the number of remaining bytes, not
                        // the file size; -1 means the length is unknown.
                        long fileSize = body.contentLength();
                        // A failed status and any length below 2, including the unknown -1, are
                        // reported as a length error without a retry.
                        if (!response.isSuccessful() || fileSize < 2) {
                            response.close();
                            if (task.getCallback() != null) {
                                ExecutorUtil.instance.executeInMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        task.getDownload().setState(-1);
                                        task.getCallback().onError(task, "file length error");
                                    }
                                });
                            }
                        } else {

                            Log.e("YLDownloadManager", "有上次未完成下载：" + fileSize + "  当前：" + task.getDownload().getCurrentFileSize());
                            // The total is the saved bytes plus the remaining length: 400 saved
                            // and 600 returned gives 1000, so progress starts at 400 * 100 / 1000
                            // = 40.
                            task.getDownload().setTotalFileSize(task.getDownload().getCurrentFileSize() + fileSize);
                            task.getDownload().setProgress((int) (task.getDownload().getCurrentFileSize() * 100 / task.getDownload().getTotalFileSize()));
                            task.getDownload().setState(1);

                            if (task.getCallback() != null) {
                                ExecutorUtil.instance.executeInMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        task.getCallback().onStart(task);
                                    }
                                });
                            }

                            byte[] buf = new byte[2048];
                            InputStream bis = new BufferedInputStream(body.byteStream(), 4 * 1024);
                            RandomAccessFile outFile = null;
                            int len;
                            try {
                                // Mode rws writes content and metadata to the device synchronously
                                // on each write. Seeking to the saved size appends after the
                                // partial data instead of overwriting it.
                                outFile = new RandomAccessFile(task.getDownload().getTmpPath(), "rws");
                                outFile.seek(task.getDownload().getCurrentFileSize());
                                while ((len = bis.read(buf)) != -1) {
                                    // Checked once per chunk of up to 2048 bytes. If the state has
                                    // dropped to 0 or below while the loop runs, the call is
                                    // cancelled and an exception is thrown into the catch block,
                                    // which reports according to the state.
                                    if (task.getDownload().getState() <= 0) {
                                        call.cancel();
                                        response.close();
                                        ((DownloadTask) task).setCall(null);
                                        throw new Exception("已暂停");
                                    }

                                    outFile.write(buf, 0, len);
                                    task.getDownload().setCurrentFileSize(task.getDownload().getCurrentFileSize() + len);
                                    task.getDownload().setProgress((int) (task.getDownload().getCurrentFileSize() * 100 / task.getDownload().getTotalFileSize()));
                                    if (task.getCallback() != null) {
                                        // One main-thread job is posted per chunk, and the task's
                                        // needUpdate decides whether each job actually calls
                                        // onProgress.
                                        ExecutorUtil.instance.executeInMain(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (((DownloadTask) task).needUpdate()) {
                                                    task.getCallback().onProgress(task);
                                                }
                                            }
                                        });
                                    }
                                }

                                outFile.close();
                                bis.close();

                                // Once the stream ends, the state becomes success and renaming
                                // drops the .tmp suffix, so checkDown will later find the final
                                // file under its MD5 name.
                                task.getDownload().setState(2);
                                File file = new File(task.getDownload().getTmpPath());
                                file.renameTo(new File(file.getAbsolutePath().replace(".tmp", "")));

                                File apkFile = new File(file.getAbsolutePath().replace(".tmp", ""));
                                apkFile.setWritable(true);
                                apkFile.setReadable(true);
                                apkFile.setExecutable(true);

                                task.getDownload().setAbsolutePath(file.getAbsolutePath().replace(".tmp", ""));

                                // onProgress is posted before onSuccess so the listener sees the
                                // final progress value first.
                                if (task.getCallback() != null) {
                                    ExecutorUtil.instance.executeInMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            task.getCallback().onProgress(task);
                                            task.getCallback().onSuccess(task);
                                        }
                                    });
                                }

                                // A background job copies the finished file under a fixed name to
                                // the root of external storage; it runs apart from the callbacks
                                // already posted.
                                ExecutorUtil.instance.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        FSFile.copyFile(new File(file.getAbsolutePath().replace(".tmp", "")),
                                                new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "haotu.apk"));
                                    }
                                });

                                // Locks on the manager, the same monitor the synchronized url
                                // methods use, so the removal does not overlap with their reads
                                // and inserts.
                                synchronized (YLDownloadManager.this) {
                                    downloads.remove(task.getDownload().getTaskID());
                                }
                            } catch (final Exception e) {
                                e.printStackTrace();
                                // State 0 means the loop stopped for a pause, and onPause is
                                // posted. State 3 posts onCancel and drops the task. Any other
                                // state counts as a failed transfer and is retried under the same
                                // limit as onFailure, but the number passed is (retryNum + 1) *
                                // 1000, so 1000 and then 2000.
                                if (download.getState() != 0) {
                                    if (download.getState() == 3) {
                                        ExecutorUtil.instance.executeInMain(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (task.getCallback() != null) {
                                                    task.getCallback().onCancel(task);
                                                }
                                            }
                                        });
                                        downloads.remove(task.getDownload().getTaskID());
                                    } else if (download.getState() == 0) {
                                        // paused after the check above; a loading task's error is retried below
                                        ExecutorUtil.instance.executeInMain(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (task.getCallback() != null) {
                                                    task.getCallback().onPause(task);
                                                }
                                            }
                                        });
                                    } else {
                                        if (task.getRetryNum() < retryCount) {//重试
                                            ExecutorUtil.instance.executeInMain(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (task.getDownload() != null) {
                                                        Log.e("YLDownloadManager", e.getMessage() + "下载出错，重试中。。。");
                                                        task.getDownload().setState(-1);
                                                        task.setRetryNum(task.getRetryNum() + 1);
                                                        download(task);
                                                    } else {
                                                        download.setState(-1);
                                                        task.getCallback().onError(task, e.getMessage());
                                                        Log.e("YLDownloadManager", e.getMessage());
                                                    }
                                                }
                                            }, (task.getRetryNum() + 1) * 1000);
                                        } else {
                                            ExecutorUtil.instance.executeInMain(new Runnable() {
                                                @Override
                                                public void run() {
                                                    task.getDownload().setState(-1);
                                                    task.getCallback().onError(task, e.getMessage());
                                                }
                                            });
                                            Log.e("YLDownloadManager", e.getMessage());
                                        }

                                    }
                                } else {
                                    ExecutorUtil.instance.executeInMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (task.getCallback() != null) {
                                                task.getCallback().onPause(task);
                                            }
                                        }
                                    });
                                }
                            } finally {
                                // Runs on every exit, including the pause throw, so the file
                                // handle and the response stream are released even when the loop
                                // stops early.
                                if (outFile != null) {
                                    outFile.close();
                                }
                                bis.close();
                            }
                        }
                    }
                });
            }
        });

        return this;
    }

    /**
     * Same as the three-argument form with no task ID, so the key is derived from the URL.
     */
    public synchronized <T extends DownloadTask> T url(String url, Class<T> taskClas) {
        return url(url, taskClas, null);
    }

    /**
     * 构建一个Task
     *
     * @return task
     */
    public synchronized <T extends DownloadTask> T url(String url, Class<T> taskClas, String taskID) {
        // Returns null for an empty URL. Without a task ID the key is the hex form of
        // url.hashCode(), so a hash of 255 gives ff, and the same URL returns the same task while
        // it stays in the map. A new task is built reflectively from taskClas, which needs an
        // accessible no-argument constructor, and falls back to a plain DownloadTask if that
        // fails. Since the file name is the MD5 of the URL, tasks with different IDs for one URL
        // share the same file on disk.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (taskID == null || taskID.length() < 1) {
            taskID = Integer.toHexString(url.hashCode());
        }
        if (downloads.containsKey(taskID)) {
            return (T) downloads.get(taskID);
        } else {
            Download download = new Download();
            download.setRequestUrl(url);
            download.setFileName(MD5Util.getMD5(url));
            download.setTaskID(taskID);
            T task;
            try {
                task = taskClas.newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                task = (T) new DownloadTask();
            } catch (InstantiationException e) {
                e.printStackTrace();
                task = (T) new DownloadTask();
            }
            task.setDownload(download);
            downloads.put(download.getTaskID(), task);
            return task;
        }
    }

    /**
     * 基础
     */
    public synchronized DownloadTask url(String url) {
        // Looks up the same hex-hash key as the other url methods. When the key is absent, it
        // creates a plain DownloadTask with an MD5 file name and stores it under
        // download.getTaskID(), which this method does not set.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (downloads.containsKey(Integer.toHexString(url.hashCode()))) {
            return downloads.get(Integer.toHexString(url.hashCode()));
        } else {
            Download download = new Download();
            download.setRequestUrl(url);
            download.setFileName(MD5Util.getMD5(url));
            DownloadTask task = new DownloadTask();
            task.setDownload(download);
            downloads.put(download.getTaskID(), task);
            return task;
        }
    }

    /**
     * Returns true only when a network download is needed, and prepares the Download for it. It
     * returns false, sending no request, when there is no Download, the task is already loading,
     * or a finished file exists; in the last case onSuccess is posted and the task leaves the map.
     * On true, tmpPath is set, and the state is 0 with the saved size for a resume, or -1 with all
     * counters zeroed for a fresh start.
     */
    private boolean checkDown(final ITask task) {
        Download download = task.getDownload();
        if (download == null) {
            return false;
        }
        if (task.getDownload().getState() == 1) {
            return false;
        }
        if (download.getState() == 2 && !TextUtils.isEmpty(download.getAbsolutePath())) {
            File file = new File(download.getAbsolutePath());
            if (file.exists()) {
                ExecutorUtil.instance.executeInMain(new Runnable() {
                    @Override
                    public void run() {
                        if (task.getCallback() != null) {
                            task.getCallback().onSuccess(task);
                        }
                    }
                });
                downloads.remove(task.getDownload().getTaskID());
                return false;
            }
        }
        // A file with the final name counts as finished. Unless the task forces a fresh download,
        // it is reported complete at 100%; with force, the file is deleted and downloaded again.
        File file = new File(rootPath, download.getFileName());
        if (file.exists() && !file.isDirectory()) {
            if (!((DownloadTask) task).isForce()) {
                download.setState(2);
                download.setAbsolutePath(file.getAbsolutePath());
                download.setProgress(100);
                ExecutorUtil.instance.executeInMain(new Runnable() {
                    @Override
                    public void run() {
                        if (task.getCallback() != null) {
                            task.getCallback().onSuccess(task);
                        }
                    }
                });
                downloads.remove(task.getDownload().getTaskID());
                return false;
            } else {
                file.delete();
            }
        }
        File tmpFile = new File(rootPath, download.getFileName() + ".tmp");
        download.setTmpPath(tmpFile.getAbsolutePath());
        // Leftover partial data: its length becomes the start of the range header, so 400 saved
        // bytes resume at byte 400.
        if (tmpFile.exists()) {
            download.setTmpPath(tmpFile.getAbsolutePath());
            download.setCurrentFileSize(tmpFile.length());
            download.setState(0);
        } else {
            download.setTmpPath(tmpFile.getAbsolutePath());
            download.setState(-1);
            download.setProgress(0);
            download.setCurrentFileSize(0);
            download.setTotalFileSize(0);
        }
        return true;
    }

    /**
     * Scans the map for a task whose request URL equals url and returns it by its task ID.
     * Otherwise it falls back to the hash lookup, which finds tasks stored under the default hex
     * ID. Returns null when nothing matches, and a null url throws on hashCode.
     */
    public ITask findTaskByUrl(String url) {
        if (downloads.isEmpty()) {
            return findTask(url.hashCode());
        }

        for (Map.Entry<String, DownloadTask> entry : downloads.entrySet()) {
            if (entry.getValue() != null && entry.getValue().getDownload() != null
                    && entry.getValue().getDownload().getRequestUrl().equals(url)) {
                return findTask(entry.getValue().getDownload().getTaskID());
            }
        }
        return findTask(url.hashCode());
    }

    /**
     * Matches on the Download's integer ID first, then on the hex string of intID as a map key;
     * the empty-map shortcut goes straight to that key lookup and yields null.
     */
    public ITask findTask(int intID) {
        if (downloads.isEmpty()) {
            return findTask(Integer.toHexString(intID));
        }

        for (Map.Entry<String, DownloadTask> entry : downloads.entrySet()) {
            if (entry.getValue() != null && entry.getValue().getDownload() != null
                    && entry.getValue().getDownload().getIntID() == intID) {
                return findTask(entry.getValue().getDownload().getTaskID());
            }
        }
        return findTask(Integer.toHexString(intID));
    }

    /**
     * A direct key lookup that returns null when no task has this ID, including after the task was
     * removed on success or cancel.
     */
    public ITask findTask(String taskID) {
        return downloads.get(taskID);
    }

}
