package com.draralio.sdk.player;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.Play;
import com.draralio.sdk.net.Path;
import com.draralio.sdk.net.Urls;
import com.draralio.sdk.player.core.HttpProxy;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.player.utils.PlayUrlCache;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.Served;
import com.draralio.server.PlayerRoutes;
import com.draralio.server.VideoApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PlayerViewTest {

    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private VideoApiServer server;
    private Application app;
    private PlayerView view;
    private PlayData data;

    @Before
    public void setUp() throws Exception {
        Served.reset();
        server = new VideoApiServer();
        PlayerRoutes.install(server);
        String base = server.start();
        app = RuntimeEnvironment.getApplication();
        Urls.CORE_URL = Urls.PLAY_URL = Urls.REPORT_URL = base;
        Served.network(app, ConnectivityManager.TYPE_WIFI);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000, 0));
        Activity activity = Robolectric.setupActivity(Activity.class);
        view = new PlayerView(activity);
        activity.setContentView(view);
        view.addUserCallback((type, playData, hash) -> {
            states.add(type);
            if (playData != null) data = playData;
            return false;
        });
    }

    @After
    public void tearDown() {
        Served.drain();
        view.release();
        server.stop();
        Urls.CORE_URL = Urls.PLAY_URL = Urls.REPORT_URL = null;
    }

    @Test
    public void videoPlaysThroughTheCachingProxyToTheEnd() throws Exception {
        play("v1");
        String url = data.getPlayList().get(0).getUri();
        assertTrue(url, url.startsWith("http://127.0.0.1:") && url.endsWith("host=localhost"));
        String cdn = data.getPlayList().get(0).getRealUri().replace("localhost", "127.0.0.1");
        try (InputStream decoder = new URL(url).openStream()) {
            assertEquals('R', decoder.read());
        }
        await(() -> HttpProxy.getInstance().get(cdn).startsWith("file:"));
        assertEquals(44 + 35 * 8000, new File(URI.create(HttpProxy.getInstance().get(cdn))).length());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("00:10", ((TextView) view.findViewById(R.id.total_time)).getText().toString());
        assertEquals("00:04", ((TextView) view.findViewById(R.id.play_time)).getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(states.toString(), states.indexOf(0) < states.indexOf(1) && states.indexOf(1) < states.indexOf(2)
                && states.indexOf(2) < states.indexOf(6));
        assertTrue(view.isComplete());
        assertEquals(View.VISIBLE, view.findViewById(R.id.play_done_ctrl_layout).getVisibility());
    }

    @Test
    public void mobileDataPausesWithTheTipAndWifiResumes() throws Exception {
        play("v2");
        assertTrue(view.isPlaying());
        Served.network(app, ConnectivityManager.TYPE_MOBILE);
        assertEquals(9, (int) states.get(states.size() - 1));
        assertFalse(view.isPlaying());
        assertEquals(View.VISIBLE, view.findViewById(R.id.player_mobile_ctrl_layout).getVisibility());
        Served.network(app, ConnectivityManager.TYPE_WIFI);
        assertTrue(view.isPlaying());
        assertEquals(View.GONE, view.findViewById(R.id.player_mobile_ctrl_layout).getVisibility());
    }

    @Test
    public void bufferTickAndPauseAreReported() throws Exception {
        play("v3");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        view.findViewById(R.id.player_play_btn).performClick();
        assertFalse(view.isPlaying());
        for (YLReport.EVENT event : new YLReport.EVENT[]{YLReport.EVENT.VIDEO_BUFFER, YLReport.EVENT.VIDEO_PLAY_TM, YLReport.EVENT.VIDEO_PAUSE}) {
            await(() -> received(event.getPath(), "v3") != null);
        }
        assertEquals("3", received(YLReport.EVENT.VIDEO_PAUSE.getPath(), "v3").params.get("pos"));
    }

    @Test
    public void preloadDecryptsThePrePlayListAndWarmsTheProxy() throws Exception {
        MediaInfo info = new MediaInfo();
        info.setVideo_id("v4");
        HttpProxy.getInstance().preLoad(info);
        await(() -> PlayUrlCache.getInstance().get("v4") != null);
        Play play = PlayUrlCache.getInstance().get("v4").getBitrates().get(0);
        assertTrue(play.getUri(), play.getUri().startsWith("http://127.0.0.1:"));
        String cdn = play.getRealUri().replace("localhost", "127.0.0.1");
        await(() -> HttpProxy.getInstance().get(cdn).startsWith("file:"));
        assertEquals(1, server.received().stream().filter(c -> c.path.equals(Path.PRE_PLAY.getPath())).count());
        assertEquals(1, server.received().stream().filter(c -> c.path.equals("/media/v4.wav")).count());
    }

    @Test
    public void withoutAPlayAddressTheErrorOverlayShows() throws Exception {
        Urls.CORE_URL = "http://127.0.0.1:1";
        play("v5");
        assertEquals(8, (int) states.get(states.size() - 1));
        assertEquals(app.getString(R.string.yl_mp_wrong_url), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view.findViewById(R.id.play_error_ct_layout).getVisibility());
    }

    @Test
    public void anUnknownVideoShowsItsErrorAgainOnRetry() throws Exception {
        play("nosuch");
        assertEquals(8, (int) states.get(states.size() - 1));
        assertEquals(app.getString(R.string.yl_mp_wrong_url), ShadowToast.getTextOfLatestToast());
        states.clear();
        view.findViewById(R.id.player_err_retry_text).performClick();
        // the second answer reached the view: its failure report follows it
        await(() -> server.received().stream().filter(c -> c.path.equals(YLReport.EVENT.API_STATE.getPath())).count() == 2);
        Served.display(view.findViewById(R.id.yl_player_container));
        assertEquals(8, (int) states.get(states.size() - 1));
        assertEquals(View.VISIBLE, view.findViewById(R.id.play_error_ct_layout).getVisibility());
    }

    private VideoApiServer.Call received(String path, String videoId) {
        for (VideoApiServer.Call call : server.received()) {
            if (call.path.equals(path) && videoId.equals(call.params.get("videoid"))) return call;
        }
        return null;
    }

    /**
     * Plays the video and hands the player its texture as the display would.
     */
    private void play(String id) throws Exception {
        MediaInfo info = new MediaInfo();
        info.setVideo_id(id);
        view.play(info);
        Served.display(view.findViewById(R.id.yl_player_container));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
