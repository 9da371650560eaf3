/*
 * Fetches video play URLs from the player API, rewrites them to pass through a local caching proxy
 * (HttpProxyCacheServer), and caches them per video id in PlayUrlCache. requestUrl answers a
 * Result from that cache when it can, and always sends a request to refresh it. preLoad fetches an
 * encrypted pre-play list, stores it in the same cache and warms the proxy by reading the start of
 * the first bitrate on a background thread. getBitRates is the step both paths share to turn each
 * Play's remote URI into a proxy URI. Failed or non-200 responses are reported to YLReport as
 * API_STATE events.
 */
package com.draralio.sdk.player.core;

import android.app.Application;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.draralio.sdk.common.BaseApp;
import com.draralio.sdk.common.util.AESUtil;
import com.draralio.sdk.common.util.FFCheck;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.Play;
import com.draralio.sdk.entity.PlayUrlList;
import com.draralio.sdk.entity.PrePlayEntity;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.NSubscriber2;
import com.draralio.sdk.net.OkHttpDns;
import com.draralio.sdk.net.Path;
import com.draralio.sdk.net.request.PlayerRequest;
import com.draralio.sdk.player.proxy.HttpProxyCacheServer;
import com.draralio.sdk.player.utils.PlayUrlCache;
import com.draralio.sdk.report.ApiBody;
import com.draralio.sdk.report.YLReport;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class HttpProxy {

    private static String TAG = HttpProxy.class.getSimpleName();

    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile HttpProxy instance;
    /**
     * Null until init runs, and briefly null while get() restarts the server.
     */
    private HttpProxyCacheServer proxy;
    /**
     * Set only when init creates a proxy; get() uses it to recreate the server.
     */
    private Application mApplication;
    private final String localHost = "127.0.0.1";
    private final String localFile = "file:";
    /**
     * Two-thread pool; in this class only preload submits work to it.
     */
    private ScheduledExecutorService executorService;

    /**
     * Counts proxy restarts made by get(). It is never reset, so the singleton restarts the proxy
     * at most maxRetryCount times in its life.
     */
    private int count = 0;
    private int maxRetryCount = 3;

    private HttpProxy() {
        executorService = Executors.newScheduledThreadPool(2);
        // The cast requires BaseApp.get() to return an Application.
        init((Application) BaseApp.get());
    }

    public static HttpProxy getInstance() {
        if (instance == null) {
            synchronized (HttpProxy.class) {
                if (instance == null) {
                    instance = new HttpProxy();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing once a proxy exists, so a later call with another Application changes nothing;
     * get() sets proxy to null first to force a new server.
     */
    public void init(Application context) {
        if (proxy == null) {
            mApplication = context;
            proxy = new HttpProxyCacheServer(context);
        }
    }

    //使用VideoId
    public void requestUrl(String videoId, final Result result) {
        // The timestamp and the signature built from it are sent together with the request.
        long t = System.currentTimeMillis();
        final String r = FFCheck.createSignature(t);
        boolean finalCalled = false;
        // A cache hit (a list with a play URL) answers at once, but the request below still runs to
        // refresh the cache. finalCalled stops result from being called a second time.
        PlayUrlList playData = PlayUrlCache.getInstance().get(videoId);
        if (playData != null && !playData.getBitrates().isEmpty()) {
            FSLogcat.e(TAG, "hit cache id " + videoId + " play " + playData.getBitrates().get(0).getUri());
            result.call(playData);
            finalCalled = true;
        }
        final boolean finalCalled1 = finalCalled;
        PlayerRequest.instance().getPlayUrl(t, r, videoId, new NSubscriber<PlayUrlList>() {
            @Override
            public void onError(Throwable e) {
                // On a transport failure the caller gets null, unless the cache already answered.
                if (!finalCalled1) result.call(null);
            }

            @Override
            public void error(int errorCode, String errorMsg) {
                super.error(errorCode, errorMsg);
                ApiBody body = new ApiBody();
                body.setApi(Path.VIDEO_PLAY.getPath());
                body.setHttpcode(errorCode + "");
                body.setStatus("fail");
                if (!TextUtils.isEmpty(errorMsg)) {
                    // The first comma-separated piece becomes the response code: for example
                    // "E1,timeout" gives respcode "E1".
                    String[] s = errorMsg.split(",");
                    if (s.length > 0) {
                        body.setRespcode(s[0]);
                    }

                }
                body.setTimestamp(System.currentTimeMillis() + "");
                YLReport.instance().report(YLReport.EVENT.API_STATE, body);
            }

            @Override
            public void onNext(PlayUrlList playEntity) {
                super.onNext(playEntity);
                // Any list with a non-null bitrate list, even an empty one, is rewritten to proxy
                // URLs and replaces the cached entry before the caller is told.
                if (playEntity != null && playEntity.getBitrates() != null) {
                    playEntity.setBitrates(getBitRates(playEntity));
                    PlayUrlCache.getInstance().put(videoId, playEntity);
                    // On a cache hit the caller was already answered, so the fresh list only
                    // updates the cache; this return also skips the non-200 report below.
                    if (finalCalled1) return;
                    result.call(playEntity);
                } else if (!finalCalled1) {
                    result.call(null);
                }
                // A response can arrive without an error yet carry a code other than "200"; that
                // case is reported with the server's log id.
                if (playEntity != null && !"200".equals(playEntity.getCode())) {
                    ApiBody body = new ApiBody();
                    body.setApi(Path.VIDEO_PLAY.getPath());
                    body.setStatus("fail");
                    body.setTimestamp(System.currentTimeMillis() + "");
                    body.setLogid(playEntity.getLogid());
                    body.setRespcode(playEntity.getCode());

                    YLReport.instance().report(YLReport.EVENT.API_STATE, body);
                }
            }
        });
    }

    /**
     * Rewrites each Play in place: the remote URI is kept in realUri, the CDN IP and log id are
     * attached, and uri becomes a proxy URL. When OkHttpDns yields a DNS-based URL and the proxy
     * is alive, the proxy gets that URL plus the original host; otherwise it proxies the original
     * URI with a null host. If proxy is null the list comes back untouched, and a null list
     * becomes an empty list.
     */
    private List<Play> getBitRates(PlayUrlList playEntity) {
        List<Play> bitRates = playEntity.getBitrates();
        if (proxy != null) {
            List<Play> playList = new ArrayList<>();
            if (bitRates != null) {
                for (Play play : bitRates) {
                    String dnsUrl = OkHttpDns.getInstance(BaseApp.get()).getIPByHost(play.getUri());
                    String host = OkHttpDns.getInstance(BaseApp.get()).getHost(play.getUri());
                    play.setCdnIp(OkHttpDns.getInstance(BaseApp.get()).getIpbyHost(host));
                    // This must run before setUri below overwrites the remote URI.
                    play.setRealUri(play.getUri());
                    play.setLogid(playEntity.getLogid());

                    if (!TextUtils.isEmpty(dnsUrl) && proxy.isAlive()) {
                        play.setUri(proxy.getProxyUrl(dnsUrl, host));
                    } else {
                        play.setUri(proxy.getProxyUrl(play.getUri(), null));
                    }
                    playList.add(play);
                }
            }
            bitRates = playList;
        }
        return bitRates;
    }

    public String get(String url) {
        if (proxy != null) {
            String proxyUrl = proxy.getProxyUrl(url);
            if (!TextUtils.isEmpty(proxyUrl) && !proxyUrl.contains(localHost)
                    && !proxyUrl.contains(localFile) && count < maxRetryCount) {
                if (proxy != null) {
                    proxy.shutdown();
                    proxy = null;
                }
                this.init(mApplication);
                count++;
            }
            if (!TextUtils.isEmpty(proxyUrl)) {
                url = proxyUrl;
            }
        }
        return url;
    }

    public void preLoad(final MediaInfo info) {

        // A cached list with at least one bitrate means nothing is fetched or warmed; only a log
        // line is written.
        PlayUrlList  playEntity= PlayUrlCache.getInstance().get(info.getVideo_id());
        if(playEntity!=null&&playEntity.getBitrates()!=null&&playEntity.getBitrates().size()>0) {
            Play play = playEntity.getBitrates().get(0);
            final String url = play.getUri();
            FSLogcat.e(TAG, "preLoad hit cache id " + info.getVideo_id() + " " + url);
        }else {
            long t = System.currentTimeMillis();
            String r = FFCheck.createSignature(t);

            PlayerRequest.instance().getPreUrl(t, r, info.getVideo_id(), new NSubscriber2<PrePlayEntity>() {
                @Override
                public void onError(Throwable e) {
                    FSLogcat.e("httpproxy", "preload error");
                }

                @Override
                public void error(int errorCode, String errorMsg) {
                    super.error(errorCode, errorMsg);
                    ApiBody body = new ApiBody();
                    body.setApi(Path.PRE_PLAY.getPath());
                    body.setHttpcode(errorCode + "");
                    body.setStatus("fail");

                    if (!TextUtils.isEmpty(errorMsg)) {
                        String[] s = errorMsg.split(",");
                        if (s.length > 0) {
                            body.setRespcode(s[0]);
                        }

                    }
                    body.setTimestamp(System.currentTimeMillis() + "");
                    YLReport.instance().report(YLReport.EVENT.API_STATE, body);
                }

                @Override
                public void onNext(PrePlayEntity playEntity) {
                    super.onNext(playEntity);
                    // data holds an encrypted PlayUrlList in JSON; it is decrypted with AESUtil
                    // and parsed with Gson before use.
                    String result = playEntity.getData();
                    if (!TextUtils.isEmpty(result)) {
                        AESUtil aesUtil = new AESUtil("AES_KEY_16_BYTES");
                        byte[] value = aesUtil.decrypt(result.getBytes());
                        String vvvv = new String(value);
                        PlayUrlList playUrlList = new Gson().fromJson(vvvv, PlayUrlList.class);
                        // Only a list with at least one bitrate is rewritten, given the watermark
                        // "1" where none is set, warmed through its first bitrate and cached; the
                        // cache write comes after preload has queued the background read.
                        if (playUrlList != null && playUrlList.getBitrates() != null && playUrlList.getBitrates().size() > 0) {
                            playUrlList.setBitrates(getBitRates(playUrlList));
                            List<Play> list = playUrlList.getBitrates();
                            for(Play d:list){
                                if(d.getWatermark()==null){
                                    d.setWatermark("1");
                                }
                            }
                            final String url = playUrlList.getBitrates().get(0).getUri();
                            FSLogcat.e(TAG, "preload id " + info.getVideo_id() + " " + url);
                            preload(url);
                            PlayUrlCache.getInstance().put(info.getVideo_id(), playUrlList);
                        }
                        // The non-200 report runs only when data was non-empty.
                        if (!"200".equals(playEntity.getRetcode())) {
                            ApiBody body = new ApiBody();
                            body.setApi(Path.PRE_PLAY.getPath());
                            body.setStatus("fail");
                            body.setTimestamp(System.currentTimeMillis() + "");
                            if (playEntity != null) {
                                body.setLogid(playEntity.getLogid());
                                body.setRespcode(playEntity.getRetcode());
                            }

                            YLReport.instance().report(YLReport.EVENT.API_STATE, body);
                        }
                    }
                }
            });

        }
    }

    private void preload(final String url) {

        String proxyUrl = get(url);
        if(!TextUtils.isEmpty(proxyUrl)) {
            if (proxyUrl.contains(localHost) && !proxyUrl.contains(localFile)) {

                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        InputStream inputStream = null;
                        try {

                            FSLogcat.e(TAG, "preload now " + proxyUrl);

                            URL url = new URL(proxyUrl);
                            // 打开链接
                            HttpURLConnection con = (HttpURLConnection) url.openConnection();
                            // 只请求开头部分数据
                            con.setRequestProperty("range", "bytes=0-2048000");
                            //开始连接
                            con.connect();
                            inputStream = con.getInputStream();
                            // The bytes are read into a 1 KB buffer and thrown away; reading the
                            // stream to its end is what makes the proxy download that range.
                            byte[] b = new byte[1024];
                            while (inputStream.read(b) != -1) {
                            }


                        } catch (Exception e) {
                            // Failures are only printed; preloading is best effort and is not
                            // retried.
                            e.printStackTrace();

                        } finally {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                });
            }
        }
    }
}
