// Replacement for the call SDK's media server (an SFU reached over HTTP), listening on 127.0.0.1
// with a free port. It keeps, per room, each user's published resources (read from the msid
// lines of the user's SDP offer) and subscriptions, answers with an SDP that carries the
// subscribed tracks, and serves live viewers, resolution changes and MCU layouts.
package rtcserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaServer {
    private final HttpServer server;
    private final int maxStreams;
    private final Map<String, Room> rooms = new LinkedHashMap<>();

    private static class Resource {
        String userId, msid, kind, trackId, tinyTrackId, uri, tag;

        JSONObject json() throws JSONException {
            return new JSONObject().put("msid", msid).put("mediaType", "audio".equals(kind) ? 0 : 1)
                    .put("uri", uri).put("state", 1).put("tag", tag);
        }
    }

    private static class Room {
        final Map<String, List<Resource>> published = new LinkedHashMap<>();
        final Map<String, JSONArray> subscribed = new LinkedHashMap<>();
        final Map<String, Object> resolutions = new LinkedHashMap<>();
        final List<String> viewers = new ArrayList<>();
        final Map<String, Integer> exchanges = new LinkedHashMap<>();
        String mcuConfig;
    }

    public MediaServer(int maxStreams) throws IOException {
        this.maxStreams = maxStreams;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String roomId = exchange.getRequestHeaders().getFirst("RoomId");
        String userId = exchange.getRequestHeaders().getFirst("UserId");
        String token = exchange.getRequestHeaders().getFirst("Token");
        JSONObject reply = new JSONObject();
        int status = 200;
        try {
            JSONObject body = new JSONObject(read(exchange.getRequestBody()));
            synchronized (this) {
                if (path.endsWith("/server/mcu/config")) {
                    room(path.split("/")[2]).mcuConfig = body.toString();
                    reply.put("resultCode", "10000");
                } else if (token == null || token.isEmpty()) {
                    reply.put("resultCode", "40001");
                } else if (path.equals("/exchange")) {
                    exchange(room(roomId), roomId, userId, body, "2".equals(exchange.getRequestHeaders().getFirst("RoomType")), reply);
                } else if (path.equals("/subscribe")) {
                    Room room = room(roomId);
                    room.subscribed.put(userId, body.getJSONArray("subscribeList"));
                    reply.put("resultCode", "10000").put("sdp", sdp("offer", subscribedResources(room, userId)));
                } else if (path.equals("/exit")) {
                    Room room = room(roomId);
                    room.published.remove(userId);
                    room.subscribed.remove(userId);
                    reply.put("resultCode", "10000");
                } else if (path.equals("/server/resolution/change")) {
                    room(roomId).resolutions.put(userId, body.get("resolutionInfo"));
                    reply.put("resultCode", "10000");
                } else if (path.equals("/broadcast/subscribe")) {
                    String liveRoom = body.getString("liveUrl").replaceAll(".*/live/", "");
                    Room room = room(liveRoom);
                    room.viewers.add(userId);
                    List<Resource> all = new ArrayList<>();
                    for (List<Resource> list : room.published.values()) all.addAll(list);
                    reply.put("resultCode", "10000").put("roomId", liveRoom).put("sdp", sdp("answer", all));
                } else if (path.equals("/broadcast/exit")) {
                    for (Room room : rooms.values()) room.viewers.remove(userId);
                    reply.put("resultCode", "10000");
                } else {
                    status = 404;
                }
            }
        } catch (JSONException e) {
            status = 400;
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private void exchange(Room room, String roomId, String userId, JSONObject body, boolean live, JSONObject reply) throws JSONException {
        List<Resource> resources = new ArrayList<>();
        Map<String, String> tiny = new LinkedHashMap<>();
        String kind = null;
        for (String line : body.getJSONObject("sdp").getString("sdp").split("\r?\n")) {
            if (line.startsWith("m=")) {
                kind = line.substring(2, line.indexOf(' '));
            } else if (line.startsWith("a=msid:")) {
                String[] parts = line.substring(7).trim().split(" ");
                if (parts[0].endsWith("_tiny")) {
                    tiny.put(parts[0].substring(0, parts[0].length() - 5), parts[1]);
                    continue;
                }
                Resource r = new Resource();
                r.userId = userId;
                r.msid = parts[0];
                r.kind = kind;
                r.trackId = parts[1];
                r.tag = parts[0].startsWith(userId + "_") ? parts[0].substring(userId.length() + 1) : "";
                r.uri = getUrl() + "/media/" + roomId + "/" + parts[1];
                resources.add(r);
            }
        }
        for (Resource r : resources) {
            if ("video".equals(r.kind)) r.tinyTrackId = tiny.get(r.msid);
        }
        int others = 0;
        for (Map.Entry<String, List<Resource>> e : room.published.entrySet()) {
            if (!e.getKey().equals(userId)) others += e.getValue().size();
        }
        if (others + resources.size() > maxStreams) {
            reply.put("resultCode", "40004");
            return;
        }
        room.published.put(userId, resources);
        room.exchanges.merge(userId, 1, Integer::sum);
        room.subscribed.put(userId, body.optJSONArray("subscribeList") == null ? new JSONArray() : body.getJSONArray("subscribeList"));
        JSONArray publishList = new JSONArray();
        for (Resource r : resources) publishList.put(r.json());
        reply.put("resultCode", "10000").put("sdp", sdp("answer", subscribedResources(room, userId))).put("publishList", publishList);
        if (live) {
            reply.put("urls", new JSONObject().put("liveUrl", getUrl() + "/live/" + roomId).put("configUrl", getUrl() + "/cfg/" + roomId));
        }
    }

    /** The tracks userId subscribed to, the tiny video track where simulcast 2 asks for it. */
    private List<Resource> subscribedResources(Room room, String userId) throws JSONException {
        List<Resource> result = new ArrayList<>();
        JSONArray list = room.subscribed.get(userId);
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject entry = list.getJSONObject(i);
            for (List<Resource> published : room.published.values()) {
                for (Resource r : published) {
                    if (r.uri.equals(entry.optString("uri"))) {
                        Resource chosen = r;
                        if (entry.optInt("simulcast", 1) == 2 && r.tinyTrackId != null) {
                            chosen = new Resource();
                            chosen.msid = r.msid;
                            chosen.kind = r.kind;
                            chosen.trackId = r.tinyTrackId;
                        }
                        result.add(chosen);
                    }
                }
            }
        }
        return result;
    }

    private static JSONObject sdp(String type, List<Resource> tracks) throws JSONException {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=media-server\r\nt=0 0\r\na=group:BUNDLE audio video\r\n");
        for (String kind : new String[]{"audio", "video"}) {
            sdp.append("audio".equals(kind) ? "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 127.0.0.1\r\na=mid:audio\r\na=rtpmap:111 opus/48000/2\r\n"
                    : "m=video 9 UDP/TLS/RTP/SAVPF 98\r\nc=IN IP4 127.0.0.1\r\na=mid:video\r\na=rtpmap:98 H264/90000\r\n");
            for (Resource r : tracks) {
                if (kind.equals(r.kind)) sdp.append("a=msid:").append(r.msid).append(' ').append(r.trackId).append("\r\n");
            }
        }
        return new JSONObject().put("type", type).put("sdp", sdp.toString());
    }

    private Room room(String roomId) {
        Room room = rooms.get(roomId);
        if (room == null) {
            room = new Room();
            rooms.put(roomId, room);
        }
        return room;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        String text = out.toString("UTF-8");
        return text.isEmpty() ? "{}" : text;
    }

    /** What the server holds: per room, each user's published resources and subscriptions. */
    public synchronized String describe() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Room> room : rooms.entrySet()) {
            text.append("room ").append(room.getKey()).append('\n');
            for (Map.Entry<String, List<Resource>> e : room.getValue().published.entrySet()) {
                for (Resource r : e.getValue()) {
                    text.append("  published by ").append(e.getKey()).append(": ").append(r.kind).append(" tag=").append(r.tag)
                            .append(" track=").append(r.trackId).append(r.tinyTrackId != null ? " tiny=" + r.tinyTrackId : "").append('\n');
                }
            }
            for (Map.Entry<String, JSONArray> e : room.getValue().subscribed.entrySet()) {
                if (e.getValue().length() > 0) text.append("  subscribed by ").append(e.getKey()).append(": ").append(e.getValue()).append('\n');
            }
            if (!room.getValue().resolutions.isEmpty()) text.append("  resolutions: ").append(room.getValue().resolutions).append('\n');
            if (!room.getValue().viewers.isEmpty()) text.append("  live viewers: ").append(room.getValue().viewers).append('\n');
            if (room.getValue().mcuConfig != null) text.append("  mcu config: ").append(room.getValue().mcuConfig).append('\n');
        }
        return text.toString();
    }

    /** How many SDP exchanges userId made in roomId. */
    public synchronized int exchanges(String roomId, String userId) {
        Room room = rooms.get(roomId);
        return room == null ? 0 : room.exchanges.getOrDefault(userId, 0);
    }

    /** The subscription list userId last sent in roomId. */
    public synchronized String subscriptions(String roomId, String userId) {
        Room room = rooms.get(roomId);
        return room == null || room.subscribed.get(userId) == null ? "[]" : room.subscribed.get(userId).toString();
    }

    public synchronized String mcuConfig(String roomId) {
        Room room = rooms.get(roomId);
        return room == null ? null : room.mcuConfig;
    }

    /** Published resources of userId in roomId, as "kind/tag" strings. */
    public synchronized List<String> published(String roomId, String userId) {
        List<String> result = new ArrayList<>();
        Room room = rooms.get(roomId);
        if (room != null && room.published.get(userId) != null) {
            for (Resource r : room.published.get(userId)) result.add(r.kind + "/" + r.tag);
        }
        return result;
    }
}
