package com.draralio.sdk.player.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class HttpProxyCacheServerTest {

    private final byte[] media = new byte[300_000];
    private final List<String> hosts = new CopyOnWriteArrayList<>();
    private HttpServer cdn;
    private HttpProxyCacheServer proxy;
    private String source;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < media.length; i++) media[i] = (byte) (i * 31);
        cdn = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cdn.createContext("/v.mp4", exchange -> {
            hosts.add(exchange.getRequestHeaders().getFirst("Host"));
            exchange.getResponseHeaders().add("Content-Type", "video/mp4");
            exchange.sendResponseHeaders(200, media.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(media);
            }
        });
        cdn.start();
        source = "http://127.0.0.1:" + cdn.getAddress().getPort() + "/v.mp4";
        proxy = new HttpProxyCacheServer(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        proxy.shutdown();
        cdn.stop(0);
    }

    @Test
    public void rangeIsServedWhileTheSourceIsCachedUnderTheRealHost() throws Exception {
        List<Integer> percents = new CopyOnWriteArrayList<>();
        proxy.registerCacheListener((file, url, percent) -> percents.add(percent));
        String proxyUrl = proxy.getProxyUrl(source, "cdn.example");
        assertTrue(proxyUrl, proxyUrl.startsWith("http://127.0.0.1:"));

        HttpURLConnection con = (HttpURLConnection) new URL(proxyUrl).openConnection();
        con.setRequestProperty("Range", "bytes=1000-1999");
        assertEquals(206, con.getResponseCode());
        assertEquals("bytes 1000-1999/300000", con.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(media, 1000, 2000), read(con));

        awaitCached();
        assertArrayEquals(media, Files.readAllBytes(proxy.getCacheFile(source).toPath()));
        // the cache file is in place just before the listener hears 100
        for (int i = 0; i < 100 && !percents.contains(100); i++) Thread.sleep(20);
        assertEquals(100, (int) percents.get(percents.size() - 1));
        assertEquals(Arrays.asList("cdn.example"), hosts);
    }

    @Test
    public void cachedSourceIsNotFetchedAgain() throws Exception {
        String proxyUrl = proxy.getProxyUrl(source);
        assertArrayEquals(media, read((HttpURLConnection) new URL(proxyUrl).openConnection()));
        awaitCached();

        HttpURLConnection again = (HttpURLConnection) new URL(proxyUrl).openConnection();
        assertEquals(200, again.getResponseCode());
        assertArrayEquals(media, read(again));
        assertTrue(proxy.getProxyUrl(source).startsWith("file:"));
        assertEquals(1, hosts.size());
    }

    private void awaitCached() throws InterruptedException {
        for (int i = 0; i < 100 && !proxy.getCacheFile(source).exists(); i++) Thread.sleep(50);
    }

    private static byte[] read(HttpURLConnection con) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = con.getInputStream()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) != -1; ) out.write(b, 0, n);
        }
        return out.toByteArray();
    }
}
