package com.draralio.sdk.player.proxy;

import android.content.Context;
import android.net.Uri;

import com.draralio.sdk.player.proxy.file.DiskUsage;
import com.draralio.sdk.player.proxy.file.FileNameGenerator;
import com.draralio.sdk.player.proxy.file.Md5FileNameGenerator;
import com.draralio.sdk.player.proxy.file.UnlimitedDiskUsage;
import com.draralio.sdk.player.proxy.headers.HeaderInjector;
import com.draralio.sdk.player.proxy.headers.UrlHeaderInject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Local caching HTTP proxy for videos. It listens on 127.0.0.1 at a free port; a proxy url
 * "http://127.0.0.1:port/<encoded source url>[host=<real host>]" makes it fetch the source once
 * into the cache folder, under the FileNameGenerator's name, while it serves the player the bytes
 * and ranges that it asks for. A fully cached source is handed out as a file: url.
 */
public class HttpProxyCacheServer {

    private static final Pattern RANGE = Pattern.compile("[Rr]ange:\\s*bytes=(\\d*)-(\\d*)");

    private final File cacheRoot;
    private final FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
    private final DiskUsage diskUsage = new UnlimitedDiskUsage();
    private final HeaderInjector headerInjector = new UrlHeaderInject();
    private final List<CacheListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, HttpProxyCache> caches = new ConcurrentHashMap<>();
    private final ExecutorService socketProcessor = Executors.newFixedThreadPool(8);
    private ServerSocket serverSocket;
    private Thread waitConnectionThread;

    public HttpProxyCacheServer(Context context) {
        cacheRoot = new File(context.getCacheDir(), "video-cache");
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName(Constants.PROXY_HOST));
            waitConnectionThread = new Thread(this::waitForRequest, "proxy-server");
            waitConnectionThread.setDaemon(true);
            waitConnectionThread.start();
            LOG.info("proxy listening on " + Constants.PROXY_HOST + ":" + serverSocket.getLocalPort());
        } catch (IOException e) {
            LOG.error("proxy start", e);
        }
    }

    public String getProxyUrl(String url) {
        return getProxyUrl(url, null);
    }

    /**
     * host is the real host of a url whose host was already resolved to an IP; the source is then
     * fetched with that Host header. A url of this proxy itself is returned as it is, and so is any
     * url while the server is down.
     */
    public String getProxyUrl(String url, String host) {
        if (url == null || (isAlive() && url.startsWith(localBase()))) {
            return url;
        }
        File file = getCacheFile(url);
        if (file.exists()) {
            try {
                diskUsage.touch(file);
            } catch (IOException e) {
                LOG.error("touch " + file, e);
            }
            return Uri.fromFile(file).toString();
        }
        if (!isAlive()) {
            return url;
        }
        try {
            return localBase() + URLEncoder.encode(url, "UTF-8") + (host == null ? "" : Constants.HOST + host);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public File getCacheFile(String url) {
        return new File(cacheRoot, fileNameGenerator.generate(url));
    }

    public void registerCacheListener(CacheListener listener) {
        listeners.add(listener);
    }

    public boolean isAlive() {
        return serverSocket != null && !serverSocket.isClosed() && waitConnectionThread.isAlive();
    }

    public void shutdown() {
        if (serverSocket == null) return;
        try {
            serverSocket.close();
        } catch (IOException e) {
            LOG.error("proxy shutdown", e);
        }
        socketProcessor.shutdownNow();
        for (HttpProxyCache cache : caches.values()) {
            cache.shutdown();
        }
        caches.clear();
    }

    private String localBase() {
        return "http://" + Constants.PROXY_HOST + ":" + serverSocket.getLocalPort() + "/";
    }

    private void waitForRequest() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                socketProcessor.submit(() -> processSocket(socket));
            } catch (IOException e) {
                if (!serverSocket.isClosed()) LOG.error("proxy accept", e);
            }
        }
    }

    private void processSocket(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
            String requestLine = reader.readLine();
            long offset = 0;
            long end = -1;
            boolean partial = false;
            String line;
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                Matcher m = RANGE.matcher(line);
                if (m.find() && !m.group(1).isEmpty()) {
                    partial = true;
                    offset = Long.parseLong(m.group(1));
                    end = m.group(2).isEmpty() ? -1 : Long.parseLong(m.group(2));
                }
            }
            if (requestLine == null) return;
            String[] request = requestLine.split(" ")[1].substring(1).split(Constants.HOST_PATTERN);
            String url = URLDecoder.decode(request[0], "UTF-8");
            if (request.length > 1) {
                headerInjector.getHeaders(url).put("Host", request[1]);
            }
            LOG.info("request " + url + " from " + offset);
            HttpProxyCache cache = caches.computeIfAbsent(url,
                    u -> new HttpProxyCache(new HttpUrlSource(u, headerInjector), getCacheFile(u), diskUsage, listeners));
            cache.serve(socket.getOutputStream(), offset, end, partial);
        } catch (IOException | InterruptedException e) {
            LOG.warn("proxy request", e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
