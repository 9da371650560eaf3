package com.mob.secverify.network;

import com.mob.secverify.exception.VerifyErr;
import com.mob.secverify.exception.VerifyException;
import com.mob.tools.utils.Hashon;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Scanner;

/**
 * Posts JSON to the SDK server and answers each request exactly once, never on the caller's UI
 * thread. An HTTP error carries the code and msg of the server's JSON reply.
 */
public class HttpManager {
    private static final HttpManager instance = new HttpManager();

    public static HttpManager getInstance(boolean reuse) {
        return instance;
    }

    public void post(HashMap<String, Object> params, String url, NetworkCallback<HashMap> callback) {
        post(params, url, false, callback);
    }

    public void exec(HashMap<String, Object> params, String url, NetworkCallback<HashMap> callback) {
        post(params, url, false, callback);
    }

    /**
     * @param sync run on the calling thread, which must be a worker thread
     */
    public void post(final HashMap<String, Object> params, final String url, boolean sync, final NetworkCallback<HashMap> callback) {
        Runnable request = new Runnable() {
            public void run() {
                HashMap result = null;
                VerifyException error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(new Hashon().fromHashMap(params).getBytes("UTF-8"));
                    }
                    int status = conn.getResponseCode();
                    String body;
                    try (InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                        body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                    }
                    result = new Hashon().fromJson(body);
                    if (result == null) {
                        error = new VerifyException(VerifyErr.C_RESPONSE_DATA_ABNORMAL);
                    } else if (status != HttpURLConnection.HTTP_OK) {
                        Object code = result.get("code");
                        error = new VerifyException(code instanceof Number ? ((Number) code).intValue() : status, String.valueOf(result.get("msg")));
                    }
                } catch (Throwable t) {
                    error = new VerifyException(t);
                }
                if (error == null) {
                    callback.onResultOk(result);
                } else {
                    callback.onResultError(error);
                }
            }
        };
        if (sync) {
            request.run();
        } else {
            new Thread(request).start();
        }
    }

    public interface NetworkCallback<T> {
        void onResultOk(T data);

        void onResultError(VerifyException exception);
    }
}
