package cn.rongcloud.rtc;

import android.hardware.Camera;

import cn.rongcloud.rtc.callback.JoinRoomUICallBack;
import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.room.RongRTCRoom;
import cn.rongcloud.rtc.room.RongRTCRoomConfig;

import io.rong.imlib.IMLibRTCClient;
import io.rong.imlib.RongIMClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import rtcserver.MediaServer;

/**
 * The host's part for the call SDK's tests and example: a device with two cameras, the media
 * server replacement, the SDK started and logged in to the IM stand-in as USER (once per JVM, as
 * an app does once per process), and a second room member that publishes as its own client would.
 */
public final class RtcHost {
    public static final String USER = "alice";
    public static final int MAX_STREAMS = 8;
    public static MediaServer server;
    private static final Map<String, List<String[]>> peerTracks = new HashMap<>();

    private RtcHost() {
    }

    public static void start() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        if (server == null) {
            server = new MediaServer(MAX_STREAMS);
            IMLibRTCClient.setMediaServer(server.getUrl(), MAX_STREAMS);
            IMLibRTCClient.setRTCConfig("{\"videoCodecs\":\"VP8\"}");
            RongRTCEngine.getInstance().init(RuntimeEnvironment.getApplication(), "test-app-key");
            RongIMClient.getInstance().connect(USER, null);
        }
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    public static RongRTCRoom join(String roomId) throws Exception {
        return join(roomId, new RongRTCRoomConfig.Builder().build());
    }

    public static RongRTCRoom join(String roomId, RongRTCRoomConfig config) throws Exception {
        Object result = joinResult(callBack -> RongRTCEngine.getInstance().joinRoom(roomId, config, callBack));
        if (!(result instanceof RongRTCRoom)) {
            throw new AssertionError("join " + roomId + ": " + result);
        }
        return (RongRTCRoom) result;
    }

    /** Makes the join call with a callback and returns the room joined or the error code. */
    public static Object joinResult(Consumer<JoinRoomUICallBack> join) throws Exception {
        final Object[] result = new Object[1];
        join.accept(new JoinRoomUICallBack() {
            @Override
            protected void onUiSuccess(RongRTCRoom room) {
                result[0] = room;
            }

            @Override
            protected void onUiFailed(RTCErrorCode errorCode) {
                result[0] = errorCode;
            }
        });
        await(() -> result[0] != null);
        return result[0];
    }

    /** Leaves the room the SDK is in, if any (after each test). */
    public static void leaveRoom() throws Exception {
        if (CenterManager.getInstance().getRongRTCRoom() != null) {
            quit(CenterManager.getInstance().getRongRTCRoom().getRoomId());
        }
    }

    public static String quit(String roomId) throws Exception {
        Outcome outcome = new Outcome();
        RongRTCEngine.getInstance().quitRoom(roomId, outcome);
        return outcome.get();
    }

    /** A result callback that keeps "ok" or the error code's name. */
    public static class Outcome extends RongRTCResultUICallBack {
        private volatile String result;

        @Override
        public void onUiSuccess() {
            result = "ok";
        }

        @Override
        public void onUiFailed(RTCErrorCode errorCode) {
            result = errorCode.name();
        }

        public String get() throws Exception {
            await(() -> result != null);
            return result;
        }
    }

    /**
     * The second member joins over IM, sends all its tracks so far plus streamId's to the media
     * server, stores the published list as its "uris" and announces the new ones.
     */
    public static void peerPublishes(String peer, String roomId, String streamId, String... kinds) throws Exception {
        IMLibRTCClient.as(peer).joinRTCRoom(roomId, 0, 0, null);
        List<String[]> tracks = peerTracks.computeIfAbsent(peer + "@" + roomId, k -> new ArrayList<>());
        for (String kind : kinds) {
            tracks.add(new String[]{kind, streamId});
        }
        StringBuilder sdp = new StringBuilder("v=0\r\n");
        for (String kind : new String[]{"audio", "video"}) {
            sdp.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF 96\r\n");
            for (String[] track : tracks) {
                if (track[0].equals(kind)) {
                    sdp.append("a=msid:").append(track[1]).append(' ').append(track[1]).append('_').append(kind).append("\r\n");
                }
            }
        }
        JSONObject body = new JSONObject().put("sdp", new JSONObject().put("type", "offer").put("sdp", sdp));
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + "/exchange").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("RoomId", roomId);
        connection.setRequestProperty("UserId", peer);
        connection.setRequestProperty("Token", "token-of-" + peer);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        JSONObject reply = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        JSONArray published = reply.getJSONArray("publishList");
        JSONArray added = new JSONArray();
        for (int i = 0; i < published.length(); i++) {
            if (new MediaResourceInfo(published.getJSONObject(i)).getStreamId().equals(streamId)) {
                added.put(published.getJSONObject(i));
            }
        }
        peerAnnounces(peer, roomId, published, "RCRTC:PublishResource", added);
    }

    /** The second member stores its "uris" and announces a resource message carrying resources. */
    public static void peerAnnounces(String peer, String roomId, JSONArray uris, String objectName, JSONArray resources) throws Exception {
        IMLibRTCClient.as(peer).rtcPutInnerDatum(roomId, 2, "uris", uris.toString(), objectName,
                new JSONObject().put("uris", resources).toString(), null);
    }

    /** Writes a mono 16-bit PCM WAV file of a 660 Hz tone. */
    public static java.io.File writeWav(String name, int rate, int millis) throws Exception {
        int samples = rate * millis / 1000;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * 660 * i / rate)));
        }
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        java.nio.file.Files.write(file.toPath(), b.array());
        return file;
    }

    /** Runs the main looper, with the clock following real time, until condition holds (15 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long start = System.currentTimeMillis();
        long clock = start;
        while (!condition.getAsBoolean()) {
            if (clock > start + 15000) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            long now = System.currentTimeMillis();
            ShadowLooper.idleMainLooper(now - clock, TimeUnit.MILLISECONDS);
            clock = now;
        }
        ShadowLooper.idleMainLooper();
    }
}
