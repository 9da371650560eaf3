// Stand-in for the short-video SDK's servers (config, video API, comments, reports), which can't be
// had: a small HTTP server on 127.0.0.1 that serves the videos of videos.json beside this file and
// keeps the users, likes, follows, comments and reports it is sent. Other parts add their own
// endpoints with route(path, handler).
package com.draralio.server;

import com.draralio.adserver.AdServer;
import com.draralio.sdk.entity.comment.SignUtil;
import com.draralio.sdk.net.Path;
import com.draralio.sdk.report.YLReport;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class VideoApiServer {

    /**
     * One request as the server got it: query and form params merged.
     */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, List<String>> headers;

        Call(String method, String path, Map<String, String> params, Map<String, List<String>> headers) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
        }

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> h : headers.entrySet()) {
                if (h.getKey() != null && h.getKey().equalsIgnoreCase(name) && !h.getValue().isEmpty()) return h.getValue().get(0);
            }
            return null;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    /**
     * Answers one path. A byte[] or file() goes out as it is (with Range support), a String as JSON
     * text, null as 404, anything else as Gson's JSON of it.
     */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /**
     * Raw content with its type, e.g. a small media file.
     */
    public static class Raw {
        final byte[] data;
        final String type;

        Raw(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }

    public static Raw file(byte[] data, String contentType) {
        return new Raw(data, contentType);
    }

    /**
     * A cover or avatar image: a 160x90 PNG in one colour.
     */
    private static Handler still(Color color) {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 160, 90);
        g.dispose();
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return new Handler() {
            public Object handle(Call call) {
                return file(png.toByteArray(), "image/png");
            }
        };
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private final Map<String, Handler> routes = new HashMap<>();
    private final List<Call> received = Collections.synchronizedList(new ArrayList<Call>());
    private final JsonObject data;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, Set<String>> likes = new HashMap<>();
    private final Map<String, Set<String>> follows = new HashMap<>();
    private final Map<String, List<JsonObject>> comments = new HashMap<>();
    private final Map<String, Set<String>> commentLikes = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;
    private String base;
    private String adBase;
    private int nextComment = 1;

    public VideoApiServer() {
        this(new File(System.getProperty("user.dir"), "stubs/com/draralio/server/videos.json"));
    }

    public VideoApiServer(File dataFile) {
        try {
            data = new JsonParser().parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + dataFile, e);
        }
        videoRoutes();
        JsonArray videos = data.getAsJsonArray("videos");
        for (int i = 0; i < videos.size(); i++) {
            route(videos.get(i).getAsJsonObject().get("image").getAsString(), still(Color.getHSBColor(i / (float) videos.size(), 0.5f, 0.8f)));
        }
        for (JsonElement cp : data.getAsJsonArray("providers")) {
            route(cp.getAsJsonObject().get("avatar").getAsString(), still(Color.GRAY));
        }
        userRoutes();
        commentRoutes();
        for (YLReport.EVENT event : YLReport.EVENT.values()) {
            route(event.getPath(), new Handler() {
                public Object handle(Call call) {
                    return ok(null);
                }
            });
        }
    }

    /**
     * Serves path with handler from now on, in place of any handler it had.
     */
    public synchronized void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /**
     * Joins the ad server replacement: the config answer names it as the ad host, the
     * ad-position config that the SDK asks of the common host is the ad server's, and the videos
     * that its ads carry are this server's.
     */
    public void ads(final AdServer ads) {
        adBase = ads.url();
        ads.videos(this::video);
        route(Path.VIDEO_AD_CONFIG.getPath(), new Handler() {
            public Object handle(Call call) {
                return ads.config();
            }
        });
    }

    /**
     * Starts on a free port of 127.0.0.1 and gives the base URL, e.g. "http://127.0.0.1:40211".
     */
    public String start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(executor = Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    /**
     * Every call received so far, in order.
     */
    public List<Call> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private void serve(HttpExchange ex) {
        try {
            Map<String, String> params = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
            Call call = new Call(ex.getRequestMethod(), ex.getRequestURI().getPath(), params, ex.getRequestHeaders());
            received.add(call);
            Object result;
            synchronized (this) {
                Handler handler = routes.get(call.path);
                result = handler == null ? null : handler.handle(call);
            }
            if (result == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (result instanceof Raw || result instanceof byte[]) {
                Raw raw = result instanceof Raw ? (Raw) result : file((byte[]) result, "application/octet-stream");
                sendRange(ex, raw, call.header("Range"));
            } else {
                String json = result instanceof String ? (String) result : new Gson().toJson(result);
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable e) {
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static void sendRange(HttpExchange ex, Raw raw, String range) throws Exception {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m == null || !m.matches()) {
            send(ex, 200, raw.type, raw.data);
            return;
        }
        int from = (int) Math.min(Long.parseLong(m.group(1)), raw.data.length);
        int to = m.group(2).isEmpty() ? raw.data.length - 1 : (int) Math.min(Long.parseLong(m.group(2)), raw.data.length - 1);
        byte[] part = new byte[Math.max(0, to - from + 1)];
        System.arraycopy(raw.data, from, part, 0, part.length);
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + raw.data.length);
        send(ex, 206, raw.type, part);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parse(String query, Map<String, String> into) throws Exception {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    // ---- answers ----

    private static JsonObject ok(Object payload) {
        JsonObject o = reply(200, "ok");
        if (payload != null) o.add("data", payload instanceof JsonElement ? (JsonElement) payload : new Gson().toJsonTree(payload));
        return o;
    }

    static JsonObject reply(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", String.valueOf(code));
        o.addProperty("retcode", code);
        o.addProperty("msg", msg);
        o.addProperty("logid", UUID.randomUUID().toString());
        return o;
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Page pg (from 1; 0 counts as 1) of size sz.
     */
    private static <T> List<T> page(List<T> all, String pg, int sz) {
        int from = (Math.max(1, number(pg, 1)) - 1) * sz;
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + sz));
    }

    // ---- videos and creators ----

    private JsonObject provider(String cpId) {
        for (JsonElement e : data.getAsJsonArray("providers")) {
            JsonObject cp = e.getAsJsonObject();
            if (cp.get("id").getAsString().equals(cpId)) {
                JsonObject copy = cp.deepCopy();
                copy.addProperty("avatar", base + cp.get("avatar").getAsString());
                int fans = 0;
                for (Set<String> f : follows.values()) if (f.contains(cpId)) fans++;
                copy.addProperty("fans", fans);
                int videos = 0;
                for (JsonElement v : data.getAsJsonArray("videos")) if (cpId.equals(v.getAsJsonObject().get("cp").getAsString())) videos++;
                copy.addProperty("videos", videos);
                return copy;
            }
        }
        return null;
    }

    /**
     * The videos whose field has the value (all for a null field), as MediaInfo JSON with their
     * stored like and comment counts and their creator.
     */
    private List<JsonObject> videos(String field, String value) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            if (field != null && !(v.has(field) && v.get(field).getAsString().equals(value))) continue;
            list.add(media(v));
        }
        return list;
    }

    private JsonObject media(JsonObject v) {
        JsonObject m = v.deepCopy();
        String id = m.get("video_id").getAsString();
        int liked = 0;
        for (Set<String> l : likes.values()) if (l.contains(id)) liked++;
        m.addProperty("like_num", m.get("like_num").getAsInt() + liked);
        List<JsonObject> list = comments.get(id);
        m.addProperty("comment_num", list == null ? 0 : list.size());
        m.addProperty("image", base + m.get("image").getAsString());
        if (m.has("share_url")) m.addProperty("share_url", base + m.get("share_url").getAsString());
        if (m.has("cp")) m.add("provider", provider(m.get("cp").getAsString()));
        return m;
    }

    synchronized JsonObject video(String id) {
        for (JsonObject v : videos("video_id", id)) return v;
        return null;
    }

    private void videoRoutes() {
        route(Path.BOOT_APPINIT.getPath(), new Handler() {
            public Object handle(Call call) {
                JsonObject service = new JsonObject();
                for (String group : new String[]{"common", "core", "comment", "play", "static", "adconf"}) {
                    service.addProperty(group, base);
                }
                JsonObject domains = new JsonObject();
                domains.add("service_domain", service);
                domains.addProperty("report_domain", base);
                domains.addProperty("ad_domain", adBase == null ? base : adBase);
                JsonArray init = new JsonArray();
                init.add(base);
                domains.add("init_domain", init);
                return ok(domains);
            }
        });
        // no ad positions until ads(AdServer) joins the ad server replacement
        route(Path.VIDEO_AD_CONFIG.getPath(), new Handler() {
            public Object handle(Call call) {
                return "{\"data\":{\"ad_list\":[]}}";
            }
        });
        route(Path.VIDEO_CHANNEL_LIST.getPath(), new Handler() {
            public Object handle(Call call) {
                return ok(data.getAsJsonArray("channels"));
            }
        });
        route(Path.VIDEO_FEED.getPath(), new Handler() {
            public Object handle(Call call) {
                return ok(videos("channel", call.param("channel_id")));
            }
        });
        route(Path.VIDEO_SUB_FEED.getPath(), new Handler() {
            public Object handle(Call call) {
                return ok(page(videos("channel", call.param("channel_id")), "1", number(call.param("num"), 10)));
            }
        });
        route(Path.VIDEO_UGC_FEED.getPath(), new Handler() {
            public Object handle(Call call) {
                return ok(page(videos("ugc", "1"), "1", number(call.param("sz"), 10)));
            }
        });
        route(Path.VIDEO_UGC_ALBUM.getPath(), new Handler() {
            public Object handle(Call call) {
                // the album's videos after (load_type 1) or before (0) the given place in it
                List<JsonObject> list = new ArrayList<>();
                int at = number(call.param("order_num"), 0);
                boolean down = !"0".equals(call.param("load_type"));
                for (JsonObject v : videos("album", call.param("album_id"))) {
                    int order = v.getAsJsonObject("album_info").get("order_num").getAsInt();
                    if (down ? order > at : order < at) list.add(v);
                }
                return ok(list);
            }
        });
        route(Path.VIDEO_HOT.getPath(), new Handler() {
            public Object handle(Call call) {
                List<JsonObject> all = videos(null, null);
                Collections.sort(all, (a, b) -> b.get("like_num").getAsInt() - a.get("like_num").getAsInt());
                return ok(all);
            }
        });
        Handler relate = new Handler() {
            public Object handle(Call call) {
                JsonObject v = video(call.param("id"));
                if (v == null) return reply(404, "no such video");
                List<JsonObject> list = videos("channel", v.get("channel").getAsString());
                list.remove(v);
                return ok(call.path.equals(Path.VIDEO_RELATE.getPath()) ? list : page(list, call.param("pg"), 10));
            }
        };
        route(Path.VIDEO_RELATE.getPath(), relate);
        route(Path.VIDEO_DETAIL_FEED.getPath(), relate);
        route(Path.VIDEO_DETAIL.getPath(), new Handler() {
            public Object handle(Call call) {
                JsonObject v = video(call.param("id"));
                return v == null ? reply(404, "no such video") : ok(v);
            }
        });
        route(Path.VIDEO_CP_INFO.getPath(), new Handler() {
            public Object handle(Call call) {
                JsonObject cp = provider(call.param("cp_id"));
                return cp == null ? reply(404, "no such cp") : ok(cp);
            }
        });
        route(Path.VIDEO_CP_VIDEO.getPath(), new Handler() {
            public Object handle(Call call) {
                return ok(page(videos("cp", call.param("cp_id")), call.param("pg"), number(call.param("sz"), 20)));
            }
        });
    }

    // ---- users, likes and follows ----

    private JsonObject userByToken(String token) {
        for (JsonObject u : users.values()) if (u.get("yltoken").getAsString().equals(token)) return u;
        return null;
    }

    private static Set<String> set(Map<String, Set<String>> map, String key) {
        Set<String> s = map.get(key);
        if (s == null) map.put(key, s = new LinkedHashSet<>());
        return s;
    }

    /**
     * Adds or (is_del 1) removes id in the user's set; the user must be known.
     */
    private Object toggle(Map<String, Set<String>> map, Call call) {
        String hash = call.param("user_hash");
        boolean known = false;
        for (JsonObject u : users.values()) known |= u.get("user_hash").getAsString().equals(hash);
        if (!known) return reply(401, "not logged in");
        if ("1".equals(call.param("is_del"))) set(map, hash).remove(call.param("id"));
        else set(map, hash).add(call.param("id"));
        return ok(null);
    }

    /**
     * {name: [{islike}]} for each of the comma-separated ids, in order.
     */
    private Object states(Map<String, Set<String>> map, Call call, String name) {
        JsonArray list = new JsonArray();
        Set<String> mine = set(map, call.param("user_hash"));
        for (String id : call.param("ids").split(",")) {
            JsonObject s = new JsonObject();
            s.addProperty("islike", mine.contains(id.trim()) ? 1 : 0);
            list.add(s);
        }
        JsonObject d = new JsonObject();
        d.add(name, list);
        return ok(d);
    }

    private void userRoutes() {
        route(Path.COMMU_USER_LOGIN.getPath(), new Handler() {
            public Object handle(Call call) {
                String uid = call.param("uid");
                if (uid.isEmpty() || call.param("nickname").isEmpty()) return reply(400, "uid and nickname needed");
                JsonObject u = new JsonObject();
                u.addProperty("yltoken", UUID.randomUUID().toString().replace("-", ""));
                u.addProperty("user_hash", com.draralio.sdk.common.util.FSDigest.md5("user:" + uid));
                u.addProperty("nickname", call.param("nickname"));
                u.addProperty("avatar", call.param("avatar"));
                u.addProperty("phone", call.param("phone"));
                u.addProperty("status", 0);
                users.put(uid, u);
                return ok(u);
            }
        });
        route(Path.COMMU_USER_CHECK_TOKEN.getPath(), new Handler() {
            public Object handle(Call call) {
                JsonObject d = new JsonObject();
                d.addProperty("is_valid", userByToken(call.param("token")) == null ? 0 : 1);
                return ok(d);
            }
        });
        route(Path.LIKE_UGC_VIDEO.getPath(), new Handler() {
            public Object handle(Call call) {
                return toggle(likes, call);
            }
        });
        route(Path.COMMU_USER_FOLLOW.getPath(), new Handler() {
            public Object handle(Call call) {
                return toggle(follows, call);
            }
        });
        route(Path.CHECK_UGC_LIKE.getPath(), new Handler() {
            public Object handle(Call call) {
                return states(likes, call, "video");
            }
        });
        route(Path.COMMU_USER_CHECK_FOLLOW.getPath(), new Handler() {
            public Object handle(Call call) {
                return states(follows, call, "cp");
            }
        });
        route(Path.GET_UGC_LIKE.getPath(), new Handler() {
            public Object handle(Call call) {
                List<JsonObject> list = new ArrayList<>();
                for (String id : set(likes, call.param("user_hash"))) list.add(video(id));
                return ok(page(list, call.param("pg"), 20));
            }
        });
        route(Path.FOLLOW_CP_LIST.getPath(), new Handler() {
            public Object handle(Call call) {
                JsonArray cps = new JsonArray();
                for (String id : page(new ArrayList<>(set(follows, call.param("user_hash"))), call.param("pg"), number(call.param("sz"), 20))) {
                    JsonObject cp = provider(id);
                    cp.addProperty("followd", true);
                    cps.add(cp);
                }
                JsonObject d = new JsonObject();
                d.add("cp", cps);
                return ok(d);
            }
        });
        route(Path.FOLLOW_CP_VIDEO.getPath(), new Handler() {
            public Object handle(Call call) {
                List<JsonObject> list = new ArrayList<>();
                for (String id : set(follows, call.param("user_hash"))) list.addAll(videos("cp", id));
                return ok(page(list, call.param("pg"), number(call.param("sz"), 20)));
            }
        });
        route(Path.COMMU_USER_FANNS.getPath(), new Handler() {
            public Object handle(Call call) {
                JsonObject cp = provider(call.param("id"));
                return cp == null ? reply(404, "no such cp") : ok(cp);
            }
        });
    }

    // ---- comments ----

    /**
     * The comment calls are signed: sign must be the MD5 of the other params, sorted, joined and salted.
     */
    private static boolean signed(Call call) {
        Map<String, String> rest = new TreeMap<>(call.params);
        String sign = rest.remove("sign");
        return sign != null && sign.equals(SignUtil.getSign(rest));
    }

    private JsonObject comment(JsonObject stored, String viewerHash) {
        JsonObject c = stored.deepCopy();
        c.remove("reply");
        Set<String> liked = commentLikes.get(c.get("comment_id").getAsString());
        c.addProperty("like_num", liked == null ? 0 : liked.size());
        c.addProperty("is_like", liked != null && liked.contains(viewerHash) ? 1 : 0);
        c.addProperty("mine", c.get("user_id").getAsString().equals(viewerHash));
        c.addProperty("reply_num", stored.getAsJsonArray("reply").size());
        return c;
    }

    private JsonObject findComment(String videoId, String commentId) {
        List<JsonObject> list = comments.get(videoId);
        if (list == null) return null;
        for (JsonObject c : list) {
            if (c.get("comment_id").getAsString().equals(commentId)) return c;
            for (JsonElement r : c.getAsJsonArray("reply")) {
                if (r.getAsJsonObject().get("comment_id").getAsString().equals(commentId)) return r.getAsJsonObject();
            }
        }
        return null;
    }

    private abstract class CommentHandler implements Handler {
        public Object handle(Call call) {
            if (!signed(call)) return reply(403, "bad sign");
            JsonObject user = userByToken(call.param("yltoken"));
            return handle(call, user, user == null ? "" : user.get("user_hash").getAsString());
        }

        abstract Object handle(Call call, JsonObject user, String hash);
    }

    private JsonObject commentPage(List<JsonObject> list, Call call, String hash, String name) {
        JsonArray out = new JsonArray();
        for (JsonObject c : page(list, call.param("pg"), 10)) out.add(comment(c, hash));
        JsonObject d = new JsonObject();
        d.add(name, out);
        d.addProperty("comment_num", list.size());
        return ok(d);
    }

    private void commentRoutes() {
        route(Path.COMMENT_COMMENT_LIST.getPath(), new CommentHandler() {
            Object handle(Call call, JsonObject user, String hash) {
                List<JsonObject> list = comments.get(call.param("video_id"));
                return commentPage(list == null ? new ArrayList<JsonObject>() : list, call, hash, "comments");
            }
        });
        route(Path.COMMENT_REPLY_LIST.getPath(), new CommentHandler() {
            Object handle(Call call, JsonObject user, String hash) {
                JsonObject c = findComment(call.param("video_id"), call.param("comment_id"));
                if (c == null || !c.has("reply")) return reply(404, "no such comment");
                List<JsonObject> replies = new ArrayList<>();
                for (JsonElement r : c.getAsJsonArray("reply")) replies.add(r.getAsJsonObject());
                return commentPage(replies, call, hash, "reply");
            }
        });
        route(Path.COMMENT_ADD_COMMENT.getPath(), new CommentHandler() {
            Object handle(Call call, JsonObject user, String hash) {
                if (user == null) return reply(401, "not logged in");
                if (call.param("content").trim().isEmpty()) return reply(400, "empty comment");
                JsonObject c = new JsonObject();
                c.addProperty("comment_id", "c" + nextComment++);
                c.addProperty("user_id", hash);
                c.addProperty("nickname", user.get("nickname").getAsString());
                c.addProperty("avatar", user.get("avatar").getAsString());
                c.addProperty("content", call.param("content"));
                c.addProperty("content_type", number(call.param("content_type"), 1));
                c.addProperty("create_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
                c.add("reply", new JsonArray());
                if ("2".equals(call.param("type"))) {
                    JsonObject parent = findComment(call.param("video_id"), call.param("comment_id"));
                    if (parent == null || !parent.has("reply")) return reply(404, "no such comment");
                    parent.getAsJsonArray("reply").add(c);
                } else {
                    List<JsonObject> list = comments.get(call.param("video_id"));
                    if (list == null) comments.put(call.param("video_id"), list = new ArrayList<>());
                    list.add(0, c);
                }
                return ok(comment(c, hash));
            }
        });
        route(Path.COMMENT_LIKE_COMMENT.getPath(), new CommentHandler() {
            Object handle(Call call, JsonObject user, String hash) {
                if (user == null) return reply(401, "not logged in");
                if (findComment(call.param("video_id"), call.param("comment_id")) == null) return reply(404, "no such comment");
                Set<String> liked = set(commentLikes, call.param("comment_id"));
                if (!liked.remove(hash)) liked.add(hash);
                return ok(null);
            }
        });
        route(Path.COMMENT_DEL_COMMENT.getPath(), new CommentHandler() {
            Object handle(Call call, JsonObject user, String hash) {
                JsonObject c = findComment(call.param("video_id"), call.param("comment_id"));
                if (c == null) return reply(404, "no such comment");
                if (!c.get("user_id").getAsString().equals(hash)) return reply(403, "not yours");
                List<JsonObject> list = comments.get(call.param("video_id"));
                if (!list.remove(c)) {
                    for (JsonObject parent : list) parent.getAsJsonArray("reply").remove(c);
                }
                return ok(null);
            }
        });
    }
}
