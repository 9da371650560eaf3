/*
 * Runs ad APK downloads as an Android service, drives their progress notifications and reports ad
 * tracking URLs at each stage: download begin, download finish, install-ready and app activation.
 * An intent to onStartCommand carries a Material and either starts a new YLDownloadManager task or
 * resumes an existing one, and the listener built in onCreate receives every task callback. On
 * success the APK is handed to the installer, recorded in DownloadSQLiteHelper with state 1001,
 * and polled by checkRunning until the installed app is seen running. A static LruCache of weakly
 * held AdEntity objects, keyed by the first material's memory ID, stores per-stage flags so that a
 * stage already flagged on the cached entity is not reported again.
 */
package com.draralio.sdk.ui.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.Toast;

import com.google.gson.Gson;
import com.draralio.sdk.common.download.Download;
import com.draralio.sdk.common.download.DownloadListener;
import com.draralio.sdk.common.download.ITask;
import com.draralio.sdk.common.download.YLDownloadManager;
import com.draralio.sdk.common.util.ExecutorUtil;
import com.draralio.sdk.common.util.FSDevice;
import com.draralio.sdk.common.util.FSFile;
import com.draralio.sdk.common.util.PhoneUtil;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.mt.ExtraData;
import com.draralio.sdk.ui.ad.report.AdReport;
import com.draralio.sdk.ui.download.db.DBEntity;
import com.draralio.sdk.ui.download.db.DownloadSQLiteHelper;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * Started rather than bound, so onBind returns null, and all work comes through intent extras in
 * onStartCommand.
 */
public class YLAdDownloadService extends Service {

    /**
     * Created in onCreate; show, pauseOrContinue, updateProgress and cancel are all keyed by
     * AdTask.
     */
    private DownLoadNotification notification;

    /**
     * Registered in onCreate for package install, add, remove and replace broadcasts, and
     * unregistered in onDestroy.
     */
    private BootReceiver receiver;

    /**
     * Static and shared by all service instances, capped at 100 entries. Values are weak
     * references, so a lookup can return null once the AdEntity is collected; every caller treats
     * null as "not cached".
     */
    private static LruCache<String, WeakReference<AdEntity>> adEntityCache = new LruCache<>(100);

    /**
     * Only entities with at least one material are cached, keyed by the memory ID of material 0;
     * an entity with an empty material list is silently skipped.
     */
    public static void addAdCache(AdEntity entity) {
        if (entity.getMaterials() != null && !entity.getMaterials().isEmpty()) {
            String id = entity.getMaterials().get(0).getMemoryID();
            adEntityCache.put(id, new WeakReference<>(entity));
        }
    }

    /**
     * Returns null both when the key is absent and when the weakly held entity has already been
     * garbage collected.
     */
    public static AdEntity getAdCache(String id) {
        WeakReference<AdEntity> reference = adEntityCache.get(id);
        return reference != null ? reference.get() : null;
    }

    /**
     * Called when an existing task is resumed, so later stage reports fall back to the flags on
     * the Material itself.
     */
    public static void removeAdCache(String id) {
        adEntityCache.remove(id);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds everything onStartCommand and the download callbacks rely on, including the listener
     * that startDownload attaches to new tasks.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O onward the service is promoted to the foreground with a silent,
        // low-importance channel whose id is the package name; on older versions it stays a
        // background service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            NotificationChannel channel = new NotificationChannel(getPackageName(), FSDevice.Client.getAppName(this), NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, null);
            manager.createNotificationChannel(channel);
            Notification notification = new NotificationCompat.Builder(this, channel.getId()).build();
            // Foreground notification id 10001 is fixed, so repeated onCreate calls reuse the same
            // notification slot.
            startForeground(10001, notification);
        }
        // Rebuilds the cache with the same 100-entry limit if the static field is ever null.
        if (adEntityCache == null) {
            adEntityCache = new LruCache<>(100);
        }
        notification = new DownLoadNotification(this);
        YLDownloadManager.getInstance().init(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_INSTALL_PACKAGE);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        receiver = new BootReceiver();
        // The "package" scheme is required because package broadcasts carry a package: URI;
        // without it the filter would match none of them.
        filter.addDataScheme("package");
        // Allows checkRunning to schedule polls; onDestroy sets it to false.
        running = true;
        registerReceiver(receiver, filter);
        // Each callback ignores tasks that are not AdTask for notifications and broadcasts;
        // onError and onCancel still show their toast for any task.
        listener = new DownloadListener() {
            @Override
            public void onStart(final ITask task) {
                if (task instanceof AdTask) {
                    // A task that already holds bytes is a resume, so its existing notification is
                    // toggled; a task at 0 bytes gets a new notification.
                    if (task.getDownload().getCurrentFileSize() > 0) {
                        notification.pauseOrContinue((AdTask) task);
                    } else {
                        notification.show((AdTask) task);
                    }
                }
            }

            @Override
            public void onPause(ITask task) {
                if (task instanceof AdTask) {
                    notification.pauseOrContinue((AdTask) task);
                }
            }

            @Override
            public void onSuccess(final ITask task) {
                // Clears the notification at once, then splits into a delayed main-thread step
                // that installs and reports install-ready, and a background step that reports
                // finish and records the APK in the database.
                if (task instanceof AdTask) {
                    YLAdDownloadService.this.notification.cancel((AdTask) task);
                    // Runs 500 ms later on the main thread: broadcasts the final progress,
                    // launches the installer for the APK, then reports the install-ready URLs at
                    // most once per stage flag.
                    ExecutorUtil.instance.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.setAction(DownLoadBroadcast.updateAction);
                            intent.putExtra("download", task.getDownload());
                            intent.putExtra("ChannelID", ((AdTask) task).getChannelID());
                            intent.putExtra("MaterialID", ((AdTask) task).getExtra().getMemoryID());
                            sendBroadcast(intent);
                            new File(task.getDownload().getAbsolutePath());
                            FSFile.installAPK(YLAdDownloadService.this, task.getDownload().getAbsolutePath());
                            if (((AdTask) task).getExtra().getDownload() != null && !((AdTask) task).getExtra().getDownload().isReady_install()) {
                                ExtraData.Download download = ((AdTask) task).getExtra().getDownload();
                                if (download != null) {
                                    AdEntity adEntity = getAdCache(((AdTask) task).getExtra().getMemoryID());
                                    // With a cached entity, the report goes out only if the cached
                                    // flag is still false, and that flag is then set, so a second
                                    // download of the same material does not report again. Without
                                    // a cache entry, the Material's own flag, already checked
                                    // above, is the only guard.
                                    if (adEntity != null && adEntity.getMaterials() != null && !adEntity.getMaterials().isEmpty()) {//使用缓存的download
                                        if (!adEntity.getMaterials().get(0).getDownload().isReady_install()) {
                                            AdReport.getInstance().reportUrls(((AdTask) task).getExtra().getDownload().getReady_install(), System.currentTimeMillis(), ((AdTask) task).getExtra().getHeader());
                                        }
                                        adEntity.getMaterials().get(0).getDownload().setIsReady_install(true);
                                    } else {//没有加缓存使用里面的download
                                        AdReport.getInstance().reportUrls(((AdTask) task).getExtra().getDownload().getReady_install(), System.currentTimeMillis(), ((AdTask) task).getExtra().getHeader());
                                    }
                                    // Marks the Material that travels in the broadcast, so
                                    // receivers of DownLoadBroadcast.state see the stage as done.
                                    download.setIsReady_install(true);
                                    // 发送状态更新  安装上报
                                    Intent stateIntent = new Intent();
                                    stateIntent.setAction(DownLoadBroadcast.state);
                                    stateIntent.putExtra("Material", ((AdTask) task).getExtra());
                                    stateIntent.putExtra("ChannelID", ((AdTask) task).getChannelID());
                                    sendBroadcast(stateIntent);
                                }
                            }
                        }
                    }, 500);
                    // Background work: the finish report is sent back to the main thread, while
                    // reading the APK's package info and writing to the database stay on the
                    // worker thread.
                    ExecutorUtil.instance.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Same two-flag pattern as install-ready, applied to the finish URLs.
                            if (((AdTask) task).getExtra().getDownload() != null && !((AdTask) task).getExtra().getDownload().isFinish()) {
                                ExecutorUtil.instance.executeInMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        ExtraData.Download download = ((AdTask) task).getExtra().getDownload();
                                        if (download != null) {
                                            AdEntity adEntity = getAdCache(((AdTask) task).getExtra().getMemoryID());
                                            if (adEntity != null && adEntity.getMaterials() != null && !adEntity.getMaterials().isEmpty()) {//使用缓存的download
                                                if (!adEntity.getMaterials().get(0).getDownload().isFinish()) {
                                                    AdReport.getInstance().reportUrls(((AdTask) task).getExtra().getDownload().getFinish(), System.currentTimeMillis(), ((AdTask) task).getExtra().getHeader());
                                                }
                                                adEntity.getMaterials().get(0).getDownload().setIsFinish(true);
                                            } else {//没有加缓存使用里面的download
                                                AdReport.getInstance().reportUrls(((AdTask) task).getExtra().getDownload().getFinish(), System.currentTimeMillis(), ((AdTask) task).getExtra().getHeader());
                                            }
                                            download.setIsFinish(true);
                                            // 发送状态更新  下载完成上报
                                            Intent stateIntent = new Intent();
                                            stateIntent.setAction(DownLoadBroadcast.state);
                                            stateIntent.putExtra("Material", ((AdTask) task).getExtra());
                                            stateIntent.putExtra("ChannelID", ((AdTask) task).getChannelID());
                                            sendBroadcast(stateIntent);
                                        }
                                    }
                                });
                            }
                            // Builds the database row that checkRunning later looks up by package
                            // name; without a parsable APK the package name stays unset.
                            DBEntity entity = new DBEntity();
                            entity.setApkPath(task.getDownload().getAbsolutePath());
                            ApplicationInfo info = PhoneUtil.getAppInfoFromApk(YLAdDownloadService.this, entity.getApkPath());
                            if (info != null) {
                                entity.setPackageName(info.packageName);
                                PackageManager packageManager = getPackageManager();
                                if (packageManager != null) {
                                    entity.setAppName(info.loadLabel(packageManager).toString());
                                }
                            }
                            // The Material's Download tracking data is stored as JSON, so the
                            // activation URLs and header can be restored in checkRunning without
                            // the in-memory objects.
                            entity.setUrlData(new Gson().toJson(((AdTask) task).getExtra().getDownload()));
                            // State 1001 is written on insert; checkRunning reports activation
                            // only after the stored row reaches 1002 and then writes 1003.
                            entity.setState(1001);
                            entity.setUrl(task.getDownload().getRequestUrl());
                            DownloadSQLiteHelper.getInstance(YLAdDownloadService.this).insert(entity);
                            // Resets the poll counter so that checkRunning starts from its full
                            // budget.
                            entity.count = 0;
                            checkRunning(entity);
                        }
                    });
                }
            }

            // Each progress tick updates the notification and broadcasts the Download with its
            // channel and memory ID; the rate follows the timeUpdate(1000) given when the task was
            // created.
            @Override
            public void onProgress(ITask task) {
                if (task instanceof AdTask) {
                    YLAdDownloadService.this.notification.updateProgress((AdTask) task);
                    Intent intent = new Intent();
                    intent.setAction(DownLoadBroadcast.updateAction);
                    intent.putExtra("download", task.getDownload());
                    intent.putExtra("ChannelID", ((AdTask) task).getChannelID());
                    intent.putExtra("MaterialID", ((AdTask) task).getExtra().getMemoryID());
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onError(ITask task, String msg) {
                if (task instanceof AdTask) {
                    YLAdDownloadService.this.notification.cancel((AdTask) task);
                }
                // Shown for any failed task, including non-AdTask ones.
                Toast.makeText(YLAdDownloadService.this, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(ITask task) {
                if (task instanceof AdTask) {
                    YLAdDownloadService.this.notification.cancel((AdTask) task);
                }
                Toast.makeText(YLAdDownloadService.this, "已取消下载", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * A null intent, as delivered on a sticky restart, does nothing. Otherwise the intent may both
     * start a download via "Material" and toggle a task via "notify"/"notifyID".
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        Serializable serializable = intent.getSerializableExtra("Material");
        String channelID = intent.getStringExtra("ChannelID");
        String taskID = intent.getStringExtra("TaskID");
        // A missing TaskID becomes the empty string, which findTask and taskID then use as the
        // key.
        if (taskID == null) {
            taskID = "";
        }
        if (serializable != null)
            startDownload((AdEntity.Material) serializable, channelID, taskID);
        int intExtra = intent.getIntExtra("notify", 0);
        int notifyID = intent.getIntExtra("notifyID", -1);
        // Only notify == 1 with a real notifyID is handled; any other value is ignored.
        if (intExtra != 0 && notifyID != -1) {
            if (intExtra == 1) {
                clickNotify(notifyID);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Requires onCreate to have run, because new tasks are given the listener built there. A
     * material with an empty download URL is ignored.
     */
    public void startDownload(AdEntity.Material serializable, String channelID, String taskID) {
        if (channelID == null) {
            channelID = "";
        }
        if (TextUtils.isEmpty(serializable.getDownloadUrl())) {
            return;
        }
        ExtraData.Download download = serializable.getDownload();
        // An existing task with this ID is resumed rather than enqueued again, so the begin stage
        // is reported only for new tasks.
        ITask task = YLDownloadManager.getInstance().findTask(taskID);
        if (task == null) {
            // Begin is reported only when begin URLs exist and the Material has not been flagged
            // yet, following the same cache-or-Material flag rule as the other stages.
            if (download != null && download.getBegin() != null && !download.isBegin()) {
                AdEntity adEntity = getAdCache(serializable.getMemoryID());
                if (adEntity != null && adEntity.getMaterials() != null && !adEntity.getMaterials().isEmpty()) {//使用缓存的download
                    if (!adEntity.getMaterials().get(0).getDownload().isBegin()) {
                        AdReport.getInstance().reportUrls(serializable.getDownload().getBegin(), System.currentTimeMillis(), serializable.getHeader());
                    }
                    adEntity.getMaterials().get(0).getDownload().setIsBegin(true);
                } else {//没有加缓存使用里面的download
                    AdReport.getInstance().reportUrls(serializable.getDownload().getBegin(), System.currentTimeMillis(), serializable.getHeader());
                }
                download.setIsBegin(true);
                // 发送状态更新 下载开始上报
                Intent intent = new Intent();
                intent.setAction(DownLoadBroadcast.state);
                intent.putExtra("Material", serializable);
                intent.putExtra("ChannelID", channelID);
                sendBroadcast(intent);
            }
            // The Material and channel ID ride on the AdTask as extra data, and every listener
            // callback reads them back from there.
            task = YLDownloadManager.getInstance().url(serializable.getDownloadUrl(), AdTask.class, taskID).setExtra(serializable).setChannelID(channelID);
            // The file is named after the ad title plus ".apk", progress is reported every 1000
            // ms, and the task is keyed by taskID so a later onStartCommand can find it.
            task.fileName(serializable.getTitle() + ".apk").force(true).timeUpdate(1000).callBack(listener).taskID(taskID).enqueue();
        } else {
            if (download != null) {
                removeAdCache(download.getMaterialID());
            }
            // Drops the cache entry for this material before resuming, so later stage reports rely
            // on the Material's own flags.
            task.goOn();
        }
    }

    /**
     * Toggles a task from its notification: state 0 resumes it, state 1 pauses it, and any other
     * state or unknown id does nothing.
     */
    public void clickNotify(int notifyID) {
        ITask task = YLDownloadManager.getInstance().findTask(notifyID);
        if (task != null) {
            Download download = task.getDownload();
            if (download != null) {
                if (download.getState() == 0) {
                    task.goOn();
                } else if (download.getState() == 1) {
                    task.pause();
                }
            }
        }
    }

    /**
     * Read only when a poll is scheduled; a poll already queued still runs once after onDestroy,
     * but it will not schedule another.
     */
    private boolean running = true;

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        unregisterReceiver(receiver);
    }

    private DownloadListener listener;

    /**
     * Polls every 3000 ms until the app from the downloaded APK is running and its database row
     * has state 1002, then reports activation once and writes state 1003. Each failed check raises
     * count, and scheduling stops once count exceeds 20. Starting from 0 that gives 21 polls,
     * about 63 seconds.
     */
    public void checkRunning(final DBEntity entity) {
        if (!running || entity.count > 20) {//活跃轮询次数已达到最大
            return;
        }
        // 轮询逻辑
        ExecutorUtil.instance.executeInMain(new Runnable() {
            @Override
            public void run() {
                // The delay runs on the main thread, then the package check, database query and
                // JSON parse move to a worker thread.
                ExecutorUtil.instance.execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean run = PhoneUtil.isRunningByPackageName(YLAdDownloadService.this, entity.getPackageName());
                        DBEntity selectEnity = DownloadSQLiteHelper.getInstance(YLAdDownloadService.this).selectByPackage(entity.getPackageName());
                        ExtraData.Download download = new Gson().fromJson(selectEnity.getUrlData(), ExtraData.Download.class);
                        // Retries when the app is not running, the row has not reached 1002, or
                        // activation is already flagged, which ends in the count limit rather than
                        // in a second report.
                        if (!run || selectEnity.getState() != 1002 || (download != null && download.isActive())) {
                            entity.count++;
                            checkRunning(entity);
                            return;
                        }
                        // Activation is reported only when activation URLs exist. With a cached
                        // entity the report is skipped if the cached flag is already set; without
                        // one it is always sent.
                        if (download != null && download.getActive() != null) {
                            download.setIsActive(true);
                            AdEntity adEntity = getAdCache(download.getMaterialID());
                            if (adEntity != null && adEntity.getMaterials() != null && !adEntity.getMaterials().isEmpty()) {//使用缓存的download
                                if (!adEntity.getMaterials().get(0).getDownload().isActive()) {
                                    AdReport.getInstance().reportUrls(download.getActive(), System.currentTimeMillis(), download.getHeader());
                                }
                                adEntity.getMaterials().get(0).getDownload().setIsActive(true);
                            } else {//没有加缓存使用里面的download
                                AdReport.getInstance().reportUrls(download.getActive(), System.currentTimeMillis(), download.getHeader());
                            }
                            // 发送状态更新 激活上报
                            Intent intent = new Intent();
                            intent.setAction(DownLoadBroadcast.state);
                            // The Material is rebuilt from the stored JSON, because the original
                            // object may no longer exist by the time the app is activated.
                            AdEntity.Material serializable = new AdEntity.Material();
                            serializable.setDownload(download);
                            serializable.setMemoryID(download.getMaterialID());
                            intent.putExtra("Material", serializable);
                            // The channel ID is not stored in the database, so the activation
                            // broadcast carries an empty one.
                            intent.putExtra("ChannelID", "");
                            sendBroadcast(intent);
                            // State 1003 is written to the stored row, so later reads of that
                            // package see the app as activated.
                            entity.setState(1003);
                            selectEnity.setState(1003);
                            DownloadSQLiteHelper.getInstance(YLAdDownloadService.this).update(selectEnity);
                        }
                    }
                });
            }
        }, 3000);
    }

}
