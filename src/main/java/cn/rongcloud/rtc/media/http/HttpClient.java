package cn.rongcloud.rtc.media.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests to the media server on a background thread. A 200 answer reaches onResponse
 * with its body, any other status onFailure, and a connection or I/O failure onError.
 */
public class HttpClient {
    private static final HttpClient sDefault = new HttpClient();
    /** Connect and read timeout in milliseconds; the navigation info may change it. */
    public int CONNECT_TIME_OUT = 10000;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static HttpClient getDefault() {
        return sDefault;
    }

    public void request(final Request request, final ResultCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                execute(request, callback);
            }
        });
    }

    private void execute(Request request, ResultCallback callback) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url()).openConnection();
            connection.setConnectTimeout(CONNECT_TIME_OUT);
            connection.setReadTimeout(CONNECT_TIME_OUT);
            connection.setRequestMethod(request.method());
            for (String[] header : request.headers()) {
                connection.addRequestProperty(header[0], header[1]);
            }
            if (request.body() != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.body().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                callback.onFailure(code);
                return;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                callback.onResponse(body.toString("UTF-8"));
            }
        } catch (IOException | IllegalArgumentException e) {
            callback.onError(e instanceof IOException ? (IOException) e : new IOException(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public interface ResultCallback {
        void onResponse(String result);

        void onFailure(int errorCode);

        void onError(IOException exception);
    }
}
