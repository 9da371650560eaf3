// Stand-in for the one-tap login SDK's server, which can't be had: a small HTTP server on 127.0.0.1
// with a free port. It registers apps by key and gives each, on api/initSec, the operator client ids
// it issued for it; it keeps the page views (api/pv) and action logs (api/log) it is sent, and serves
// the privacy policy it was given (api/policy). pointAt(context) sets the SDK's api_server setting.
package com.mob.server;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LoginServer {
    private final HttpServer server;
    private final Map<String, JSONObject> configs = new HashMap<>();
    private final String policyTitle;
    private final String policyText;
    private final long policyTime = System.currentTimeMillis();
    /** Every request received, as "path body", in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public LoginServer(String policyTitle, String policyText) throws IOException {
        this.policyTitle = policyTitle;
        this.policyText = policyText;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Registers an app key and issues its operator client ids and secrets. */
    public synchronized void register(String appKey) throws Exception {
        JSONObject config = new JSONObject();
        for (String operator : new String[]{"cmccLogin", "cuccLogin", "ctccLogin"}) {
            config.put(operator, new JSONObject().put("clientId", UUID.randomUUID().toString())
                    .put("clientSecret", UUID.randomUUID().toString()));
        }
        configs.put(appKey, config);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void pointAt(Context context) {
        context.getSharedPreferences("secverify", Context.MODE_PRIVATE).edit().putString("api_server", url()).commit();
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests received on one path, as JSON objects. */
    public List<JSONObject> requests(String path) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (String request : received.toArray(new String[0])) {
            if (request.startsWith(path + " ")) {
                list.add(new JSONObject(request.substring(path.length() + 1)));
            }
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        JSONObject reply;
        try {
            JSONObject request = "/api/policy".equals(path) ? query(exchange.getRequestURI().getQuery()) : new JSONObject(body);
            received.add(path + " " + request);
            JSONObject config;
            synchronized (this) {
                config = configs.get(request.optString("appkey"));
            }
            if (config == null) {
                status = 400;
                reply = new JSONObject().put("code", 400).put("msg", "unknown appkey: " + request.optString("appkey"));
            } else if ("/api/initSec".equals(path)) {
                reply = config;
            } else if ("/api/policy".equals(path)) {
                reply = new JSONObject().put("title", policyTitle).put("content", policyText)
                        .put("ppVersion", 1).put("timestamp", policyTime);
            } else if ("/api/pv".equals(path) || "/api/log".equals(path)) {
                reply = new JSONObject();
            } else {
                status = 404;
                reply = new JSONObject().put("code", 404).put("msg", "no such api: " + path);
            }
        } catch (Exception e) {
            status = 400;
            reply = new JSONObject();
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject query(String query) throws Exception {
        JSONObject json = new JSONObject();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            json.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return json;
    }
}
