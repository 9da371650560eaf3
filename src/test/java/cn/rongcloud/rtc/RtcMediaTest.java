package cn.rongcloud.rtc;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;

import cn.rongcloud.rtc.callback.JoinLiveUICallBack;
import cn.rongcloud.rtc.callback.RongRTCDataResultCallBack;
import cn.rongcloud.rtc.core.CameraVideoCapturer;
import cn.rongcloud.rtc.core.PeerConnection;
import cn.rongcloud.rtc.core.audio.AudioMixer;
import cn.rongcloud.rtc.custom.OnSendListener;
import cn.rongcloud.rtc.engine.report.StatusReport;
import cn.rongcloud.rtc.engine.view.RongRTCVideoView;
import cn.rongcloud.rtc.events.RongRTCStatusReportListener;
import cn.rongcloud.rtc.monitor.NetworkConnectChangedReceiver;
import cn.rongcloud.rtc.room.RongRTCLiveInfo;
import cn.rongcloud.rtc.room.RongRTCMixConfig;
import cn.rongcloud.rtc.room.RongRTCRoom;
import cn.rongcloud.rtc.room.RongRTCRoomConfig;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.RongRTCAVInputStreamState;
import cn.rongcloud.rtc.stream.local.RongRTCAVOutputStream;
import cn.rongcloud.rtc.stream.local.RongRTCCapture;
import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;
import cn.rongcloud.rtc.stream.remote.RongRTCLiveAVInputStream;
import cn.rongcloud.rtc.user.RongRTCRemoteUser;
import cn.rongcloud.rtc.utils.AudioBufferStream;

import io.rong.imlib.IMLibRTCClient;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Capture, publish, subscribe, live, file streams, mixing, statistics, reconnect. */
@RunWith(RobolectricTestRunner.class)
public class RtcMediaTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        RtcHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AudioMixer.getInstance().stop();
        RtcHost.leaveRoom();
    }

    private RongRTCRoom joinAndPublish(String roomId) throws Exception {
        RongRTCRoom room = RtcHost.join(roomId);
        RongRTCCapture.getInstance().startCameraCapture();
        RtcHost.Outcome published = new RtcHost.Outcome();
        room.getLocalUser().publishDefaultAVStream(published);
        assertEquals("ok", published.get());
        return room;
    }

    private JSONArray myUris(String roomId) throws Exception {
        return new JSONArray(IMLibRTCClient.getUserData(roomId, RtcHost.USER).get("uris"));
    }

    @Test
    public void captureIsControlledAndConfigured() throws Exception {
        new RongRTCConfig.Builder().setVideoResolution(RongRTCConfig.RongRTCVideoResolution.RESOLUTION_240_320)
                .setVideoFps(RongRTCConfig.RongRTCVideoFps.Fps_10);
        RongRTCRoom room = RtcHost.join("capture-room");
        RongRTCCapture capture = RongRTCCapture.getInstance();
        RongRTCVideoView preview = RongRTCEngine.getInstance().createVideoView(app);
        capture.setRongRTCVideoView(preview);
        final int[] hooked = new int[2];
        capture.setLocalVideoFrameListener(false, frame -> {
            hooked[0]++;
            return frame;
        });
        capture.setLocalAudioPCMBufferListener(frame -> {
            hooked[1]++;
            return null;
        });
        capture.startCameraCapture();
        RtcHost.await(() -> preview.getRenderedFrames() > 0 && hooked[0] > 0);
        assertEquals("240x320", preview.getFrameSize());
        assertTrue(capture.isFrontCamera());

        final Boolean[] front = new Boolean[1];
        capture.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean isFrontCamera) {
                front[0] = isFrontCamera;
            }

            @Override
            public void onCameraSwitchError(String errorDescription) {
            }
        });
        RtcHost.await(() -> front[0] != null);
        assertFalse(front[0]);

        RtcHost.Outcome published = new RtcHost.Outcome();
        room.getLocalUser().publishDefaultAVStream(published);
        assertEquals("ok", published.get());
        CenterManager.getInstance().changeVideoSize(RongRTCConfig.RongRTCVideoResolution.RESOLUTION_480_640, RongRTCConfig.RongRTCVideoFps.Fps_15);
        assertEquals(RongRTCConfig.RongRTCVideoResolution.RESOLUTION_480_640, CenterManager.getInstance().getCenterConfig().getVideoResolution());
        RtcHost.await(() -> RtcHost.server.describe().contains("resolutions"));

        RtcHost.await(() -> hooked[1] > 0);
        capture.muteLocalVideo(true);
        capture.muteMicrophone(true);
        RtcHost.await(() -> IMLibRTCClient.getUserData("capture-room", RtcHost.USER).get("uris").split("\"state\":0").length == 3);
        assertTrue(capture.isMuteAudio());
        capture.muteLocalVideo(false);
        capture.muteMicrophone(false);

        capture.changeAudioScenario(RongRTCConfig.AudioScenario.MUSIC);
        assertEquals(RongRTCConfig.AudioScenario.MUSIC, CenterManager.getInstance().getCenterConfig().getAudioEffectMode());
        assertTrue(CenterManager.getInstance().getCenterConfig().isStereo());
        capture.changeAudioScenario(RongRTCConfig.AudioScenario.DEFAULT);
        assertFalse(CenterManager.getInstance().getCenterConfig().isStereo());
        capture.setEnableSpeakerphone(true);
        assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
    }

    @Test
    public void defaultAndCustomStreamsArePublishedAndUnpublished() throws Exception {
        RongRTCRoom room = joinAndPublish("publish-room");
        assertEquals(Arrays.asList("audio/RongCloudRTC", "video/RongCloudRTC"), RtcHost.server.published("publish-room", RtcHost.USER));
        assertEquals(2, myUris("publish-room").length());

        RongRTCAVOutputStream screen = new RongRTCAVOutputStream(MediaType.VIDEO, "screen");
        RtcHost.Outcome custom = new RtcHost.Outcome();
        room.getLocalUser().publishAVStream(screen, custom);
        assertEquals("ok", custom.get());
        assertTrue(RtcHost.server.published("publish-room", RtcHost.USER).contains("video/screen"));
        RongRTCVideoView view = RongRTCEngine.getInstance().createVideoView(app);
        screen.setRongRTCVideoView(view);
        screen.writeByteBuffer(new byte[320 * 240 * 3 / 2], 320, 240, 0);
        assertEquals(1, view.getRenderedFrames());

        RtcHost.Outcome removed = new RtcHost.Outcome();
        room.getLocalUser().unpublishAVStream(screen, removed);
        assertEquals("ok", removed.get());
        assertFalse(RtcHost.server.published("publish-room", RtcHost.USER).contains("video/screen"));
        RtcHost.Outcome unpublished = new RtcHost.Outcome();
        room.getLocalUser().unpublishDefaultAVStream(unpublished);
        assertEquals("ok", unpublished.get());
        assertTrue(RtcHost.server.published("publish-room", RtcHost.USER).isEmpty());
    }

    @Test
    public void aRefusedExchangeFailsThePublish() throws Exception {
        RtcHost.peerPublishes("erin", "full-room", "erin_RongCloudRTC", "audio", "video");
        for (String tag : new String[]{"a", "b", "c"}) {
            RtcHost.peerPublishes("erin", "full-room", "erin_" + tag, "audio", "video");
        }
        RongRTCRoom room = RtcHost.join("full-room");
        RtcHost.Outcome published = new RtcHost.Outcome();
        room.getLocalUser().publishDefaultAVStream(published);
        assertEquals("RongRTCCodePublishStreamsHasReachedMaxCount", published.get());
        assertTrue(RtcHost.server.published("full-room", RtcHost.USER).isEmpty());
        assertEquals(null, IMLibRTCClient.getUserData("full-room", RtcHost.USER).get("uris"));
    }

    @Test
    public void remoteStreamsAreSubscribedSwitchedAndUnsubscribed() throws Exception {
        RtcHost.peerPublishes("bob", "sub-room", "bob_RongCloudRTC", "audio", "video");
        RongRTCRoom room = RtcHost.join("sub-room");
        room.registerEventsListener(new RtcRoomTest.Recorder(events));
        RongRTCRemoteUser bob = room.getRemoteUser("bob");
        RongRTCVideoView view = RongRTCEngine.getInstance().createVideoView(app);
        for (RongRTCAVInputStream stream : bob.getRemoteAVStreams()) {
            if (stream.getMediaType() == MediaType.VIDEO) stream.setRongRTCVideoView(view);
        }
        final int[] played = new int[1];
        RongRTCCapture.getInstance().setRemoteAudioPCMBufferListener(frame -> {
            played[0]++;
            return null;
        });
        RtcHost.Outcome subscribed = new RtcHost.Outcome();
        bob.subscribeAVStream(bob.getRemoteAVStreams(), subscribed);
        assertEquals("ok", subscribed.get());
        RtcHost.await(() -> view.getRenderedFrames() > 0 && events.contains("first frame bob RongCloudRTC") && played[0] > 0);
        for (RongRTCAVInputStream stream : bob.getRemoteAVStreams()) {
            assertEquals(RongRTCAVInputStreamState.SUBSCRIBED, stream.getAVInputStreamState());
        }
        assertTrue(RtcHost.server.subscriptions("sub-room", RtcHost.USER).contains("\"simulcast\":2"));

        RtcHost.Outcome normal = new RtcHost.Outcome();
        bob.exchangeStreamToNormalStream(normal);
        assertEquals("ok", normal.get());
        assertTrue(RtcHost.server.subscriptions("sub-room", RtcHost.USER).contains("\"simulcast\":1"));

        RtcHost.Outcome unsubscribed = new RtcHost.Outcome();
        bob.unsubscribeAVStream(bob.getRemoteAVStreams(), unsubscribed);
        assertEquals("ok", unsubscribed.get());
        assertEquals("[]", RtcHost.server.subscriptions("sub-room", RtcHost.USER));
        for (RongRTCAVInputStream stream : bob.getRemoteAVStreams()) {
            assertEquals(RongRTCAVInputStreamState.INIT, stream.getAVInputStreamState());
        }
    }

    @Test
    public void aLiveBroadcastIsMixedWatchedByUrlAndLeft() throws Exception {
        RtcHost.peerPublishes("frank", "live-room", "frank_RongCloudRTC", "audio", "video");
        RongRTCRoom room = RtcHost.join("live-room", new RongRTCRoomConfig.Builder().setRoomType(RongRTCRoomConfig.RoomType.LIVE).build());
        final RongRTCLiveInfo[] live = new RongRTCLiveInfo[1];
        room.getLocalUser().publishDefaultLiveAVStream(new RongRTCDataResultCallBack<RongRTCLiveInfo>() {
            @Override
            public void onSuccess(RongRTCLiveInfo data) {
                live[0] = data;
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                throw new AssertionError(errorCode.name());
            }
        });
        RtcHost.await(() -> live[0] != null);
        RongRTCMixConfig mix = new RongRTCMixConfig();
        mix.setHostUserId(RtcHost.USER);
        mix.setMediaConfig(new RongRTCMixConfig.MediaConfig(640, 480, 15, 800, 64));
        RtcHost.Outcome mixed = new RtcHost.Outcome();
        live[0].setMixConfig(mix, mixed);
        assertEquals("ok", mixed.get());
        assertTrue(RtcHost.server.mcuConfig("live-room").contains("\"hostUserId\":\"alice\""));
        assertEquals("ok", RtcHost.quit("live-room"));

        final List<String> watched = new CopyOnWriteArrayList<>();
        RongRTCEngine.getInstance().subscribeLiveAVStream(live[0].getLiveUrl(), RongRTCRoomConfig.LiveType.AUDIO_VIDEO, new JoinLiveUICallBack() {
            @Override
            public void onUiSuccess() {
                watched.add("watching");
            }

            @Override
            public void onUiFailed(RTCErrorCode errorCode) {
                watched.add(errorCode.name());
            }

            @Override
            public void onUiVideoStreamReceived(RongRTCLiveAVInputStream stream) {
                watched.add("video of " + stream.getUserId());
            }

            @Override
            public void onUiAudioStreamReceived(RongRTCLiveAVInputStream stream) {
                watched.add("audio of " + stream.getUserId());
            }
        });
        RtcHost.await(() -> watched.size() == 3);
        assertTrue(watched.containsAll(Arrays.asList("watching", "video of frank", "audio of frank")));
        RtcHost.Outcome left = new RtcHost.Outcome();
        RongRTCEngine.getInstance().unsubscribeLiveAVStream(live[0].getLiveUrl(), left);
        assertEquals("ok", left.get());
    }

    @Test
    public void aMediaFileIsSentAsAStreamAndCompletesOnce() throws Exception {
        joinAndPublish("file-room");
        File wav = RtcHost.writeWav("file.wav", 16000, 600);
        ShadowMediaMetadataRetriever.addMetadata(wav.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(wav.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "600");
        for (long ms = 0; ms < 600; ms += 1000 / 15) {
            ShadowMediaMetadataRetriever.addFrame(wav.getPath(), ms * 1000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        }
        final RongRTCVideoView view = RongRTCEngine.getInstance().createVideoView(app);
        final List<String> sent = new CopyOnWriteArrayList<>();
        CenterManager.getInstance().publishMediaStream(wav.getPath(), 2, true, new OnSendListener() {
            @Override
            public void onSendStart(RongRTCAVOutputStream stream) {
                stream.setRongRTCVideoView(view);
                sent.add("start " + RtcHost.server.published("file-room", RtcHost.USER).contains("video/" + stream.getTag()));
            }

            @Override
            public void onSendComplete(RongRTCAVOutputStream stream) {
                sent.add("complete");
            }

            @Override
            public void onSendFailed() {
                sent.add("failed");
            }
        }, false);
        RtcHost.await(() -> sent.contains("complete"));
        Thread.sleep(200);
        RtcHost.await(() -> !RtcHost.server.published("file-room", RtcHost.USER).contains("video/RongRTCFileVideo"));
        assertEquals(Arrays.asList("start true", "complete"), sent);
        assertTrue(view.getRenderedFrames() > 0);
        assertEquals("64x48", view.getFrameSize());
        RtcHost.await(() -> lineStartingWith("file-room", "R2\tpublish\tend\talice_RongRTCFileVideo_video"));
    }

    @Test
    public void aReadThatEndsTheQueuedAudioReturnsIt() {
        AudioBufferStream stream = new AudioBufferStream(16000, 1, 16000, 1);
        byte[] pcm = new byte[640];
        Arrays.fill(pcm, (byte) 7);
        stream.write(pcm);
        // drains what the resampler has passed on so far
        stream.read(16000);
        stream.write(pcm);
        assertEquals(320, stream.read(160).length);
        byte[] rest = stream.read(160);
        assertNotNull(rest);
        assertEquals(320, rest.length);
        stream.release();
    }

    @Test
    public void mixedPcmReachesTheMicrophoneAndAMixPlaysToItsEnd() throws Exception {
        joinAndPublish("mix-room");
        final List<Integer> levels = new CopyOnWriteArrayList<>();
        RongRTCStatusReportListener listener = new Levels(levels);
        CenterManager.getInstance().registerStatusReportListener(listener);
        ByteBuffer loud = ByteBuffer.allocate(48000 * 2 * 2).order(ByteOrder.LITTLE_ENDIAN);
        while (loud.hasRemaining()) loud.putShort((short) 20000);
        AudioMixer.getInstance().write(loud.array(), 48000, 1, AudioFormat.ENCODING_PCM_16BIT, 100, RongRTCAudioMixer.Mode.REPLACE);
        RtcHost.await(() -> !levels.isEmpty() && levels.get(levels.size() - 1) > 15000);
        AudioMixer.getInstance().stop();
        CenterManager.getInstance().unRegisterStatusReportListener(listener);

        final boolean[] ended = new boolean[1];
        AudioMixer.getInstance().setAudioMixingStateChangeListener(() -> ended[0] = true);
        File song = RtcHost.writeWav("song.m4a", 16000, 1000);
        byte[] pcm = Arrays.copyOfRange(Files.readAllBytes(song.toPath()), 44, (int) song.length());
        Files.write(song.toPath(), new byte[]{0, 0, 0, 32, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '});
        MediaFormat aac = MediaFormat.createAudioFormat("audio/mp4a-latm", 16000, 1);
        aac.setLong(MediaFormat.KEY_DURATION, 1000000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getPath()), aac, pcm);
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        assertTrue(AudioMixer.getInstance().startMix(song.getPath(), RongRTCAudioMixer.Mode.MIX, false, 0));
        assertEquals(1000, AudioMixer.getInstance().getDurationMillis());
        AudioMixer.getInstance().seekTo(0.8f);
        assertEquals(0.8f, AudioMixer.getInstance().getCurrentPosition(), 0.001);
        AudioMixer.getInstance().setMixingVolume(150);
        assertEquals(100, AudioMixer.getInstance().getMixingVolume());
        RtcHost.await(() -> ended[0]);
    }

    @Test
    public void statisticsReachTheAppAndTheServer() throws Exception {
        RtcHost.peerPublishes("gina", "stat-room", "gina_RongCloudRTC", "video");
        RongRTCRoom room = joinAndPublish("stat-room");
        RongRTCRemoteUser gina = room.getRemoteUser("gina");
        RtcHost.Outcome subscribed = new RtcHost.Outcome();
        gina.subscribeAVStream(gina.getRemoteAVStreams(), subscribed);
        assertEquals("ok", subscribed.get());
        final StatusReport[] last = new StatusReport[1];
        room.registerStatusReportListener(new Levels(new CopyOnWriteArrayList<>()) {
            @Override
            public void onConnectionStats(StatusReport statusReport) {
                last[0] = statusReport;
            }
        });
        RtcHost.await(() -> last[0] != null && last[0].statusVideoSends.containsKey("alice_RongCloudRTC_video")
                && last[0].statusVideoSends.get("alice_RongCloudRTC_video").bitRate > 0 && !last[0].statusVideoRcvs.isEmpty());
        assertEquals(480, last[0].statusVideoSends.get("alice_RongCloudRTC_video").frameWidth);
        assertEquals("gina", last[0].statusVideoRcvs.get("gina_RongCloudRTC_video").uid);
        RtcHost.await(() -> lineStartingWith("stat-room", "R3") && lineStartingWith("stat-room", "R4"));
    }

    private static boolean lineStartingWith(String roomId, String prefix) {
        for (String line : IMLibRTCClient.getUserStates(roomId)) {
            if (line.replace('\r', '\t').startsWith(prefix)) return true;
        }
        return false;
    }

    @Test
    public void anIceFailureOrANetworkChangeRenegotiates() throws Exception {
        joinAndPublish("reconnect-room");
        final int before = RtcHost.server.exchanges("reconnect-room", RtcHost.USER);
        PeerConnection.failIce();
        RtcHost.await(() -> RtcHost.server.exchanges("reconnect-room", RtcHost.USER) == before + 1);
        new NetworkConnectChangedReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        RtcHost.await(() -> RtcHost.server.exchanges("reconnect-room", RtcHost.USER) == before + 2);
    }

    private static class Levels implements RongRTCStatusReportListener {
        private final List<Integer> levels;

        Levels(List<Integer> levels) {
            this.levels = levels;
        }

        @Override
        public void onAudioReceivedLevel(HashMap<String, String> audioLevel) {
        }

        @Override
        public void onAudioInputLevel(String audioLevel) {
            if (audioLevel != null) levels.add(Integer.parseInt(audioLevel));
        }

        @Override
        public void onConnectionStats(StatusReport statusReport) {
        }
    }
}
