package com.draralio.sdk.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.adserver.AdServer;
import com.draralio.sdk.common.util.Item;
import com.draralio.sdk.common.util.Preference;
import com.draralio.sdk.net.Path;
import com.draralio.sdk.net.Urls;
import com.draralio.sdk.net.request.YLInitRequest;
import com.draralio.sdk.ui.ad.entity.AdConfig;
import com.draralio.server.PlayerRoutes;
import com.draralio.server.VideoApiServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

/**
 * The screens' tests and starts run against the video server replacement: it is started on
 * 127.0.0.1 and the SDK's config host setting points at it.
 */
public final class Served {
    private Served() {
    }

    public static VideoApiServer start() throws Exception {
        return start(null);
    }

    /**
     * With the ad server replacement (if given) as the screens' ad host and ad-position config. Its
     * config lands before a screen opens, as on a phone that has run the app before: otherwise the
     * config's answer and the first page's race, and a page that lands first gets no ads.
     */
    public static VideoApiServer start(AdServer ads) throws Exception {
        reset();
        VideoApiServer server = new VideoApiServer();
        PlayerRoutes.install(server);
        if (ads != null) server.ads(ads);
        final String base = server.start();
        Urls.INIT_URL = base;
        YLInitRequest.instance().init();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return base.equals(Urls.COMMON_URL) && base.equals(Urls.STATIC_URL);
            }
        });
        if (ads != null) {
            AdConfig.getInstance().requestAdConfig();
            waitFor(() -> AdConfig.getInstance().getAdConfig() != null);
        }
        return server;
    }

    /** A test's server replacement: started before each test with the SDK pointed at it, stopped after. */
    public static class Api extends org.junit.rules.ExternalResource {
        public VideoApiServer server;

        @Override
        protected void before() throws Throwable {
            server = start();
        }

        @Override
        protected void after() {
            drain();
            server.stop();
        }
    }

    /**
     * Lets the SDK's answers still in flight land in this test (up to 5 s): one that lands while
     * the next test is being set up runs its work (a player, say) with no app around.
     */
    public static void drain() {
        okhttp3.Dispatcher calls = com.draralio.sdk.common.net.YLHttpClient.instance.getClient().dispatcher();
        long end = System.currentTimeMillis() + 5000;
        while ((calls.runningCallsCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle())
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Logs the test user in on the server replacement. */
    public static void login() throws Exception {
        com.draralio.sdk.user.YLUser.getInstance().login("tester", "", "13800000000", "u1");
        waitFor(() -> com.draralio.sdk.user.YLUser.getInstance().isLogin());
    }

    /** How many calls the server got on path. */
    public static int calls(VideoApiServer server, String path) {
        int n = 0;
        for (VideoApiServer.Call c : server.received()) if (c.path.equals(path)) n++;
        return n;
    }

    /** A plain activity that hosts one fragment the way a host app embeds it. */
    public static class Host extends android.support.v4.app.FragmentActivity {
        public static android.support.v4.app.Fragment fragment;

        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            android.widget.FrameLayout root = new android.widget.FrameLayout(this);
            root.setId(View.generateViewId());
            setContentView(root);
            getSupportFragmentManager().beginTransaction().replace(root.getId(), fragment).commitNow();
        }
    }

    /** Serves the short-video feed as pages of four new videos each ("page N item I"). */
    public static void pagedUgcFeed(final VideoApiServer server) {
        final int[] page = {0};
        server.route(Path.VIDEO_UGC_FEED.getPath(), call -> {
            Thread.sleep(350); // a network's latency: the list asks for more at most every 300 ms
            page[0] = "0".equals(call.param("load_type")) ? page[0] + 1 : 0;
            JsonArray data = new JsonArray();
            for (int i = 0; i < 4; i++) {
                JsonObject v = new JsonObject();
                v.addProperty("video_id", "p" + page[0] + "-" + i);
                v.addProperty("title", "page " + page[0] + " item " + i);
                v.addProperty("image", server.baseUrl() + "/static/v1.png");
                data.add(v);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("code", "200");
            answer.add("data", data);
            return answer;
        });
    }

    /**
     * The SDK's singletons outlive a test in Robolectric's sandbox: the user, the event bus, the
     * memory cache, the settings, the play URLs and saved domain list (which name an earlier server)
     * and the ad config start afresh.
     */
    public static void reset() throws Exception {
        String[][] singletons = {{"com.draralio.sdk.user.YLUser", "mInstance"},
                {"com.draralio.sdk.common.event.YLEventEngine", "eventCore"},
                {"com.draralio.sdk.common.util.MemoryCache", "mInstance"},
                {"com.draralio.sdk.ui.configs.FeedConfig", "mInstance"},
                {"com.draralio.sdk.ui.configs.LittleVideoConfig", "mInstance"},
                {"com.draralio.sdk.ui.configs.PlayerConfig", "mInstance"},
                {"com.draralio.sdk.player.utils.PlayUrlCache", "mInstance"},
                {"com.draralio.sdk.ui.ad.entity.AdConfig", "mInstance"}};
        for (String[] s : singletons) {
            java.lang.reflect.Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        Preference.instance().putString(Item.PREF_AD_CONFIG, "");
        Preference.instance().putString(Item.PREF_URL_CONFIG, "");
    }

    /** Runs the main looper and its clock until the condition holds (answers arrive on other threads). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Lets pending answers and posted work run: the main looper and half a second of clock. */
    public static void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(40));
            Thread.sleep(20);
        }
    }

    /** Saves the activity's window as a PNG in the folder of property shots (default the temp folder). */
    public static void shot(android.app.Activity activity, String name) throws Exception {
        settle();
        View root = activity.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        java.io.File file = new java.io.File(System.getProperty("shots", System.getProperty("java.io.tmpdir")), name);
        try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    /** The text of the activity's TextView with the given id, or null while there is none. */
    public static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** An ad slot as a list holds it: its id and what filled it (the ad server's title, a network's ad, or nothing). */
    public static String ad(com.draralio.sdk.ui.ad.entity.AdEntity ad) {
        return "slot " + ad.getAdSlotId() + ", " + (ad.getLoad() != null ? "network ad " + ad.getLoad().getClass().getSimpleName()
                : ad.getMaterials() == null || ad.getMaterials().isEmpty() ? "no ad" : "\"" + ad.getMaterials().get(0).getTitle() + "\"");
    }

    /** What the activity started last: the page's class and url, or the action and data that an app takes, or nothing. */
    public static String started(android.app.Activity activity) {
        android.content.Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? "nothing" : started.getComponent() != null ? started.getComponent().getShortClassName() + " " + started.getStringExtra("url")
                : started.getAction() + " " + started.getDataString();
    }

    /** The text of the TextView with the given id under root, or null while there is none. */
    public static String text(View root, int id) {
        View view = root.findViewById(id);
        return view instanceof android.widget.TextView ? ((android.widget.TextView) view).getText().toString() : null;
    }

    /** Starts the refresh that a pull on the layout starts. */
    public static void pullToRefresh(android.support.v4.widget.SwipeRefreshLayout layout) throws Exception {
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The phone's part of playing: wifi, and a decoder that plays each source as a 2 s clip. */
    public static void phone(android.content.Context context) {
        network(context, android.net.ConnectivityManager.TYPE_WIFI);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** The phone joins a network of the given type and broadcasts the change. */
    public static void network(android.content.Context context, int type) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, android.net.NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The display's part: hands the player's texture under root its surface, once there is one. */
    public static android.view.TextureView display(final View root) throws Exception {
        waitFor(() -> find(root, android.view.TextureView.class) != null);
        android.view.TextureView texture = find(root, android.view.TextureView.class);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), texture.getWidth(), texture.getHeight());
        settle();
        return texture;
    }

    /** The first view of the given class under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
