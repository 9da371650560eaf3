package cn.rongcloud.rtc;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import cn.rongcloud.rtc.callback.RongRTCDataResultCallBack;
import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;
import android.media.AudioFormat;

import cn.rongcloud.rtc.core.audio.AudioMixer;
import cn.rongcloud.rtc.custom.OnSendListener;
import cn.rongcloud.rtc.engine.report.StatusReport;
import cn.rongcloud.rtc.engine.view.RongRTCVideoView;
import cn.rongcloud.rtc.events.RongRTCStatusReportListener;
import cn.rongcloud.rtc.room.RongRTCRoom;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.local.RongRTCAVOutputStream;
import cn.rongcloud.rtc.stream.local.RongRTCCapture;
import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;
import cn.rongcloud.rtc.user.RongRTCRemoteUser;

import io.rong.imlib.IMLibRTCClient;
import io.rong.imlib.RongIMClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import rtcserver.MediaServer;

/**
 * Start of the call SDK: the host's part (see RtcHost: two cameras, the media server replacement,
 * the SDK started and logged in to the IM stand-in as alice). Properties: -Droom=<room id>
 * (default room01; a room id that the SDK refuses is printed as refused and the start ends there),
 * -Dpeer=<second user> (bob).
 */
@RunWith(RobolectricTestRunner.class)
public class RtcCallExample {
    private final String roomId = System.getProperty("room", "room01");
    private final String peer = System.getProperty("peer", "bob");
    private MediaServer server;

    @Test
    public void call() throws Exception {
        RtcHost.start();
        server = RtcHost.server;
        RtcHost.peerPublishes(peer, roomId, peer + "_RongCloudRTC", "audio", "video");
        say("IM connected as " + RongIMClient.getInstance().getCurrentUserId() + "; media server " + server.getUrl());

        join("room 01");
        Object joined = join(roomId);
        if (!(joined instanceof RongRTCRoom)) {
            server.stop();
            return;
        }
        RongRTCRoom room = (RongRTCRoom) joined;
        say("joined " + room.getRoomId() + " as " + room.getLocalUser().getUserId());
        for (RongRTCRemoteUser remote : room.getRemoteUsers().values()) {
            for (RongRTCAVInputStream stream : remote.getRemoteAVStreams()) {
                say("  remote user " + remote.getUserId() + " publishes " + stream.getMediaType() + " tag=" + stream.getTag() + " uri=" + stream.getMediaUrl());
            }
        }

        final List<String> events = new ArrayList<>();
        room.registerEventsListener(new RtcRoomTest.Recorder(events));
        RtcHost.peerPublishes(peer, roomId, peer + "_screen", "video");
        RtcHost.await(() -> !events.isEmpty());
        say("event: " + events);

        final List<String> attributes = new ArrayList<>();
        room.setRoomAttributeValue("lecture", "topic", null, RtcRoomTest.done(attributes, "room attribute set"));
        room.getLocalUser().setAttributeValue("role", "host", null, RtcRoomTest.done(attributes, "user attribute set"));
        RtcHost.await(() -> attributes.size() == 2);
        room.getRoomAttributes(Arrays.asList("topic"), read(attributes, "room attributes"));
        room.getLocalUser().getAttributes(Arrays.asList("role"), new cn.rongcloud.rtc.callback.RongRTCUsersResultCallBack<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> data) {
                attributes.add("user attributes " + data);
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                attributes.add("user attributes failed " + errorCode);
            }
        });
        RtcHost.await(() -> attributes.size() == 4);
        for (String line : attributes) say(line);

        media(room, events);

        final String[] left = new String[1];
        RongRTCEngine.getInstance().quitRoom(roomId, new RongRTCResultUICallBack() {
            @Override
            public void onUiSuccess() {
                left[0] = "left " + roomId;
            }

            @Override
            public void onUiFailed(RTCErrorCode errorCode) {
                left[0] = "leave failed: " + errorCode;
            }
        });
        RtcHost.await(() -> left[0] != null);
        say(left[0]);
        say("IM server: " + IMLibRTCClient.describeRoom(roomId));
        say("media server:\n" + server.describe());
        server.stop();
    }

    /** Tries to join roomId and prints whether the SDK refused it; gives the room or the error code. */
    private static Object join(String roomId) throws Exception {
        Object result = RtcHost.joinResult(callBack -> RongRTCEngine.getInstance().joinRoom(roomId, callBack));
        say("join \"" + roomId + "\": " + (result instanceof RTCErrorCode
                ? "refused: " + result + " (" + ((RTCErrorCode) result).getReason() + ")" : "joined"));
        return result;
    }

    /** The media part: capture, publish, subscribe, a media file, PCM mixing and statistics. */
    private void media(RongRTCRoom room, List<String> events) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RongRTCVideoView preview = RongRTCEngine.getInstance().createVideoView(app);
        RongRTCCapture.getInstance().setRongRTCVideoView(preview);
        RongRTCCapture.getInstance().startCameraCapture();
        final List<String> stats = new ArrayList<>();
        final List<Integer> levels = new CopyOnWriteArrayList<>();
        room.registerStatusReportListener(new RongRTCStatusReportListener() {
            @Override
            public void onAudioReceivedLevel(HashMap<String, String> audioLevel) {
            }

            @Override
            public void onAudioInputLevel(String audioLevel) {
                if (audioLevel != null) levels.add(Integer.parseInt(audioLevel));
            }

            @Override
            public void onConnectionStats(StatusReport report) {
                if (!report.statusVideoSends.isEmpty() && !report.statusVideoRcvs.isEmpty()) {
                    stats.add("stats: send " + report.bitRateSend + " kbps, receive " + report.bitRateRcv + " kbps, rtt " + report.rtt
                            + " ms, video sent " + report.statusVideoSends.keySet() + ", video received " + report.statusVideoRcvs.keySet());
                }
            }
        });

        final String[] published = new String[1];
        room.getLocalUser().publishDefaultAVStream(new RongRTCResultUICallBack() {
            @Override
            public void onUiSuccess() {
                published[0] = "published the camera and microphone";
            }

            @Override
            public void onUiFailed(RTCErrorCode errorCode) {
                published[0] = "publish failed: " + errorCode;
            }
        });
        RtcHost.await(() -> published[0] != null);
        say(published[0]);

        RongRTCRemoteUser remote = room.getRemoteUser(peer);
        final RongRTCVideoView remoteView = RongRTCEngine.getInstance().createVideoView(app);
        for (RongRTCAVInputStream stream : remote.getRemoteAVStreams()) {
            if (stream.getMediaType() == MediaType.VIDEO && "RongCloudRTC".equals(stream.getTag())) stream.setRongRTCVideoView(remoteView);
        }
        final String[] subscribed = new String[1];
        remote.subscribeAVStream(remote.getRemoteAVStreams(), new RongRTCResultUICallBack() {
            @Override
            public void onUiSuccess() {
                subscribed[0] = "subscribed to " + peer;
            }

            @Override
            public void onUiFailed(RTCErrorCode errorCode) {
                subscribed[0] = "subscribe failed: " + errorCode;
            }
        });
        RtcHost.await(() -> subscribed[0] != null && remoteView.getRenderedFrames() > 3);
        say(subscribed[0] + "; its camera track shows in the view: " + remoteView.getRenderedFrames() + " frames of " + remoteView.getFrameSize());
        say("own preview: " + preview.getRenderedFrames() + " frames of " + preview.getFrameSize());

        File wav = RtcHost.writeWav("tone.wav", 16000, 1000);
        final List<String> sent = new ArrayList<>();
        CenterManager.getInstance().publishMediaStream(wav.getPath(), 2, false, new OnSendListener() {
            @Override
            public void onSendStart(RongRTCAVOutputStream stream) {
                sent.add("file " + wav.getName() + " sending as stream tag=" + stream.getTag());
            }

            @Override
            public void onSendComplete(RongRTCAVOutputStream stream) {
                sent.add("file " + wav.getName() + " sent");
            }

            @Override
            public void onSendFailed() {
                sent.add("file sending failed");
            }
        }, false);
        RtcHost.await(() -> sent.size() >= 2);
        for (String line : sent) say(line);

        // the microphone's level (the peak of its last buffer) in the once-a-second reports, without and with a mix
        int before = levels.size();
        RtcHost.await(() -> levels.size() >= before + 2);
        say("microphone level without a mix: " + levels.subList(before, levels.size()));
        ByteBuffer tone = ByteBuffer.allocate(48000 * 2 * 5).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; tone.hasRemaining(); i++) tone.putShort((short) (16000 * Math.sin(2 * Math.PI * 440 * i / 48000)));
        int mixing = levels.size();
        AudioMixer.getInstance().write(tone.array(), 48000, 1, AudioFormat.ENCODING_PCM_16BIT, 100, RongRTCAudioMixer.Mode.MIX);
        RtcHost.await(() -> levels.size() >= mixing + 2);
        say("mixing a 5 s 440 Hz tone (peak 16000) into the microphone, its level: " + levels.subList(mixing, levels.size()));
        AudioMixer.getInstance().stop();
        int after = levels.size();
        RtcHost.await(() -> levels.size() >= after + 2);
        say("mix stopped, microphone level: " + levels.subList(after, levels.size()));

        RtcHost.await(() -> stats.size() >= 2);
        say(stats.get(stats.size() - 1));
        for (String line : IMLibRTCClient.getUserStates(roomId)) say("quality report: " + line.replace('\t', ' ').replace('\r', ' ').trim());
        say("media server while in the room:\n" + server.describe());
    }

    private static RongRTCDataResultCallBack<Map<String, String>> read(final List<String> out, final String what) {
        return new RongRTCDataResultCallBack<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> data) {
                out.add(what + " " + data);
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                out.add(what + " failed: " + errorCode);
            }
        };
    }

    private static void say(String line) {
        System.out.println("[call] " + line);
    }
}
