package cloudauth;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replacement for the real-person verification gateway (/cloud/auth/wireless/start, upload,
 * verify, risk) on 127.0.0.1 with a free port. Every call must carry the ROA signature of the
 * app key it knows (403 otherwise) and a verify token it issued (400 otherwise). start hands out
 * an OSS upload token for the OSS replacement and the asked actions; upload keeps the materials;
 * verify passes (status 1) when the uploaded big image and every action image are stored in OSS,
 * else status 2; risk counts failed attempts and answers 3204 from the given limit on.
 */
public class VerifyGateway {
    private final HttpServer server;
    private final String appKey;
    private final String secret;
    private final OssServer oss;
    private final Map<String, Session> sessions = Collections.synchronizedMap(new HashMap<String, Session>());
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private int riskLimit = Integer.MAX_VALUE;

    private static class Session {
        String[] actions;
        JSONArray materials;
        int failures;
    }

    public VerifyGateway(String appKey, String secret, OssServer oss) throws IOException {
        this.appKey = appKey;
        this.secret = secret;
        this.oss = oss;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cloud/auth/wireless/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The app server's part: a token for one verification asking for the given actions (BLINK, MOUTH, SHAKE_HEAD, NOD). */
    public String newVerifyToken(String... actions) {
        Session session = new Session();
        session.actions = actions;
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, session);
        return token;
    }

    public void setRiskLimit(int failures) {
        riskLimit = failures;
    }

    public List<String> received() {
        return new ArrayList<>(received);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(OssServer.read(exchange.getRequestBody()), "UTF-8");
        received.add(path + " " + body);
        int status = 200;
        JSONObject reply = new JSONObject();
        try {
            JSONObject request = new JSONObject(body);
            Session session = sessions.get(request.optString("verifyToken"));
            if (!signed(exchange, path)) {
                status = 403;
                reply.put("code", "InvalidSignature");
            } else if (session == null) {
                status = 400;
                reply.put("code", "InvalidVerifyToken");
            } else if (path.endsWith("/start")) {
                reply.put("code", 200).put("data", start(session));
            } else if (path.endsWith("/upload")) {
                session.materials = request.getJSONArray("materials");
                reply.put("code", 200).put("data", new JSONArray().put(new JSONObject().put("code", 200)));
            } else if (path.endsWith("/verify")) {
                reply.put("code", 200).put("data", new JSONObject().put("status", passed(session) ? 1 : 2));
            } else if (path.endsWith("/risk")) {
                session.failures++;
                reply.put("code", session.failures >= riskLimit ? 3204 : 200);
            } else {
                status = 404;
            }
        } catch (Exception e) {
            status = 400;
            reply = new JSONObject();
        }
        byte[] bytes = reply.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JSONObject start(Session session) throws Exception {
        String token = UUID.randomUUID().toString();
        oss.accept(token);
        JSONObject upload = new JSONObject().put("key", "STS." + UUID.randomUUID()).put("secret", UUID.randomUUID().toString())
                .put("token", token).put("expiration", "2099-01-01T00:00:00Z").put("endPoint", oss.url())
                .put("bucket", oss.bucket()).put("path", "verify/" + Integer.toHexString(session.hashCode()));
        JSONArray actions = new JSONArray();
        for (String action : session.actions) {
            actions.put(new JSONObject().put("actionNames", new JSONArray().put(action)));
        }
        JSONObject liveness = new JSONObject().put("name", "FACE_LIVENESS")
                .put("extras", new JSONObject().put("actionDetail", actions.toString()).put("retryCount", 3));
        return new JSONObject().put("ossUploadToken", upload).put("extras", new JSONObject().put("needActionImage", true))
                .put("steps", new JSONArray().put(liveness));
    }

    private boolean passed(Session session) throws Exception {
        if (session.materials == null || session.materials.length() == 0) {
            return false;
        }
        JSONObject material = new JSONObject(session.materials.getJSONObject(0).getString("material"));
        List<String> images = new ArrayList<>();
        images.add(material.optString("bigImage"));
        JSONArray actions = material.optJSONArray("actions");
        for (int i = 0; actions != null && i < actions.length(); i++) {
            images.add(actions.getJSONObject(i).getJSONArray("images").getString(0));
        }
        if (actions == null || actions.length() < session.actions.length) {
            return false;
        }
        for (String image : images) {
            // oss://bucket:key
            if (!image.startsWith("oss://") || !oss.objects().containsKey(image.substring(6))) {
                return false;
            }
        }
        return true;
    }

    // The ROA string-to-sign of the request, signed with HMAC-SHA1 under the app's secret.
    private boolean signed(HttpExchange exchange, String path) throws Exception {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("acs " + appKey + ":")) {
            return false;
        }
        StringBuilder text = new StringBuilder(exchange.getRequestMethod()).append('\n')
                .append(header(exchange, "Accept")).append('\n')
                .append(header(exchange, "Content-MD5")).append('\n')
                .append(header(exchange, "Content-Type")).append('\n')
                .append(header(exchange, "Date")).append('\n');
        for (String name : new String[]{"x-acs-signature-method", "x-acs-signature-nonce", "x-acs-signature-version", "x-acs-version"}) {
            text.append(name).append(':').append(header(exchange, name)).append('\n');
        }
        String query = exchange.getRequestURI().getRawQuery();
        text.append(path).append(query == null ? "" : "?" + query);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(text.toString().getBytes("UTF-8")));
        return auth.equals("acs " + appKey + ":" + expected);
    }

    private static String header(HttpExchange exchange, String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }
}
