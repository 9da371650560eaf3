package com.draralio.sdk.common.net;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.draralio.sdk.common.util.FFCheck;
import com.draralio.sdk.common.util.FSDevice;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.data.BuildConfig;
import com.draralio.sdk.net.Urls;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Response;

/**
 * Base of the request classes: sends through YLHttpClient's OkHttp client, a GET without params
 * or a form POST with them, and answers the callback on the main thread. Every request carries the
 * access key and the SDK's versions as headers; the hosts that need it also a signed timestamp.
 */
public class Request {
    private static final String TAG = "YLSDK.Request";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface Callback {
        void success(String body);

        void error(int httpCode, String errCode);
    }

    protected void request(String url, Map params, Callback cb) {
        request(url, params, cb, null);
    }

    protected void request(String url, Map params, final Callback cb, Map<String, String> headers) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url)
                .header("X-YL-App", FSDevice.Client.getAccessKey())
                .header("X-YL-Sdk", BuildConfig.SDK_VERSION)
                .header("X-YL-Server", BuildConfig.SERVER_VERSION);
        if (Urls.needAliAuth(Uri.parse(url).getHost())) {
            long t = System.currentTimeMillis();
            builder.header("X-YL-Timestamp", String.valueOf(t)).header("X-YL-Sign", FFCheck.ss(t));
        }
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                if (h.getKey() != null && h.getValue() != null) builder.header(h.getKey(), h.getValue());
            }
        }
        if (params != null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Object o : params.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                if (e.getKey() != null && e.getValue() != null) form.add(e.getKey().toString(), e.getValue().toString());
            }
            builder.post(form.build());
        }
        YLHttpClient.instance.getClient().newCall(builder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FSLogcat.e(TAG, call.request().url() + " failed: " + e);
                deliver(cb, false, ErrorCode.ERROR_NET, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    body = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                // only a 200 carries an answer; callers read other codes, e.g. 204 "too frequent"
                if (response.code() == 200) {
                    deliver(cb, true, response.code(), body);
                } else {
                    deliver(cb, false, response.code(), response.message());
                }
            }
        });
    }

    private static void deliver(final Callback cb, final boolean ok, final int code, final String text) {
        if (cb == null) return;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (ok) cb.success(text);
                else cb.error(code, text);
            }
        });
    }
}
