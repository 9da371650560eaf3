package com.draralio.sdk.ui.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draralio.sdk.common.BaseApp;
import com.draralio.sdk.common.download.Download;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.Adjump;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.mt.ExtraData;
import com.draralio.sdk.ui.download.db.DownloadSQLiteHelper;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class AdDownloadTest {

    /** A minimal APK of package com.example.demoapp, made with aapt from a one-line manifest. */
    private static final String DEMO_APK = "src/test/data/demo.apk";

    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /** Requests the server got: path, and the Range header when there was one. */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<Download> progress = new CopyOnWriteArrayList<>();
    private final List<ServiceController<YLAdDownloadService>> services = new ArrayList<>();
    private byte[] file;
    private boolean slow;
    private boolean drop;

    @Before
    public void setUp() throws Exception {
        BaseApp.init(app);
        DownloadSQLiteHelper.getInstance(app).deleteByPackage("com.example.demoapp");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String range = request.getHeader("Range");
                requests.add(request.getPath() + (range == null ? "" : " " + range));
                if (!request.getPath().startsWith("/app.apk")) {
                    return new MockResponse();
                }
                if (file == null) {
                    return new MockResponse().setResponseCode(404).setBody("<html>Not Found</html>");
                }
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
                MockResponse response = new MockResponse().setResponseCode(from > 0 ? 206 : 200)
                        .setBody(new Buffer().write(file, from, file.length - from));
                if (drop) {
                    drop = false;
                    response.setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
                }
                return slow ? response.throttleBody(2048, 100, TimeUnit.MILLISECONDS) : response;
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        app.registerReceiver(new DownLoadBroadcast() {
            @Override
            public void updateProgress(Download download, String channelID, String materialID) {
                progress.add(download);
            }

            @Override
            public void updateState(AdEntity.Material material, String channelID) {
            }
        }, new IntentFilter(DownLoadBroadcast.updateAction));
    }

    @After
    public void tearDown() throws Exception {
        for (ServiceController<YLAdDownloadService> service : services) {
            service.destroy();
        }
        server.shutdown();
    }

    /** An ad whose click downloads /app.apk?name, with a tracker url for each download stage. */
    private AdEntity ad(String name) {
        String t = server.url("/track/").toString();
        ExtraData extra = new ExtraData();
        extra.setDown(new Gson().fromJson("{begin:['" + t + "begin'],finish:['" + t + "finish'],ready_install:['" + t
                + "ready'],install:['" + t + "install'],active:['" + t + "active']}", ExtraData.Download.class));
        AdEntity.Material material = new AdEntity.Material();
        material.setTitle(name);
        material.setSubTitle(name + " app");
        material.setDownloadUrl(server.url("/app.apk?" + name).toString());
        AdEntity ad = new AdEntity();
        ad.setExtraData(extra);
        ad.setMaterials(new ArrayList<>(Collections.singletonList(material)));
        return ad;
    }

    /** Clicks the ad's download as the confirm dialog does and runs the service it starts. */
    private ServiceController<YLAdDownloadService> download(AdEntity ad) {
        Adjump.downloadNow(app, ad);
        Intent intent = shadowOf(app).getNextStartedService();
        ServiceController<YLAdDownloadService> service = Robolectric.buildService(YLAdDownloadService.class, intent);
        services.add(service);
        return service.create().startCommand(0, 1);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /** The text line of the download's notification, or null while none shows. */
    private String notificationText(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(id);
        if (notification == null) return null;
        TextView des = notification.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.notify_des);
        return des.getText().toString();
    }

    private File apk(String name) {
        return new File(app.getExternalCacheDir(), "ylDownload/" + name + ".apk");
    }

    @Test
    public void downloadShowsProgressAndPausesAndResumesFromTheNotification() throws Exception {
        file = new byte[64 * 1024];
        new java.util.Random(1).nextBytes(file);
        slow = true;
        ServiceController<YLAdDownloadService> service = download(ad("paused"));
        waitFor(() -> !progress.isEmpty());
        int notifyId = progress.get(0).getIntID();
        assertTrue(notificationText(notifyId), notificationText(notifyId).startsWith("下载中："));

        service.withIntent(new Intent().putExtra("notify", 1).putExtra("notifyID", notifyId)).startCommand(0, 2);
        waitFor(() -> "已暂停下载，点击继续".equals(notificationText(notifyId)));
        slow = false;
        service.withIntent(new Intent().putExtra("notify", 1).putExtra("notifyID", notifyId)).startCommand(0, 3);
        waitFor(() -> apk("paused").exists());

        assertArrayEquals(file, Files.readAllBytes(apk("paused").toPath()));
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.matches("/app.apk\\?paused bytes=[1-9]\\d*-")));
        assertEquals(100, progress.get(progress.size() - 1).getProgress());
        waitFor(() -> requests.contains("/track/begin") && requests.contains("/track/finish"));
    }

    @Test
    public void interruptedDownloadFetchesOnlyTheRest() throws Exception {
        file = Files.readAllBytes(Paths.get(DEMO_APK));
        File tmp = new File(app.getExternalCacheDir(), "ylDownload/resumed.apk.tmp");
        tmp.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(file, 0, 100);
        }
        download(ad("resumed"));
        waitFor(() -> apk("resumed").exists());
        assertArrayEquals(file, Files.readAllBytes(apk("resumed").toPath()));
        assertTrue(requests.toString(), requests.contains("/app.apk?resumed bytes=100-"));
    }

    @Test
    public void connectionLostMidFileIsRetried() throws Exception {
        file = Files.readAllBytes(Paths.get(DEMO_APK));
        drop = true;
        download(ad("dropped"));
        waitFor(() -> apk("dropped").exists());
        assertArrayEquals(file, Files.readAllBytes(apk("dropped").toPath()));
    }

    @Test
    public void failedDownloadIsRetriedThenReportsItsError() throws Exception {
        AdEntity ad = ad("failed");
        server.shutdown();
        long start = SystemClock.uptimeMillis();
        download(ad);
        waitFor(() -> "下载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // two retries, 3 s and 6 s after the failures before them
        assertTrue(SystemClock.uptimeMillis() - start >= 9000);
        assertTrue(!apk("failed").exists());
    }

    @Test
    public void missingFileReportsItsErrorAndSavesNothing() throws Exception {
        download(ad("missing"));
        waitFor(() -> "下载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!apk("missing").exists());
    }

    @Test
    public void finishedDownloadOpensTheInstallerAndRecordsTheApp() throws Exception {
        file = Files.readAllBytes(Paths.get(DEMO_APK));
        download(ad("installed"));
        waitFor(() -> DownloadSQLiteHelper.getInstance(app).selectByPackage("com.example.demoapp").getState() == 1001);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString(), install.getData().toString().endsWith("/ylDownload/installed.apk"));
        // the installer gets the APK as the app's content URI
        assertEquals("content", install.getData().getScheme());
        waitFor(() -> requests.contains("/track/ready"));
        assertEquals("Demo App", DownloadSQLiteHelper.getInstance(app).selectByPackage("com.example.demoapp").getAppName());
    }

    @Test
    public void packageAddedMarksTheInstallThenTheAppRunningItsActivation() throws Exception {
        file = Files.readAllBytes(Paths.get(DEMO_APK));
        download(ad("activated"));
        waitFor(() -> DownloadSQLiteHelper.getInstance(app).selectByPackage("com.example.demoapp").getState() == 1001);

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.demoapp")));
        waitFor(() -> DownloadSQLiteHelper.getInstance(app).selectByPackage("com.example.demoapp").getState() == 1002
                && requests.contains("/track/install"));
        assertTrue(!requests.contains("/track/active"));

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = "com.example.demoapp";
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
        waitFor(() -> DownloadSQLiteHelper.getInstance(app).selectByPackage("com.example.demoapp").getState() == 1003
                && requests.contains("/track/active"));
        assertEquals(1, Collections.frequency(requests, "/track/install"));
    }
}
