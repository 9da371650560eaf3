package com.draralio.sdk.player.proxy;

import com.draralio.sdk.player.proxy.file.DiskUsage;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The cache of one source url. The source is fetched once, from its start, into "<file>.download",
 * which is renamed to the cache file when complete. Any number of clients are served byte ranges
 * from that file while it grows.
 */
class HttpProxyCache {

    private final HttpUrlSource source;
    private final File file;
    private final File tempFile;
    private final DiskUsage diskUsage;
    private final List<CacheListener> listeners;
    private final Object lock = new Object();
    private RandomAccessFile data;
    private Thread fetcher;
    private long available;
    private boolean opened;
    private boolean complete;
    private boolean failed;

    HttpProxyCache(HttpUrlSource source, File file, DiskUsage diskUsage, List<CacheListener> listeners) {
        this.source = source;
        this.file = file;
        this.tempFile = new File(file.getPath() + ".download");
        this.diskUsage = diskUsage;
        this.listeners = listeners;
    }

    /**
     * Answers one GET: the whole source (200), or from offset to end (206) when the client sent
     * a range. end is -1 for "to the last byte".
     */
    void serve(OutputStream out, long offset, long end, boolean partial) throws IOException, InterruptedException {
        SourceInfo info = startFetch();
        if (info == null) {
            out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        long length = info.length;
        long last = length < 0 ? (end < 0 ? Long.MAX_VALUE : end) : (end < 0 || end >= length ? length - 1 : end);
        StringBuilder headers = new StringBuilder(partial ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n")
                .append("Accept-Ranges: bytes\r\n");
        if (length >= 0) {
            headers.append("Content-Length: ").append(Math.max(0, last - offset + 1)).append("\r\n");
            if (partial) {
                headers.append("Content-Range: bytes ").append(offset).append('-').append(last).append('/').append(length).append("\r\n");
            }
        }
        if (info.mime != null) {
            headers.append("Content-Type: ").append(info.mime).append("\r\n");
        }
        out.write(headers.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.US_ASCII));

        byte[] buffer = new byte[8192];
        long position = offset;
        while (position <= last) {
            int read;
            synchronized (lock) {
                while (position >= available && !complete && !failed) {
                    lock.wait();
                }
                if (position >= available) {
                    break;
                }
                data.seek(position);
                read = data.read(buffer, 0, (int) Math.min(buffer.length, Math.min(available - 1, last) + 1 - position));
            }
            out.write(buffer, 0, read);
            position += read;
        }
        out.flush();
    }

    /**
     * Starts the one fetch of the source unless it runs or ran, and waits until the source has
     * answered. Returns null when it could not be opened. A failed fetch is started again.
     */
    private SourceInfo startFetch() throws IOException, InterruptedException {
        synchronized (lock) {
            if (fetcher == null || (failed && !fetcher.isAlive())) {
                file.getParentFile().mkdirs();
                if (data != null) data.close();
                data = new RandomAccessFile(tempFile, "rw");
                data.setLength(0);
                available = 0;
                opened = false;
                failed = false;
                fetcher = new Thread(this::fetch, "proxy-fetch");
                fetcher.start();
            }
            while (!opened && !failed) {
                lock.wait();
            }
            return failed && available == 0 ? null : source.getSourceInfo();
        }
    }

    private void fetch() {
        try {
            source.open(0);
            synchronized (lock) {
                opened = true;
                lock.notifyAll();
            }
            byte[] buffer = new byte[8192];
            int read;
            int lastPercent = -1;
            while ((read = source.read(buffer)) != -1) {
                synchronized (lock) {
                    data.seek(available);
                    data.write(buffer, 0, read);
                    available += read;
                    lock.notifyAll();
                }
                long length = source.length();
                int percent = length > 0 ? (int) (available * 100 / length) : 0;
                if (percent != lastPercent && percent < 100) {
                    lastPercent = percent;
                    onCacheAvailable(tempFile, percent);
                }
            }
            source.close();
            synchronized (lock) {
                tempFile.renameTo(file);
                complete = true;
                lock.notifyAll();
            }
            diskUsage.touch(file);
            LOG.info("cached " + source.getSourceInfo().url + " to " + file + ", " + available + " bytes");
            onCacheAvailable(file, 100);
        } catch (ProxyCacheException | IOException e) {
            LOG.error("fetch " + source.getSourceInfo().url, e);
            synchronized (lock) {
                failed = true;
                lock.notifyAll();
            }
        }
    }

    private void onCacheAvailable(File cacheFile, int percent) {
        for (CacheListener listener : listeners) {
            listener.onCacheAvailable(cacheFile, source.getSourceInfo().url, percent);
        }
    }

    void shutdown() {
        synchronized (lock) {
            failed = !complete;
            lock.notifyAll();
            try {
                if (data != null) data.close();
            } catch (IOException ignored) {
            }
        }
    }
}
