/*
 * Records crashes and ANRs of the current process as JSON CrashInfo files in a crash folder under
 * the cache directory, and hands them back through getCrashLog. init resolves that folder and
 * starts a background thread that polls ActivityManager every 800 ms for a not-responding entry of
 * this process. It also posts a task to the main looper that, after delayTime, installs this
 * object as the default uncaught exception handler. An uncaught exception goes through
 * handleException, which uses filterPkg to decide whether to save it and whether to pass it to the
 * previous handler. saveLog and uncaughtException may then end the process, depending on
 * canShutDown.
 */
package com.draralio.sdk.common.crash;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.draralio.sdk.common.entity.CrashInfo;
import com.draralio.sdk.common.util.FileUtil;
import com.draralio.sdk.common.util.LocationUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class YLCrashCore implements Thread.UncaughtExceptionHandler {

    private static YLCrashCore instance;
    private String TAG = "YLCrashCore";
    /**
     * The handler that was default when init's main-looper task ran; it stays null until then, so
     * uncaughtException forwards nothing earlier.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Application application;
    private Handler handler;
    /**
     * When false, the main-looper task re-enters Looper.loop after each exception, and saveLog
     * kills the process only for a native frame on the main thread.
     */
    private boolean canShutDown = true;

    private String filterPkg = "";

    /**
     * The absolute crash folder path cached by getCrashDir; it stays empty until a cache path is
     * found.
     */
    private String cacheDir = "";

    private long delayTime = 0;
    /**
     * filterANR sets this once it has found this process's ANR, which ends the watcher loop.
     */
    private boolean isFind = false;

    public static YLCrashCore instance() {
        if (instance == null) instance = new YLCrashCore();
        return instance;
    }

    public void init(Application application) {
        this.application = application;
        getCrashDir(application);
        intAnrListener();
        LocationUtil.getCellInfo(application);
        // handler is created once, so only the first init installs the exception handler; later
        // calls still restart the ANR watcher and call getCellInfo again.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // This is read when the task runs, after delayTime, so it captures whatever
                    // handler is default at that moment.
                    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
                    Thread.setDefaultUncaughtExceptionHandler(instance);
                    Log.d(TAG, "初始化完成");
                    // keep the main looper alive after an exception when shutdown is disabled
                    while (!canShutDown) {
                        try {
                            // Runs the main message loop nested inside this task. An exception
                            // from any message lands in the catch and goes to uncaughtException,
                            // and the loop restarts while canShutDown stays false.
                            Looper.loop();
                        } catch (Throwable e) {
                            uncaughtException(Thread.currentThread(), e);
                        }
                    }
                }
            };
            handler.postDelayed(runnable, delayTime);
        }
    }

    public void init(Application application, boolean canShutDown, String filterPkg) {
        this.canShutDown = canShutDown;
        this.filterPkg = filterPkg;
        init(application);
    }

    public void init(Application application, boolean canShutDown, String filterPkg, long delayTime) {
        // This is set before the chained init calls because init(Application) reads it when
        // posting; for example, init(app, false, pkg, 2000) installs the handler about 2 seconds
        // later.
        this.delayTime = delayTime;
        init(application, canShutDown, filterPkg);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException runs first even when defaultHandler is null, so the log is written
        // either way; the exception is forwarded only when it returns true.
        if (handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
            // Only a main-thread exception can end the process here, and only when canShutDown is
            // true.
            boolean isMainThread = Looper.getMainLooper().getThread() == thread;
            if (isMainThread) {
                if (canShutDown)
                    android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    /**
     * With an empty filterPkg or an empty stack, every exception is saved and the result is true.
     * Otherwise the exception is saved only if its own top frame, or its cause's top frame, names
     * a class containing filterPkg. OutOfMemoryErrors are never saved in that case. saveLog may
     * kill the process before this returns.
     */
    private boolean handleException(Throwable ex) {
        // true tells uncaughtException to forward the exception to the previous handler; a
        // filtered match returns false, so that handler is not called.
        boolean result = true;
        ex.printStackTrace();
        if (!TextUtils.isEmpty(filterPkg) && ex.getStackTrace().length > 0) {
            if (!(ex instanceof OutOfMemoryError)) {//过滤OOM
                if (ex.getStackTrace()[0].getClassName().contains(filterPkg)) {
                    saveLog(ex);
                    Log.d(TAG, "handleException");
                    result = false;
                } else if (ex.getCause() != null && ex.getCause().getStackTrace() != null && ex.getCause().getStackTrace().length > 0 && ex.getCause().getStackTrace()[0].getClassName().contains(filterPkg)) {
                    saveLog(ex);
                    Log.d(TAG, "handleException2");
                    result = false;
                }
            }
        } else {
            saveLog(ex);
        }
        return result;


    }

    private void saveLog(Throwable ex) {
        boolean hasAbnormity = false;
        PrintWriter writer = null;
        try {
            // One file per crash, named by the current millisecond followed by crash.log, inside
            // the cached crash folder.
            writer = new PrintWriter(cacheDir + File.separator + System.currentTimeMillis() + "crash.log");
            CrashInfo info = new CrashInfo();
            info.setTs(System.currentTimeMillis());
            info.setException(ex.getClass().getName());
            info.setType("crash");
            StringBuilder builder = new StringBuilder();
            builder.append(ex.toString() + "\n");
            for (StackTraceElement stackTrace : ex.getStackTrace()) {
                builder.append("\tat ").append(stackTrace).append("\n");
                // Any native frame other than reflective Method.invoke marks the crash as
                // abnormal.
                if (!stackTrace.toString().contains("java.lang.reflect.Method.invoke") && stackTrace.isNativeMethod()) {
                    hasAbnormity = true;
                }
            }
            // Only a main-thread crash can force the kill through hasAbnormity.
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) hasAbnormity = false;
            info.setStack(builder.toString());
            Gson gson = new Gson();
            writer.print(gson.toJson(info));
            writer.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) writer.close();
            // This runs in finally, so the process is killed even when the file could not be
            // opened.
            if (hasAbnormity || canShutDown) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }

        }
    }

    public String getCrashDir(Context context) {
        // Returns the cached path when set. Otherwise it prefers the external cache dir when
        // storage is mounted or not removable and that dir exists, and falls back to the internal
        // cache. cacheDir is assigned only on success, so after a null return later calls try
        // again.
        if (!TextUtils.isEmpty(cacheDir)) return cacheDir;
        String cachePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            //外部存储可用
            if (context.getExternalCacheDir() == null)
            //若未创建外部存储文件，则使用内部存储
                cachePath = context.getCacheDir().getPath();
            else
            //获取外部存储文件方式
                cachePath = context.getExternalCacheDir().getPath();
        } else {
            //外部存储不可用
            cachePath = context.getCacheDir().getPath();
        }
        if (TextUtils.isEmpty(cachePath)) return null;
        File file = new File(cachePath, "crash");
        if (!file.exists()) file.mkdirs();
        cacheDir = file.getAbsolutePath();
        return cacheDir;
    }

    public File[] getCrashLogFile() {
        File file = new File(cacheDir);
        // listFiles returns null when cacheDir is not a directory, for example while it is still
        // empty.
        File[] log = file.listFiles();
        return log;
    }

    public ArrayList<CrashInfo> getCrashLog() {
        ArrayList<CrashInfo> list = new ArrayList<>();
        File[] files = getCrashLogFile();
        if (files != null && files.length > 0) for (int i = 0; i < files.length; i++) {
            File item = files[i];
            if (item.exists()) {
                CrashInfo info = FileUtil.fileToBean(CrashInfo.class, item);
                // Each file is deleted after it is parsed, so a log is returned by one call only;
                // crash.log and anr.log files are both read.
                item.delete();
                list.add(info);
            }

        }
        return list;
    }

    /**
     * The single-thread executor that runs the ANR watcher; each init replaces it.
     */
    ExecutorService executorService;

    private void intAnrListener() {
        // Reset so that a new watcher polls again even after an earlier ANR was recorded.
        isFind = false;
        if (executorService != null) {
            if (!executorService.isShutdown()) {
                // shutdownNow interrupts the old watcher, so it exits at its next sleep.
                executorService.shutdownNow();
            }
        }
        executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                // Ends once an ANR is recorded, or when a new init interrupts it.
                try {
                    while (!isFind) {

                        Thread.sleep(800);
                        filterANR();
                    }
                } catch (InterruptedException e) {
                    // replaced by a newer watcher
                }
            }
        });
    }


    public void filterANR() {
        try {
            // Returns without recording when no crash folder can be resolved, and the watcher
            // keeps polling.
            if (TextUtils.isEmpty(getCrashDir(application))) return;
            ActivityManager.ProcessErrorStateInfo crashinfo = findError(application);
            if (crashinfo == null) return;
            // An ANR of another process is ignored and isFind stays false, so polling continues.
            if (crashinfo.pid != android.os.Process.myPid()) return;
            // Set before the write, so a failed write still stops the watcher.
            isFind = true;
            StringBuilder sb = new StringBuilder();
            sb.append("Found ANR in !" + crashinfo.processName + ":\r\n ");
            sb.append(crashinfo.longMsg + "\r\n");
            File file = new File(getCrashDir(application), System.currentTimeMillis() + "anr.log");
            Log.d(TAG, "ANR!:" + sb.toString());
            if (!file.exists()) file.createNewFile();
            FileOutputStream stream = new FileOutputStream(file);
            try {
                CrashInfo info = new CrashInfo();
                info.setTs(System.currentTimeMillis());
                info.setException("ANR");
                info.setType("anr");
                info.setStack(sb.toString());
                Gson gson = new Gson();
                stream.write(gson.toJson(info).getBytes());
                stream.flush();
            } finally {
                stream.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the first NOT_RESPONDING entry in list order, whatever its process; returns null
     * when the list is null or has no such entry.
     */
    protected ActivityManager.ProcessErrorStateInfo findError(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.ProcessErrorStateInfo> crashes = activityManager.getProcessesInErrorState();
        if (crashes != null) {
            for (ActivityManager.ProcessErrorStateInfo process : crashes) {
                if (process.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                    return process;
                }
            }
        }
        return null;
    }
}
