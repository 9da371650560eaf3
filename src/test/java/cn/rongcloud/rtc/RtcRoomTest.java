package cn.rongcloud.rtc;

import cn.rongcloud.rtc.callback.RongRTCDataResultCallBack;
import cn.rongcloud.rtc.callback.RongRTCResultCallBack;
import cn.rongcloud.rtc.callback.RongRTCUsersResultCallBack;
import cn.rongcloud.rtc.events.RongRTCEventsListener;
import cn.rongcloud.rtc.room.RongRTCRoom;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;
import cn.rongcloud.rtc.user.RongRTCRemoteUser;

import io.rong.imlib.IMLibRTCClient;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Start-up, joining, room events, attributes and messages, leaving. */
@RunWith(RobolectricTestRunner.class)
public class RtcRoomTest {
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        RtcHost.start();
    }

    @After
    public void tearDown() throws Exception {
        RtcHost.leaveRoom();
    }

    @Test
    public void startUpLogsInAndTakesTheServerConfig() {
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED, CenterManager.getInstance().getIMStatus());
        assertEquals(RtcHost.USER, CenterManager.getInstance().getUserId());
        assertTrue(CenterManager.getInstance().getCenterConfig().isServerConfiged());
        assertEquals(RongRTCConfig.RongRTCVideoCodecs.VP8, CenterManager.getInstance().getCenterConfig().getVideoCodecs());
    }

    @Test
    public void joinTakesTheRemoteUsersFromTheirPublishedStreams() throws Exception {
        RtcHost.peerPublishes("bob", "join-room", "bob_RongCloudRTC", "audio", "video");
        RongRTCRoom room = RtcHost.join("join-room");
        assertEquals(RtcHost.USER, room.getLocalUser().getUserId());
        RongRTCRemoteUser bob = room.getRemoteUser("bob");
        assertEquals(1, room.getRemoteUsers().size());
        assertEquals(2, bob.getRemoteAVStreams().size());
        for (RongRTCAVInputStream stream : bob.getRemoteAVStreams()) {
            assertEquals("RongCloudRTC", stream.getTag());
            assertTrue(stream.getMediaUrl().startsWith(RtcHost.server.getUrl()));
        }
    }

    @Test
    public void roomIdsOutsideTheRuleAndASecondJoinAreRefused() throws Exception {
        assertEquals(RTCErrorCode.RongRTCCodeParameterError, joinError("room 01"));
        assertEquals(RTCErrorCode.RongRTCCodeParameterError, joinError(""));
        assertEquals(RTCErrorCode.RongRTCCodeParameterError, joinError(new String(new char[65]).replace('\0', 'a')));
        RtcHost.join("Aa0+=-_");
        assertEquals(RTCErrorCode.RongRTCCodeJoinRepeatedRoom, joinError("other-room"));
    }

    private RTCErrorCode joinError(String roomId) throws Exception {
        return (RTCErrorCode) RtcHost.joinResult(callBack -> RongRTCEngine.getInstance().joinRoom(roomId, callBack));
    }

    @Test
    public void roomEventsReachTheListener() throws Exception {
        RtcHost.peerPublishes("bob", "event-room", "bob_RongCloudRTC", "audio");
        RongRTCRoom room = RtcHost.join("event-room");
        room.registerEventsListener(new Recorder(events));

        RtcHost.peerPublishes("bob", "event-room", "bob_screen", "video");
        RtcHost.await(() -> events.contains("publish bob VIDEO screen"));

        JSONArray uris = new JSONArray(IMLibRTCClient.getUserData("event-room", "bob").get("uris"));
        JSONObject audio = uris.getJSONObject(0).put("state", 0);
        RtcHost.peerAnnounces("bob", "event-room", uris, "RCRTC:ModifyResource", new JSONArray().put(audio));
        RtcHost.await(() -> events.contains("audio mute bob true"));

        JSONObject screen = uris.getJSONObject(1);
        uris.remove(1);
        RtcHost.peerAnnounces("bob", "event-room", uris, "RCRTC:UnpublishResource", new JSONArray().put(screen));
        RtcHost.await(() -> events.contains("unpublish bob 1"));
        assertEquals(1, room.getRemoteUser("bob").getRemoteAVStreams().size());

        IMLibRTCClient.as("carol").joinRTCRoom("event-room", 0, 0, null);
        RtcHost.await(() -> events.contains("joined carol"));
        IMLibRTCClient.as("carol").quitRTCRoom("event-room", false, null);
        RtcHost.await(() -> events.contains("left carol"));
        IMLibRTCClient.as("bob").quitRTCRoom("event-room", true, null);
        RtcHost.await(() -> events.contains("offline bob"));
        assertTrue(room.getRemoteUsers().isEmpty());

        IMLibRTCClient.as("dave").joinRTCRoom("event-room", 0, 0, null);
        RongIMClient.as("dave").sendMessage(Conversation.ConversationType.RTC_ROOM, "event-room", new Text("hello"), "", "", null);
        RtcHost.await(() -> events.contains("message dave hello"));

        IMLibRTCClient.kick("event-room", RtcHost.USER);
        RtcHost.await(() -> events.contains("kicked") && CenterManager.getInstance().getRongRTCRoom() == null);
    }

    @Test
    public void attributesAreSetReadAndDeletedAndMessagesSent() throws Exception {
        RongRTCRoom room = RtcHost.join("attribute-room");
        final List<String> results = new CopyOnWriteArrayList<>();
        room.setRoomAttributeValue("lecture", "topic", null, done(results, "room set"));
        room.getLocalUser().setAttributeValue("role", "host", new Text("role changed"), done(results, "user set"));
        RtcHost.await(() -> results.size() == 2);
        room.getRoomAttributes(Arrays.asList("topic", "missing"), new RongRTCDataResultCallBack<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> data) {
                results.add("room " + data);
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                results.add("room read failed");
            }
        });
        room.getLocalUser().deleteAttributes(Arrays.asList("role"), null, done(results, "user deleted"));
        room.getLocalUser().getAttributes(Arrays.asList("role"), new RongRTCUsersResultCallBack<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> data) {
                results.add("user " + data);
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                results.add("user read failed");
            }
        });
        RtcHost.await(() -> results.size() == 5);
        assertEquals(Arrays.asList("room set", "user set", "room {topic=lecture}", "user deleted", "user {}"), results);

        room.sendMessage("attribute-room", new Text("hi all"), null);
        List<Message> messages = IMLibRTCClient.getMessages("attribute-room");
        assertEquals("hi all", messages.get(messages.size() - 1).getContent().toString());
    }

    @Test
    public void leavingReleasesTheRoomAndExitsTheMediaServer() throws Exception {
        RongRTCRoom room = RtcHost.join("leave-room");
        RtcHost.Outcome published = new RtcHost.Outcome();
        room.getLocalUser().publishDefaultAVStream(published);
        assertEquals("ok", published.get());
        assertFalse(RtcHost.server.published("leave-room", RtcHost.USER).isEmpty());

        assertEquals("ok", RtcHost.quit("leave-room"));
        assertNull(CenterManager.getInstance().getRongRTCRoom());
        assertTrue(RtcHost.server.published("leave-room", RtcHost.USER).isEmpty());
        assertNull(IMLibRTCClient.getUserData("leave-room", RtcHost.USER));
    }

    static RongRTCResultCallBack done(final List<String> out, final String what) {
        return new RongRTCResultCallBack() {
            @Override
            public void onSuccess() {
                out.add(what);
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                out.add(what + " failed " + errorCode);
            }
        };
    }

    /** An app's own room message. */
    @io.rong.imlib.MessageTag("test:text")
    static class Text extends MessageContent {
        private final String text;

        Text(String text) {
            this.text = text;
        }

        @Override
        public byte[] encode() {
            return text.getBytes();
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /** Writes each room event as a short line. */
    static class Recorder implements RongRTCEventsListener {
        private final List<String> out;

        Recorder(List<String> out) {
            this.out = out;
        }

        @Override
        public void onRemoteUserPublishResource(RongRTCRemoteUser user, List<RongRTCAVInputStream> streams) {
            for (RongRTCAVInputStream s : streams) out.add("publish " + user.getUserId() + " " + s.getMediaType() + " " + s.getTag());
        }

        @Override
        public void onRemoteUserAudioStreamMute(RongRTCRemoteUser user, RongRTCAVInputStream stream, boolean mute) {
            out.add("audio mute " + user.getUserId() + " " + mute);
        }

        @Override
        public void onRemoteUserVideoStreamEnabled(RongRTCRemoteUser user, RongRTCAVInputStream stream, boolean enable) {
            out.add("video enabled " + user.getUserId() + " " + enable);
        }

        @Override
        public void onRemoteUserUnpublishResource(RongRTCRemoteUser user, List<RongRTCAVInputStream> streams) {
            out.add("unpublish " + user.getUserId() + " " + streams.size());
        }

        @Override
        public void onVideoTrackAdd(String userId, String tag) {
            out.add("track " + userId + " " + tag);
        }

        @Override
        public void onUserJoined(RongRTCRemoteUser user) {
            out.add("joined " + user.getUserId());
        }

        @Override
        public void onUserLeft(RongRTCRemoteUser user) {
            out.add("left " + user.getUserId());
        }

        @Override
        public void onUserOffline(RongRTCRemoteUser user) {
            out.add("offline " + user.getUserId());
        }

        @Override
        public void onFirstFrameDraw(String userId, String tag) {
            out.add("first frame " + userId + " " + tag);
        }

        @Override
        public void onLeaveRoom() {
            out.add("left room");
        }

        @Override
        public void onReceiveMessage(Message message) {
            out.add("message " + message.getSenderUserId() + " " + message.getContent());
        }

        @Override
        public void onKickedByServer() {
            out.add("kicked");
        }
    }
}
