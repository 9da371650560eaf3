package com.draralio.sdk.player.ylplayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class YLPlayerViewTest {

    private final List<PlayerState> states = new CopyOnWriteArrayList<>();
    private final List<Long> progress = new CopyOnWriteArrayList<>();

    @Test
    public void controlsRunInOrderOnThePlayerThread() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8_000, 0));
        Activity activity = Robolectric.setupActivity(Activity.class);
        YLPlayerView view = new YLPlayerView(activity);
        activity.setContentView(view);
        view.setOnPlayerStateChanged((from, to) -> states.add(to));
        view.setPlayerCallback(new OnPlayerCallBack() {
            public void onBufferProgress(int percent) {
            }

            public void onComplete() {
            }

            public void onError(int what, int extra) {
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
                progress.add(position);
            }
        });
        view.setDataSource("http://127.0.0.1:9/next.mp4");
        view.prepareAndPlay();
        await(() -> states.contains(PlayerState.START));
        assertEquals(8_000, view.getDuration());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> !progress.isEmpty());
        view.pause();
        await(() -> view.getState() == PlayerState.PAUSE);
        view.seekTo(5_000);
        view.start();
        await(() -> states.contains(PlayerState.RESUME));
        assertEquals(5_000, view.getCurrentPosition());
        view.stop();
        await(() -> states.contains(PlayerState.STOP));
        long threads = playerThreads();
        view.release();
        await(() -> states.contains(PlayerState.RELEASE));
        await(() -> playerThreads() == threads - 1);
        assertEquals(Arrays.asList(PlayerState.PREPARING, PlayerState.PREPARED, PlayerState.START,
                PlayerState.PAUSE, PlayerState.RESUME, PlayerState.STOP, PlayerState.RELEASE), states);
    }

    private static long playerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("player_thread")).count();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
