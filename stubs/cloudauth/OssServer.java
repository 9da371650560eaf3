package cloudauth;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Replacement for the OSS object storage endpoint that the liveness images are uploaded to: one
 * bucket on 127.0.0.1 with a free port, reached by IP address (the request path is the object key). It stores each PUT object under "bucket:key" when the request carries a
 * security token it was told to accept (403 otherwise), and gives stored objects back on GET.
 */
public class OssServer {
    private final HttpServer server;
    private final Map<String, byte[]> objects = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());

    private final String bucket;

    public OssServer(String bucket) throws IOException {
        this.bucket = bucket;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String bucket() {
        return bucket;
    }

    public void accept(String securityToken) {
        tokens.add(securityToken);
    }

    public Map<String, byte[]> objects() {
        return objects;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = bucket + ":" + exchange.getRequestURI().toString().replaceFirst("^/+", "");
        int status;
        byte[] reply = new byte[0];
        if (!tokens.contains(exchange.getRequestHeaders().getFirst("x-oss-security-token"))) {
            status = 403;
        } else if ("PUT".equals(exchange.getRequestMethod())) {
            objects.put(name, read(exchange.getRequestBody()));
            exchange.getResponseHeaders().add("ETag", "\"" + Integer.toHexString(name.hashCode()) + "\"");
            status = 200;
        } else if (objects.containsKey(name)) {
            reply = objects.get(name);
            status = 200;
        } else {
            status = 404;
        }
        exchange.getResponseHeaders().add("x-oss-request-id", Long.toHexString(System.nanoTime()));
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        if (reply.length > 0) {
            exchange.getResponseBody().write(reply);
        }
        exchange.close();
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
