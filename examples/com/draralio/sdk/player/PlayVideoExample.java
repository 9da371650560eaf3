package com.draralio.sdk.player;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.Play;
import com.draralio.sdk.net.Urls;
import com.draralio.sdk.player.core.HttpProxy;
import com.draralio.sdk.player.utils.PlayUrlCache;
import com.draralio.sdk.player.ylplayer.OnPlayerCallBack;
import com.draralio.sdk.player.ylplayer.PlayerState;
import com.draralio.sdk.player.ylplayer.YLPlayerView;
import com.draralio.sdk.ui.Served;
import com.draralio.server.PlayerRoutes;
import com.draralio.server.VideoApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Start of the player: an activity shows a PlayerView that plays a video of the server replacement
 * through the caching proxy to its end, then the next video is preloaded and played in a
 * YLPlayerView; last it prints the playback reports that the server received. The host's device
 * is Robolectric's: its MediaPlayer plays for the length that the "decoder" below reads from the
 * media's header through the proxy. An id that the server does not know shows the player's error.
 * Properties: id (default v1), next (default v2), shot (screenshot, default &lt;tmp&gt;/player.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayVideoExample {

    private static final String[] STATES = {"loading", "prepared", "playing", "paused", "buffering",
            "buffered", "complete", "", "error", "mobile-data tip", "video size", "", "resumed"};
    private String sourceUrl;
    private long tenths;

    @Test
    public void play() throws Exception {
        VideoApiServer server = new VideoApiServer();
        PlayerRoutes.install(server);
        Urls.CORE_URL = Urls.PLAY_URL = Urls.REPORT_URL = server.start();
        System.out.println("server replacement at " + server.baseUrl());
        Served.network(RuntimeEnvironment.getApplication(), ConnectivityManager.TYPE_WIFI);
        ShadowMediaPlayer.setMediaInfoProvider(source -> decode(sourceUrl));

        Activity activity = Robolectric.setupActivity(Activity.class);
        PlayerView view = new PlayerView(activity);
        activity.setContentView(view);
        List<Integer> states = new CopyOnWriteArrayList<>();
        view.addUserCallback((state, data, hash) -> {
            if (state == 0 && data != null && data.getPlayList() != null && !data.getPlayList().isEmpty()) sourceUrl = data.getPlayList().get(0).getUri();
            if (state < STATES.length && !STATES[state].isEmpty()) System.out.println("controller state " + state + " " + STATES[state]);
            states.add(state);
            return false;
        });
        MediaInfo info = new MediaInfo();
        info.setVideo_id(System.getProperty("id", "v1"));
        info.setTitle("Video " + info.getVideo_id());
        System.out.println("play " + info.getVideo_id());
        view.play(info);
        Served.display(view.findViewById(R.id.yl_player_container));
        if (states.contains(8)) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            System.out.println("player shows: " + texts(view.findViewById(R.id.play_error_ct_layout)));
            screenshot(activity.getWindow().getDecorView());
        } else {
            System.out.println("proxy URL: " + sourceUrl);
            printCache(PlayUrlCache.getInstance().get(info.getVideo_id()).getBitrates().get(0));
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            tap(view.findViewById(R.id.player_gesture_ctrl_layout));
            screenshot(activity.getWindow().getDecorView());
            for (int s = 0; s < 7200 && !states.contains(6) && !states.contains(8); s++) shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("player shows " + ((TextView) view.findViewById(R.id.play_time)).getText() + " / " + ((TextView) view.findViewById(R.id.total_time)).getText());
        }
        view.release();

        MediaInfo next = new MediaInfo();
        next.setVideo_id(System.getProperty("next", "v2"));
        System.out.println("preload " + next.getVideo_id());
        HttpProxy.getInstance().preLoad(next);
        await(() -> PlayUrlCache.getInstance().get(next.getVideo_id()) != null);
        if (PlayUrlCache.getInstance().get(next.getVideo_id()) == null) {
            System.out.println("nothing preloaded for " + next.getVideo_id());
            finish(server);
            return;
        }
        Play play = PlayUrlCache.getInstance().get(next.getVideo_id()).getBitrates().get(0);
        System.out.println("preloaded play URL: " + play.getUri());
        printCache(play);

        YLPlayerView player = new YLPlayerView(activity);
        activity.setContentView(player);
        player.setOnPlayerStateChanged((from, to) -> System.out.println("YLPlayerView " + from + " -> " + to));
        player.setPlayerCallback(new OnPlayerCallBack() {
            public void onBufferProgress(int percent) {
            }

            public void onComplete() {
            }

            public void onError(int what, int extra) {
                System.out.println("YLPlayerView error " + what + "/" + extra);
            }

            public void onPrepared() {
            }

            public void onSeekComplete() {
            }

            public void onVideoSizeChanged(int width, int height) {
            }

            public void onInfo(int what, int extra) {
            }

            public void onProgress(long position, long duration) {
                // a tenth of the video at a time
                long tenth = duration > 0 ? position * 10 / duration : 0;
                if (tenth > tenths) System.out.println("YLPlayerView progress " + position + "/" + duration);
                tenths = tenth;
            }
        });
        sourceUrl = play.getUri();
        player.setDataSource(sourceUrl);
        player.prepareAndPlay();
        for (int i = 0; i < 14400 && player.getState() != PlayerState.COMPLETE && player.getState() != PlayerState.ERROR; i++) {
            Thread.sleep(5);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        player.release();
        await(() -> player.getState() == PlayerState.RELEASE);
        shadowOf(getMainLooper()).idle();
        finish(server);
    }

    /** Prints the playback reports that the server received (without the device fields) and stops it. */
    private static void finish(VideoApiServer server) throws Exception {
        Thread.sleep(500);
        for (VideoApiServer.Call call : server.received()) {
            if (!call.path.startsWith("/report/")) continue;
            Map<String, String> params = new TreeMap<>(call.params);
            params.keySet().removeAll(Arrays.asList("udid", "app", "user_hash", "brand", "model", "os", "nt", "ts"));
            System.out.println("server got report " + call.path + " " + params);
        }
        server.stop();
    }

    /** The texts of the TextViews under root. */
    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root instanceof TextView) texts.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
        return texts;
    }

    /** The cache file that the proxy wrote for the play's source, once it is complete. */
    private static void printCache(Play play) throws Exception {
        String source = play.getRealUri().replace("localhost", play.getCdnIp());
        await(() -> HttpProxy.getInstance().get(source).startsWith("file:"));
        File file = new File(URI.create(HttpProxy.getInstance().get(source)));
        System.out.println("cached " + file.length() + " bytes of " + play.getRealUri() + " in " + file);
    }

    /** Reads the WAV header through the url, as a decoder would, and gives the media's length. */
    private static ShadowMediaPlayer.MediaInfo decode(String url) {
        try (InputStream in = new URL(url).openStream()) {
            byte[] header = new byte[44];
            new DataInputStream(in).readFully(header);
            ByteBuffer b = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            int duration = (int) (b.getInt(40) * 1000L / b.getInt(28));
            System.out.println("decoder read the header through the proxy: " + duration + " ms");
            return new ShadowMediaPlayer.MediaInfo(duration, 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user taps the video: the controls show. */
    private static void tap(View target) {
        long now = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static void screenshot(View view) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("shot", new File(System.getProperty("java.io.tmpdir"), "player.png").getPath()));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + file);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
