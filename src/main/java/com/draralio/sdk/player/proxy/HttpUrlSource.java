package com.draralio.sdk.player.proxy;

import com.draralio.sdk.player.proxy.headers.HeaderInjector;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads a remote url over HTTP from a byte offset, sending the headers that the HeaderInjector
 * gives for that url (e.g. the real Host of a url whose host was resolved to an IP).
 */
public class HttpUrlSource implements Source {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String url;
    private final HeaderInjector headerInjector;
    private SourceInfo sourceInfo;
    private Response response;
    private InputStream inputStream;

    public HttpUrlSource(String url, HeaderInjector headerInjector) {
        this.url = url;
        this.headerInjector = headerInjector;
        this.sourceInfo = new SourceInfo(url, -1, null);
    }

    @Override
    public long length() {
        return sourceInfo.length;
    }

    public SourceInfo getSourceInfo() {
        return sourceInfo;
    }

    @Override
    public void open(long offset) throws ProxyCacheException {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : headerInjector.getHeaders(url).entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (offset > 0) {
            builder.header("Range", "bytes=" + offset + "-");
        }
        try {
            response = CLIENT.newCall(builder.build()).execute();
            if (!response.isSuccessful()) {
                response.close();
                throw new ProxyCacheException("Error opening " + url + ": " + response.code());
            }
            ResponseBody body = response.body();
            long length = body.contentLength();
            // A 200 answer to a range request starts at 0, so its length is the full length.
            boolean partial = response.code() == 206;
            sourceInfo = new SourceInfo(url, length < 0 ? -1 : (partial ? offset + length : length),
                    body.contentType() == null ? null : body.contentType().toString());
            inputStream = body.byteStream();
            if (!partial && offset > 0) {
                long skipped = 0;
                while (skipped < offset) {
                    long n = inputStream.skip(offset - skipped);
                    if (n <= 0) {
                        if (inputStream.read() < 0) {
                            break;
                        }
                        n = 1;
                    }
                    skipped += n;
                }
            }
            LOG.info("open " + url + " at " + offset + ", length " + sourceInfo.length);
        } catch (IOException e) {
            throw new ProxyCacheException("Error opening " + url, e);
        }
    }

    @Override
    public void close() {
        if (response != null) {
            response.close();
            response = null;
        }
    }

    @Override
    public int read(byte[] buffer) throws ProxyCacheException {
        try {
            return inputStream.read(buffer);
        } catch (IOException e) {
            throw new ProxyCacheException("Error reading " + url, e);
        }
    }
}
