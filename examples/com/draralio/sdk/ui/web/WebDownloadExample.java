package com.draralio.sdk.ui.web;

import static org.robolectric.Shadows.shadowOf;
import static com.draralio.sdk.ui.Served.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draralio.sdk.common.BaseApp;
import com.draralio.sdk.common.download.Download;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.Adjump;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.mt.ExtraData;
import com.draralio.sdk.ui.download.DownLoadBroadcast;
import com.draralio.sdk.ui.download.YLAdDownloadService;
import com.draralio.sdk.ui.download.db.DBEntity;
import com.draralio.sdk.ui.download.db.DownloadSQLiteHelper;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Start of the SDK's web pages and ad downloads, with a server on 127.0.0.1 that serves a landing
 * page, a page whose script calls the JS bridge, a small API answer, an APK (slowly, with Range)
 * and the download trackers. It clicks a landing-page ad and a download ad through Adjump, runs the
 * page's script (device info, an API call, a video, an H5 download) against the bridge as the
 * WebView would (the WebView of the Android host runs no script, so Rhino does) and prints the
 * bridge's answers, then confirms the download, pauses and resumes it from its notification, and
 * prints the progress, the notification's text, the file and the table row; then the phone
 * installs the APK's package (the package-added broadcast) and the install tracker and the row's
 * new state are printed. Properties: apk (file
 * served as the APK, default src/test/data/demo.apk), shot (screenshot of the paused notification,
 * default &lt;tmp&gt;/download-notification.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebDownloadExample {

    private static final String PAGE = "<html><body><h1>Bridge demo</h1><script>\n"
            + "function answer(name) { return function(code, msg, data) { console.log(name + ' -> ' + code + ' ' + msg + (data ? ' ' + data : '')); }; }\n"
            + "var onDevice = answer('getDeviceInfo'), onApi = answer('onSendH5Request');\n"
            + "var onDown = answer('onDownloadAdTrigger');\n"
            + "JsBridge.getDeviceInfo('{}', 'onDevice');\n"
            + "JsBridge.onSendH5Request(JSON.stringify({url: '__SERVER__/api/hello'}), 'onApi');\n"
            + "console.log('getUDID -> ' + JsBridge.getUDID(''));\n"
            + "console.log('getUserParams -> ' + JsBridge.getUserParams());\n"
            + "JsBridge.invoke(JSON.stringify({type: 'video', id: 'v1'}));\n"
            + "JsBridge.onDownloadAdTrigger(JSON.stringify({url: '__SERVER__/app.apk', title: 'Demo App', subtitle: 'Demo App from the page'}), 'onDown');\n"

            + "</script></body></html>";

    private final Application app = RuntimeEnvironment.getApplication();
    private byte[] apk;
    private volatile boolean slow = true;
    private volatile String installTracker;

    @Test
    public void run() throws Exception {
        BaseApp.init(app);
        File apkFile = new File(System.getProperty("apk", "src/test/data/demo.apk")).getAbsoluteFile();
        apk = Files.readAllBytes(apkFile.toPath());
        // the package that the served APK declares, as the phone's installer reads it
        android.content.pm.PackageInfo archive = app.getPackageManager().getPackageArchiveInfo(apkFile.getPath(), 0);
        final String pkg = archive == null ? null : archive.packageName;
        System.out.println("served APK " + apkFile + ": package " + pkg);
        final MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String range = request.getHeader("Range");
                System.out.println("server got: " + request.getMethod() + " " + request.getPath() + (range == null ? "" : " Range: " + range));
                String path = request.getPath();
                if (path.startsWith("/track/install")) installTracker = request.getMethod() + " " + path;
                if (path.startsWith("/app.apk")) {
                    int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
                    MockResponse response = new MockResponse().setResponseCode(from > 0 ? 206 : 200)
                            .setBody(new Buffer().write(apk, from, apk.length - from));
                    return slow ? response.throttleBody(16, 100, TimeUnit.MILLISECONDS) : response;
                }
                if (path.equals("/page.html")) return new MockResponse().setBody(PAGE.replace("__SERVER__", base(server)));
                if (path.equals("/land.html")) return new MockResponse().setBody("<html><body>Landing page</body></html>");
                if (path.equals("/api/hello")) return new MockResponse().setBody("{\"hello\":\"from the page's server\"}");
                return new MockResponse();
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        System.out.println("== a landing-page ad is clicked");
        Adjump.jump(host, new View(host), ad(server, null));
        Intent landing = shadowOf(host).getNextStartedActivity();
        WebAdActivity adPage = Robolectric.buildActivity(WebAdActivity.class, landing).setup().get();
        System.out.println(landing.getComponent().getShortClassName() + " shows " + webView(adPage).getLastLoadedUrl());

        System.out.println("== a web page calls the JS bridge");
        WebActivity.start(host, base(server) + "/page.html", "Bridge demo");
        WebActivity page = Robolectric.buildActivity(WebActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        runPageScript(webView(page));
        Intent video = shadowOf(page).getNextStartedActivity();
        System.out.println("invoke -> started " + video.getComponent().getShortClassName() + " for video "
                + ((com.draralio.sdk.entity.MediaInfo) video.getSerializableExtra("data")).getVideo_id());
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            View title = shown.getWindow().getDecorView().findViewById(R.id.title);
            if (title != null && shown.isShowing()) {
                System.out.println("H5 download dialog: " + ((TextView) title).getText() + " -- declined");
                shown.getWindow().getDecorView().findViewById(R.id.no).performClick();
            }
        }

        System.out.println("== a download ad is clicked");
        final ArrayList<Download> progress = new ArrayList<>();
        app.registerReceiver(new DownLoadBroadcast() {
            @Override
            public void updateProgress(Download download, String channelID, String materialID) {
                progress.add(download);
                System.out.println("progress broadcast: " + download.getProgress() + "% (" + download.getCurrentFileSize() + "/" + download.getTotalFileSize() + " bytes)");
            }

            @Override
            public void updateState(AdEntity.Material material, String channelID) {
                System.out.println("state broadcast for material " + material.getMemoryID());
            }
        }, new IntentFilter(DownLoadBroadcast.updateAction));
        String url = base(server) + "/app.apk";
        Adjump.jump(host, new View(host), ad(server, url));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("confirm dialog: " + text(dialog.getWindow().getDecorView(), R.id.title) + " / " + text(dialog.getWindow().getDecorView(), R.id.yes));
        dialog.getWindow().getDecorView().findViewById(R.id.yes).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        ServiceController<YLAdDownloadService> service = Robolectric.buildService(YLAdDownloadService.class, start).create().startCommand(0, 1);

        waitFor(() -> !progress.isEmpty());
        final int id = progress.get(0).getIntID();
        System.out.println("notification: " + notification(id));
        System.out.println("-- the notification is tapped");
        service.withIntent(new Intent().putExtra("notify", 1).putExtra("notifyID", id)).startCommand(0, 2);
        waitFor(() -> notification(id) != null && notification(id).startsWith("已暂停"));
        System.out.println("notification: " + notification(id));
        screenshot(id);
        slow = false;
        System.out.println("-- the notification is tapped again");
        service.withIntent(new Intent().putExtra("notify", 1).putExtra("notifyID", id)).startCommand(0, 3);
        final File file = new File(app.getExternalCacheDir(), "ylDownload/Demo App.apk");
        waitFor(() -> file.exists() && DownloadSQLiteHelper.getInstance(app).selectByUrl(url).getState() == 1001
                && shadowOf(app).peekNextStartedActivity() != null);
        System.out.println("file: " + file + ", " + file.length() + " bytes, same as served: "
                + Arrays.equals(apk, Files.readAllBytes(file.toPath())));
        Intent install = shadowOf(app).getNextStartedActivity();
        System.out.println("installer: " + install.getAction() + " " + install.getData() + " " + install.getType());
        DBEntity row = DownloadSQLiteHelper.getInstance(app).selectByUrl(url);
        System.out.println("downad row: package=" + row.getPackageName() + " app=" + row.getAppName() + " state=" + row.getState()
                + " url=" + row.getUrl() + " apk=" + row.getApkPath());
        idle(20);
        if (pkg != null) {
            System.out.println("-- the phone installs " + pkg + " and broadcasts that the package was added");
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:" + pkg)));
            waitFor(() -> DownloadSQLiteHelper.getInstance(app).selectByPackage(pkg).getState() != 1001 && installTracker != null);
            System.out.println("install tracker the server got: " + installTracker);
            System.out.println("downad row: package=" + pkg + " state=" + DownloadSQLiteHelper.getInstance(app).selectByPackage(pkg).getState());
        }
        service.destroy();
        server.shutdown();
    }

    private static String base(MockWebServer server) {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** An ad whose click opens the landing page, or downloads when a download url is given. */
    private static AdEntity ad(MockWebServer server, String download) {
        String t = base(server) + "/track/";
        ExtraData extra = new ExtraData();
        extra.setDown(new Gson().fromJson("{begin:['" + t + "begin'],finish:['" + t + "finish'],ready_install:['" + t
                + "ready_install'],install:['" + t + "install'],active:['" + t + "active']}", ExtraData.Download.class));
        AdEntity.Material material = new AdEntity.Material();
        material.setTitle("Demo App");
        material.setSubTitle("Demo App, an app worth a try");
        material.setLand(base(server) + "/land.html");
        material.setDownloadUrl(download);
        AdEntity ad = new AdEntity();
        ad.setExtraData(extra);
        ad.setMaterials(new ArrayList<>(Collections.singletonList(material)));
        return ad;
    }

    private static ShadowWebView webView(Activity activity) {
        return shadowOf((android.webkit.WebView) activity.findViewById(com.draralio.sdk.uibase.R.id.webView));
    }

    /**
     * Fetches the page the WebView loaded and runs its script, with the page's bridge object, in
     * Rhino; each script the bridge then evaluates in the WebView (its answers) runs there too.
     */
    private static void runPageScript(ShadowWebView webView) throws Exception {
        String html = new OkHttpClient().newCall(new okhttp3.Request.Builder().url(webView.getLastLoadedUrl()).build()).execute().body().string();
        String script = html.substring(html.indexOf("<script>") + 8, html.indexOf("</script>"));
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            Scriptable scope = cx.initStandardObjects();
            ScriptableObject.putProperty(scope, "JsBridge", org.mozilla.javascript.Context.javaToJS(webView.getJavascriptInterface("JsBridge"), scope));
            ScriptableObject.putProperty(scope, "out", org.mozilla.javascript.Context.javaToJS(System.out, scope));
            cx.evaluateString(scope, "var console = {log: function(s) { out.println('page: ' + s); }};", "console", 1, null);
            cx.evaluateString(scope, script, "page.html", 1, null);
            String last = null;
            for (int i = 0; i < 300; i++) { // answers also come from worker threads and the network
                Thread.sleep(10);
                ShadowLooper looper = shadowOf(Looper.getMainLooper());
                while (!looper.isIdle()) {
                    looper.runOneTask();
                    String js = webView.getLastEvaluatedJavascript();
                    if (js != null && !js.equals(last)) {
                        last = js;
                        cx.evaluateString(scope, js.substring("javascript:".length()), "answer", 1, null);
                    }
                }
            }
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }

    private String notification(int id) {
        Notification n = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(id);
        if (n == null) return null;
        View view = n.contentView.apply(app, new FrameLayout(app));
        return text(view, R.id.notify_title) + " | " + text(view, R.id.notify_des);
    }

    private void screenshot(int id) throws Exception {
        Notification n = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(id);
        View view = n.contentView.apply(app, new FrameLayout(app));
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        view.draw(new Canvas(bitmap));
        File shot = new File(System.getProperty("shot", new File(System.getProperty("java.io.tmpdir"), "download-notification.png").getPath()));
        try (OutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + shot);
    }

    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle(1);
        }
    }
}
