package io.rong.blink;

import android.content.Context;
import android.view.SurfaceView;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.RtcHost;
import cn.rongcloud.rtc.engine.view.RongRTCVideoView;
import cn.rongcloud.rtc.stream.local.RongRTCAVOutputStream;

import io.rong.rongcall.ICallEngineListener;
import io.rong.rongcall.IMediaResourceListener;
import io.rong.rongcall.StartCameraCallback;
import io.rong.rongcall.publishCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The call-engine adapter: channel join and leave, its events, and its media calls. */
@RunWith(RobolectricTestRunner.class)
public class BlinkEngineTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final BlinkEngine engine = new BlinkEngine();

    @Before
    public void setUp() throws Exception {
        RtcHost.start();
        engine.create(app, "test-app-key", new Recorder(calls));
    }

    @After
    public void tearDown() throws Exception {
        RtcHost.leaveRoom();
    }

    @Test
    public void aChannelIsJoinedAndLeftAndItsEventsMapped() throws Exception {
        RtcHost.peerPublishes("bob", "channel", "bob_RongCloudRTC", "audio", "video");
        engine.joinChannel(null, "channel", null, null);
        RtcHost.await(() -> calls.contains("joinChannelSuccess channel") && calls.contains("userJoined bob 1"));
        RtcHost.await(() -> RtcHost.server.published("channel", RtcHost.USER).contains("video/RongCloudRTC"));

        RtcHost.peerPublishes("bob", "channel", "bob_screen", "video");
        RtcHost.await(() -> calls.contains("publishStream bob screen"));

        engine.leaveChannel(7);
        RtcHost.await(() -> calls.contains("leaveChannel 7"));
        assertNull(CenterManager.getInstance().getRongRTCRoom());
    }

    @Test
    public void aRemoteViewSetUpBeforeJoiningShowsThatUsersStream() throws Exception {
        final SurfaceView remote = engine.createRendererView(app);
        engine.setupRemoteVideo(remote, "bob_RongCloudRTC");
        ShadowLooper.idleMainLooper();
        RtcHost.peerPublishes("bob", "channel", "bob_RongCloudRTC", "video");
        engine.joinChannel(null, "channel", null, null);
        RtcHost.await(() -> ((RongRTCVideoView) remote).getRenderedFrames() > 0);
    }

    @Test
    public void previewViewsAndPublishingGoThroughTheEngine() throws Exception {
        RtcHost.peerPublishes("bob", "media-channel", "bob_RongCloudRTC", "video");
        SurfaceView local = engine.createRendererView(app);
        final SurfaceView remote = engine.createRendererView(app);
        engine.setupLocalVideo(local);
        engine.setupRemoteVideo(remote, "bob");
        engine.startPreview(1, true, new StartCameraCallback() {
            @Override
            public void onDone(boolean isFrontCamera) {
                calls.add("preview " + isFrontCamera);
            }

            @Override
            public void onError(int errorCode) {
                calls.add("preview error " + errorCode);
            }
        });
        RtcHost.await(() -> calls.contains("preview true"));
        engine.joinChannel(null, "media-channel", null, null);
        RtcHost.await(() -> ((RongRTCVideoView) local).getRenderedFrames() > 0 && ((RongRTCVideoView) remote).getRenderedFrames() > 0
                && calls.contains("firstRemoteVideoFrame bob"));

        engine.publishCustomVideoStream("screen", new publishCallBack() {
            @Override
            public void onSuccess(RongRTCAVOutputStream stream, RongRTCVideoView videoView) {
                calls.add("custom " + stream.getTag() + " " + (videoView != null));
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                calls.add("custom failed " + errorCode);
            }
        });
        RtcHost.await(() -> calls.contains("custom screen true"));
        assertTrue(RtcHost.server.published("media-channel", RtcHost.USER).contains("video/screen"));

        engine.publishMediaResource(1, new IMediaResourceListener() {
            @Override
            public void onUiSuccess() {
                calls.add("resource published");
            }

            @Override
            public void onUiFailed(String reason) {
                calls.add("resource failed " + reason);
            }
        });
        RtcHost.await(() -> calls.contains("resource published"));
        engine.leaveChannel(0);
        RtcHost.await(() -> calls.contains("leaveChannel 0"));

        engine.joinRoomAndPublishResource("invite-channel");
        RtcHost.await(() -> calls.contains("invite"));
    }

    /** Writes each call-engine callback as a short line. */
    private static class Recorder implements ICallEngineListener {
        private final List<String> out;

        Recorder(List<String> out) {
            this.out = out;
        }

        @Override
        public void onError(int error) {
            out.add("error " + error);
        }

        @Override
        public void onFirstRemoteVideoFrame(String userId, int width, int height, int elapsed) {
            out.add("firstRemoteVideoFrame " + userId);
        }

        @Override
        public void onRemoteUserPublishStream(String userId, String mediaId, String tag) {
            out.add("publishStream " + userId + " " + tag);
        }

        @Override
        public void onRemoteUserUnpublishStream(String userId, String mediaId, String tag) {
            out.add("unpublishStream " + userId + " " + tag);
        }

        @Override
        public void onUserJoined(String userId, int userType, int mediaType) {
            out.add("userJoined " + userId + " " + userType);
        }

        @Override
        public void onUserMuteAudio(String userId, boolean muted) {
            out.add("muteAudio " + userId + " " + muted);
        }

        @Override
        public void onUserMuteVideo(String userId, boolean enabled) {
            out.add("muteVideo " + userId + " " + enabled);
        }

        @Override
        public void onUserOffline(String userId, int reason) {
            out.add("offline " + userId);
        }

        @Override
        public void onAudioLevelReceive(HashMap<String, String> audioLevel) {
        }

        @Override
        public void onAudioLevelSend(String audioLevel) {
        }

        @Override
        public void onJoinChannelSuccess(String channel, String userId, int elapsed) {
            out.add("joinChannelSuccess " + channel);
        }

        @Override
        public void onLeaveChannel(int reason) {
            out.add("leaveChannel " + reason);
        }

        @Override
        public void onNetworkReceiveLost(String userId, int lossRate) {
        }

        @Override
        public void onNetworkSendLost(int lossRate, int delay) {
        }

        @Override
        public void sendinInvite() {
            out.add("invite");
        }
    }
}
