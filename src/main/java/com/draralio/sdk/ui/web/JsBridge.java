/*
 * Exposes native services to JavaScript in a WebView through @JavascriptInterface methods. Most
 * calls take a data string and the name of a page function, and answer through callJS with a
 * status of "1" or "0" plus extra string arguments. Bridge calls arrive on a thread other than the
 * UI thread. Work that touches views, the WebView or activities is therefore posted to the WebView
 * or the main executor, and slow lookups go to the background executor. The three ad engines and
 * the loading dialog are created on first use, kept in fields and reused on later calls.
 */
package com.draralio.sdk.ui.web;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.draralio.sdk.common.entity.LocationInfo;
import com.draralio.sdk.common.ui.dialog.LoadingDialog;
import com.draralio.sdk.common.util.ExecutorUtil;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.FSString;
import com.draralio.sdk.common.util.FSUdid;
import com.draralio.sdk.common.util.LocationUtil;
import com.draralio.sdk.net.NSubscriber2;
import com.draralio.sdk.player.UserCallback;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.ui.ad.Adjump;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.mt.ExtraData;
import com.draralio.sdk.ui.ad.ylad.AdEngineFactory;
import com.draralio.sdk.ui.ad.ylad.YLAdSimpleListener;
import com.draralio.sdk.ui.ad.ylad.engine.IYLAdEngine;
import com.draralio.sdk.ui.configs.FeedConfig;
import com.draralio.sdk.ui.video.VideoActivity;
import com.draralio.sdk.uibase.ui.widget.VideoEnabledWebView;
import com.draralio.sdk.user.YLUser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {
    private static final String TAG = "JsBridge";

    private final VideoEnabledWebView mWebView;
    /**
     * Source of the host activity, used by videojump and closePage. This class calls no other
     * method of the owner.
     */
    private JsBridgeOwner mOwner;
    //激励视频
    private IYLAdEngine<View> engine;
    //插屏广告
    private IYLAdEngine<View> interstitialEngine;
    //全屏广告
    private IYLAdEngine<View> fullEngine;
    //loading
    private Dialog dialog;


    public interface JsBridgeOwner {

        Activity getHostActivity();

        Fragment getFragment();

        WebView getWebView();
    }

    public JsBridge(JsBridgeOwner owner, VideoEnabledWebView webView) {
        this.mOwner = owner;
        this.mWebView = webView;
    }

    public static String appendParameter(String url) {
        return url;
    }

    /**
     * Gson writes these field names as the keys of getUserParams' JSON.
     */
    class Params {
        String udid;
        String mhash;
        String yltoken;
    }

    //调用java层执行js方法
    public void callJS(final String funName, final String... args) {
        // Posting runs the script on the WebView's thread, as the WebView requires. The string is
        // built inside the posted task. Example: callJS("cb", "1", "it's") evaluates
        // javascript:cb('1','it\'s').
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder("javascript:");
                builder.append(funName).append("(");
                // With no arguments, or a null array, the call becomes cb() with empty
                // parentheses.
                if (args != null && args.length > 0) {
                    for (int i = 0; i < args.length; i++) {
                        if (i != 0)
                            builder.append(",");
                        // escape so the value stays inside the single-quoted JS string literal
                        String arg = String.valueOf(args[i]).replace("\\", "\\\\").replace("'", "\\'")
                                .replace("\n", "\\n").replace("\r", "\\r");
                        builder.append("'").append(arg).append("'");
                    }
                }
                builder.append(")");
                FSLogcat.e("JsBridge_callBack", builder.toString());

                if (mWebView != null) {
                    // From API 19 the script runs through evaluateJavascript, and its return value
                    // is dropped. Older versions load it as a javascript: URL.
                    if (Build.VERSION.SDK_INT >= 19) {
                        mWebView.evaluateJavascript(builder.toString(), new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {

                            }
                        });
                    } else {
                        mWebView.loadUrl(builder.toString());
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void getDeviceInfo(final String data, final String callBack) {
        FSLogcat.e(TAG, data + " " + callBack);
        // The snapshot is built on the bridge thread and sent as the third argument, after "1" and
        // "success".
        callJS(callBack, "1", "success", new Gson().toJson(DeviceInfo.getInstance()));
    }

    @JavascriptInterface
    public void getDeviceRealTimeInfo(final String data, final String callBack) {
        FSLogcat.e(TAG, data + " " + callBack);

        // The location lookup runs on the background executor, and only the location part of the
        // result is sent back as JSON.
        ExecutorUtil.instance.execute(new Runnable() {
            @Override
            public void run() {
                LocationInfo locationInfo = LocationUtil.getLocationInfo(mWebView.getContext());
                callJS(callBack, "1", "success", new Gson().toJson(locationInfo.getLocation()));
            }
        });

    }

    @JavascriptInterface
    public void onDownloadAdTrigger(final String data, final String callBack) {
        FSLogcat.e(TAG, data + " " + callBack);

        // Parsing, building the ad and reading the WebView's URL all happen on the main thread.
        ExecutorUtil.instance.executeInMain(new Runnable() {
            @Override
            public void run() {

                // An empty string parses to null, which leads to the "data is error" branch, as
                // does a blank url.
                H5Down down = new Gson().fromJson(data, H5Down.class);

                if (down != null && !TextUtils.isEmpty(down.getUrl())) {

                    // Wraps the page's download in an AdEntity with one material. The material
                    // carries the URL, titles, icon and a header map, so the download is requested
                    // with the page's own headers.
                    final AdEntity ad = new AdEntity();
                    ExtraData extra = new ExtraData();
                    extra.setClktype(down.getClktype());
                    extra.setDown(down.getDown());
                    ad.setExtraData(extra);
                    AdEntity.Material material = new AdEntity.Material();
                    HashMap<String, String> header = material.getHeader();
                    header.put("X-Requested-With", mWebView.getContext().getPackageName());
                    header.put("Accept", "*/*");
                    // Referer is the page's current URL. Origin is added only when a host can be
                    // taken from it, and neither is set when the page URL is empty.
                    String referer = mWebView.getUrl();
                    if (!TextUtils.isEmpty(referer)) {
                        String host = FSString.getHost(referer);
                        if (!TextUtils.isEmpty(host)) {
                            header.put("Origin", host);
                        }
                        header.put("Referer", referer);
                    }
                    header.put("Accept-Encoding", "gzip,deflate");
                    header.put("Accept-Language", "zh-CN,zh;q=0.9,en-US;q=0.8,en;q=0.7");

                    material.getDownload().setHeader(header);

                    material.setDownloadUrl(down.getUrl());
                    material.setTitle(down.getTitle());
                    material.setSubTitle(down.getSubTitle());
                    material.setIcon(down.getIcon());

                    ArrayList<AdEntity.Material> s = new ArrayList<>();
                    s.add(material);
                    ad.setMaterials(s);
                    // The download starts as a separate main-thread task, so success is reported
                    // to the page once it is queued, not after it begins.
                    ExecutorUtil.instance.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            Adjump.download(mWebView.getContext(), ad);
                        }
                    });

                    callJS(callBack, "1", "success");
                } else {
                    callJS(callBack, "0", "data is error");
                }


            }
        });


    }

    @JavascriptInterface
    public void onRewardVideoAdTrigger(final String data, final String callBack) {
        if (mWebView != null) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {

                    // The engine is made once and reset on later calls. The listener is replaced
                    // each time, so results go to the newest callBack.
                    if (engine == null) {
                        engine = AdEngineFactory.getInstance().createNormalEngine(AdConstants.AdName.REWARD_VIDEO);
                    } else engine.reset();
                    engine.setAdListener(new YLAdSimpleListener() {
                        @Override
                        public void onError(int source, AdEntity ad, String msg) {
                            super.onError(source, ad, msg);
                            FSLogcat.e(TAG, "激励视频，请求失败");
                            callJS(callBack, "0");
                            dialog.dismiss();
                        }

                        @Override
                        public void onTimeOver(int source, boolean completed, AdEntity ad) {
                            super.onTimeOver(source, completed, ad);
                            FSLogcat.e(TAG, "播放完成");
                            callJS(callBack, "1");
                            dialog.dismiss();
                        }
                    });
                    if (dialog == null)
                        dialog = new LoadingDialog(mWebView.getContext());
                    dialog.show();
                    // The request starts only after the dialog is showing.
                    engine.request(mWebView);
                }
            });
        }

    }

    @JavascriptInterface
    public void onFullScreenADTrigger(final String data, final String callBack) {
        if (mWebView != null) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {

                    // Same reuse-and-reset pattern as the reward engine. This flow never calls
                    // callBack: both outcomes only close the dialog.
                    if (fullEngine == null) {
                        fullEngine = AdEngineFactory.getInstance().createNormalEngine(AdConstants.AdName.FULL_SCREEN);
                    } else fullEngine.reset();
                    fullEngine.setAdListener(new YLAdSimpleListener() {
                        @Override
                        public void onError(int source, AdEntity ad, String msg) {
                            super.onError(source, ad, msg);
                            dialog.dismiss();
                        }

                        @Override
                        public void onSuccess(int source, boolean isCache, View view, AdEntity ad) {
                            super.onSuccess(source, isCache, view, ad);
                            dialog.dismiss();
                        }
                    });
                    if (dialog == null)
                        dialog = new LoadingDialog(mWebView.getContext());
                    dialog.show();
                    fullEngine.request(mWebView);
                }
            });
        }

    }

    @JavascriptInterface
    public void onInterstitialADTrigger(final String data, final String callBack) {
        if (mWebView != null) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {

                    if (interstitialEngine == null) {
                        // Built with createEngine rather than createNormalEngine. It gets no
                        // listener, no dialog and no page callback, and the request is all this
                        // method does.
                        interstitialEngine = AdEngineFactory.getInstance().createEngine(AdConstants.AdName.H5_INTERSTITIAL);
                    } else {
                        interstitialEngine.reset();
                    }
                    interstitialEngine.request(mWebView);
                }
            });
        }

    }


    @JavascriptInterface
    public void onSendH5Request(final String data, final String callBack) {
        FSLogcat.e(TAG, data + " " + callBack);
        try {
            // data must be JSON holding a "url" string. A missing key or bad JSON throws
            // JSONException and answers "0", "data format error".
            JSONObject object = new JSONObject(data);
            final String url = object.getString("url");
            if (!TextUtils.isEmpty(url)) {
                // The app fetches only from the page's own host; the page's URL is read on the
                // WebView's thread.
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!FSString.getHost(url).equals(FSString.getHost(mWebView.getUrl()))) {
                            callJS(callBack, "0", "url is not on the page's host");
                            return;
                        }
                        CommonRequest.instance().sendRequest(url, new NSubscriber2<String>() {
                            @Override
                            public void onError(Throwable t) {
                                callJS(callBack, "0", t.getMessage());
                            }

                            @Override
                            public void onNext(String s) {
                                // The response body goes back to the page unchanged, as the second
                                // argument after "1".
                                callJS(callBack, "1", s);
                            }
                        });
                    }
                });

            } else {
                callJS(callBack, "0", "url is empty");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callJS(callBack, "0", "data format error");
        }


    }

    @JavascriptInterface
    public void onRecommendVideoInfo(final String data, final String callBack) {
        FSLogcat.e(TAG, data + "  " + callBack);
        // Opens the native video screen only when video_id is non-empty. callBack is never
        // answered.
        ExecutorUtil.instance.executeInMain(new Runnable() {
            @Override
            public void run() {
                WebVideoEntity video = new Gson().fromJson(data, WebVideoEntity.class);
                if (video != null && !TextUtils.isEmpty(video.video_id)) {
                    VideoActivity.start(mWebView.getContext(), video.video_id);
                }
            }
        });

    }

    @JavascriptInterface
    public boolean videojump(final String src) {
        // Returns true once the task is queued, before src is parsed. Bad JSON or a missing "src"
        // key is only logged.
        if (!TextUtils.isEmpty(src)) {
            ExecutorUtil.instance.executeInMain(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject object = new JSONObject(src);
                        String link = (String) object.get("src");
                        // Adds the udid as a query parameter: ".../v" becomes ".../v?udid=U" and
                        // ".../v?a=1" becomes ".../v?a=1&udid=U".
                        link = link + (link.contains("?") ? "&" : "?") + "udid=" + FSUdid.getInstance().get();
                        WebActivity.start(mOwner.getHostActivity(), link, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return true;
        }
        return false;
    }

    @JavascriptInterface
    public String getUDID(String p) {
        // The argument is ignored.
        return FSUdid.getInstance().get();
    }

    @JavascriptInterface
    public void onVideoStart(String msg) {
        FSLogcat.e(TAG, msg);
        // Every player event runs on the bridge thread and maps to a code for the host callback:
        // prepare 1, start 2, pause 3, finish 6, error 8. hashCode() tells apart events from
        // different bridge instances.
        WebVideoEntity entity = new Gson().fromJson(msg, WebVideoEntity.class);
        if (entity != null) {
            PlayData playData = new PlayData(entity.video_id);
            playData.setTitle(entity.title);
            UserCallback callback = FeedConfig.getInstance().getCallback();
            if (callback != null) {
                callback.event(2, playData, hashCode());
            }
        }
    }

    @JavascriptInterface
    public void onVideoPause(String msg) {
        FSLogcat.e(TAG, msg);
        // Same flow as onVideoStart with code 3. Nothing is sent when no callback is set in
        // FeedConfig.
        WebVideoEntity entity = new Gson().fromJson(msg, WebVideoEntity.class);
        if (entity != null) {
            PlayData playData = new PlayData(entity.video_id);
            playData.setTitle(entity.title);
            UserCallback callback = FeedConfig.getInstance().getCallback();
            if (callback != null) {
                callback.event(3, playData, hashCode());
            }
        }
    }

    @JavascriptInterface
    public void onVideoFinish(String msg) {
        FSLogcat.e(TAG, msg);
        // Same flow with code 6.
        WebVideoEntity entity = new Gson().fromJson(msg, WebVideoEntity.class);
        if (entity != null) {
            PlayData playData = new PlayData(entity.video_id);
            playData.setTitle(entity.title);
            UserCallback callback = FeedConfig.getInstance().getCallback();
            if (callback != null) {
                callback.event(6, playData, hashCode());
            }
        }
    }

    @JavascriptInterface
    public void onVideoPrepare(String msg) {
        FSLogcat.e(TAG, msg);
        // Same flow with code 1.
        WebVideoEntity entity = new Gson().fromJson(msg, WebVideoEntity.class);
        if (entity != null) {
            PlayData playData = new PlayData(entity.video_id);
            playData.setTitle(entity.title);
            UserCallback callback = FeedConfig.getInstance().getCallback();
            if (callback != null) {
                callback.event(1, playData, hashCode());
            }
        }
    }

    @JavascriptInterface
    public void onVideoError(String msg) {
        FSLogcat.e(TAG, msg);
        // Same flow with code 8.
        WebVideoEntity entity = new Gson().fromJson(msg, WebVideoEntity.class);
        if (entity != null) {
            PlayData playData = new PlayData(entity.video_id);
            playData.setTitle(entity.title);
            UserCallback callback = FeedConfig.getInstance().getCallback();
            if (callback != null) {
                callback.event(8, playData, hashCode());
            }
        }
    }

    //按类型打开网页或视频
    @JavascriptInterface
    public void invoke(String json) {
        // "web" opens the id as a URL in WebActivity, and "video" opens it as a video id. A null
        // entity or any other type is only logged.
        JsEntity entity = new Gson().fromJson(json, JsEntity.class);
        if (entity != null && "web".equals(entity.getType())) {
            WebActivity.start(mWebView.getContext(), entity.getId(), "");
        } else if (entity != null && "video".equals(entity.getType())) {
            VideoActivity.start(mWebView.getContext(), entity.getId());
        } else {
            FSLogcat.e(TAG, "js call invoke error,type is null or illegal");
        }
    }

    @JavascriptInterface
    public void clearCache(String p) {
        if (mWebView != null) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    // The clients are detached and JavaScript is turned off before the cache,
                    // including disk files, is cleared. After this the page can no longer reach
                    // the bridge.
                    mWebView.setWebChromeClient(null);
                    mWebView.setWebViewClient(null);
                    mWebView.getSettings().setJavaScriptEnabled(false);
                    mWebView.clearCache(true);
                }
            });
        }
    }

    @JavascriptInterface
    public void closePage(String p) {
        // Finishes the host activity when the owner and its activity are both present.
        if (mOwner != null && mOwner.getHostActivity() != null) {
            mOwner.getHostActivity().finish();
        }
    }


    @JavascriptInterface
    public void upSlide(String s) {
        // The slide and like calls only log.
        FSLogcat.e(TAG, "upSlide");
    }

    @JavascriptInterface
    public void downSlide(String s) {
        FSLogcat.e(TAG, "downSlide");
    }

    @JavascriptInterface
    public void clickLike() {
        FSLogcat.e(TAG, "clickLike");
    }

    @JavascriptInterface
    public void cancleClickLike() {
        FSLogcat.e(TAG, "cancleClickLike");
    }


    @JavascriptInterface
    public String getUser() {
        return YLUser.getInstance().getUserJson();
    }

    //获取token
    @JavascriptInterface
    public String getYltoken() {
        // Returns an empty string, not null, when no user is logged in.
        return YLUser.getInstance().isLogin() ? YLUser.getInstance().getUser().getYltoken() : "";
    }

    //获取手机号哈希
    @JavascriptInterface
    public String getPhoneHash() {
        return YLUser.getInstance().isLogin() ? YLUser.getInstance().getUser().getMhash() : "";
    }

    @JavascriptInterface
    public String getUserParams() {
        // Example when logged out: {"udid":"U","mhash":"","yltoken":""}. Gson drops null fields,
        // so a logged-in user with a null hash yields JSON without "mhash".
        Params p = new Params();
        p.mhash = getPhoneHash();
        p.yltoken = getYltoken();
        p.udid = getUDID("");
        return new Gson().toJson(p);
    }

    @JavascriptInterface
    private void onRecommendVideoInfo(String json) {

    }

    private String getVideoId(String msg) {
        String vid = null;
        if (!TextUtils.isEmpty(msg)) {
            try {
                JSONObject object = new JSONObject(msg);
                vid = (String) object.get("videoid");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return vid;
    }

}
