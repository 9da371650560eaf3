package com.draralio.adserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Replacement for the SDK's ad server, its ad-position config endpoint, the tracker hosts and the
 * report server, listening on 127.0.0.1 with a free port. It answers from an ad data file
 * (default ads.json beside this class): "config" for /video/ad/config, and "ads" by slot id (pid)
 * for /s; a slot with no ad gets an answer without materials. Fields that the protocol carries as
 * JSON text (ext_data, ad_bottom, mark_pos, alli_weight) may be written as objects in the file and
 * are sent as text; "__SERVER__" in the file becomes this server's address. A magic-video ad names
 * its video in ext_data by video_id; a video server that joins (videos) fills it in as it serves it.
 * Every request it gets (ad requests, trackers, reports) is recorded.
 */
public class AdServer {
    public static final String DATA_FILE = "stubs/com/draralio/adserver/ads.json";
    private static final String CONFIG_PATH = "/video/ad/config";
    private static final String AD_PATH = "/s";

    /**
     * One request as received.
     */
    public static class Hit {
        public final String method;
        public final String path;
        public final Map<String, String> params;

        Hit(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return method + " " + path + (params.isEmpty() ? "" : " " + params);
        }
    }

    private final HttpServer server;
    private final JsonObject data;
    private final List<Hit> hits = Collections.synchronizedList(new ArrayList<Hit>());
    private Function<String, JsonObject> videos;

    public AdServer() throws IOException {
        this(DATA_FILE);
    }

    public AdServer(String dataFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        data = new JsonParser().parse(text.replace("__SERVER__", url())).getAsJsonObject();
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The video server's videos by id, for the videos that ads carry.
     */
    public void videos(Function<String, JsonObject> videos) {
        this.videos = videos;
    }

    /**
     * Every request received so far, in order.
     */
    public List<Hit> received() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }

    /**
     * The requests received whose path starts with prefix.
     */
    public List<Hit> received(String prefix) {
        List<Hit> list = new ArrayList<>();
        for (Hit hit : received()) {
            if (hit.path.startsWith(prefix)) list.add(hit);
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String path = exchange.getRequestURI().getPath();
        hits.add(new Hit(exchange.getRequestMethod(), path, params));
        String answer;
        if (path.equals(CONFIG_PATH)) {
            answer = config().toString();
        } else if (path.equals(AD_PATH)) {
            answer = ad(params.get("pid")).toString();
        } else {
            answer = "{}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The answer to the ad-position config request.
     */
    public JsonObject config() {
        JsonObject config = data.getAsJsonObject("config").deepCopy();
        JsonObject d = config.getAsJsonObject("data");
        asText(d, "alli_weight");
        for (JsonElement page : d.getAsJsonArray("ad_list")) {
            asText(page.getAsJsonObject(), "ad_bottom");
            asText(page.getAsJsonObject(), "mark_pos");
        }
        return config;
    }

    private JsonObject ad(String pid) {
        JsonObject ads = data.getAsJsonObject("ads");
        JsonObject ad;
        if (pid != null && ads.has(pid)) {
            ad = ads.getAsJsonObject(pid).deepCopy();
            JsonObject ext = ad.has("ext_data") ? ad.getAsJsonObject("ext_data") : null;
            if (videos != null && ext != null && ext.has("video")) {
                ext.add("video", videos.apply(ext.getAsJsonObject("video").get("video_id").getAsString()));
            }
            asText(ad, "ext_data");
        } else {
            ad = new JsonObject();
            ad.add("mtls", new JsonArray());
        }
        ad.addProperty("pid", pid);
        return ad;
    }

    private static void asText(JsonObject o, String key) {
        if (o.has(key) && !o.get(key).isJsonPrimitive() && !o.get(key).isJsonNull()) {
            o.addProperty(key, o.get(key).toString());
        }
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            into.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
