package cn.rongcloud.rtc.media.http;

import java.util.ArrayList;
import java.util.List;

/**
 * An HTTP request to the media server: URL, method, headers and body.
 */
public class Request {
    private final String url;
    private final String method;
    private final List<String[]> headers;
    private final String body;

    private Request(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.headers = builder.headers;
        this.body = builder.body;
    }

    public String url() {
        return url;
    }

    public String method() {
        return method;
    }

    public List<String[]> headers() {
        return headers;
    }

    public String body() {
        return body;
    }

    public static class Builder {
        private String url;
        private String method = "GET";
        private final List<String[]> headers = new ArrayList<>();
        private String body;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        /** Sets a header, replacing any value it had. */
        public Builder header(String name, String value) {
            for (int i = headers.size() - 1; i >= 0; i--) {
                if (headers.get(i)[0].equalsIgnoreCase(name)) headers.remove(i);
            }
            return addHeader(name, value);
        }

        public Builder addHeader(String name, String value) {
            headers.add(new String[]{name, value == null ? "" : value});
            return this;
        }

        public Builder body(String body) {
            this.body = body;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
