/*
 * Loads and shows KsAdSDK ads for feed, draw, reward and full-screen formats through static entry
 * points that report to a YLAdListener. Each entry point follows the same path: probe that the SDK
 * classes exist, require an AdEntity with a slot id, initialise the SDK once through checkInit,
 * parse posid as the numeric scene id, then start an asynchronous load of one ad. The load
 * callback wires the ad's interaction events to the listener, then either hands back a view or
 * shows the ad at once on an Activity, or reports it empty. The listener may be null, so calls on
 * it are guarded or sit inside branches that already checked it.
 */
package com.draralio.sdk.ksadlib;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.SdkConfig;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.ylad.YLAdListener;
import com.draralio.sdk.ui.configs.AdSdkConfig;

import java.util.ArrayList;
import java.util.List;

public class KSRequest {

    /**
     * This flag is shared by all four entry points, so KsAdSDK.init runs only on the first request
     * that gets past the slot check. It is set after init returns and never reset.
     */
    private static boolean isInit = false;

    /**
     * Uses the same configuration as KSEngine's initializer, so either path leaves the SDK set up
     * the same way apart from the app id.
     */
    private static void initKSSDK(Context appContext, String appid) {

        //SDK的其他参数设置
        KsAdSDK.init(appContext, new SdkConfig.Builder()
                .appId(appid)
                .appName("")
                .showNotification(true)   //是否在通知栏展示下载进度条
                .debug(true)   //是否上报sdk日志
                .build());
    }

    /**
     * The appid of the first call wins: a later call with a different appid skips init entirely.
     */
    private static void checkInit(String appid, Context context) {
        if (!isInit) {
            initKSSDK(context, appid);
            isInit = true;
        }
    }

    /**
     * 请求feed广告
     */
    public static void requestFeed(final YLAdListener listener, final AdEntity ad, String appid, String posid, final Context context) {

        try {
            // Class.forName probes whether the KsAdSDK is on the classpath. A host app without it
            // gets onError with code 6 instead of a NoClassDefFoundError at the first SDK call.
            Class.forName("com.kwad.sdk.api.KsAdSDK");
        } catch (ClassNotFoundException e) {
            if (listener != null) {
                listener.onError(6, ad, "has no ks sdk");
            }
            return;
        }
        // 判断slotId是否有值
        if (ad != null && ad.getAdSlotId() != null) {
            checkInit(appid, context);

            KsLoadManager adRequestManager = KsAdSDK.getLoadManager();

            try {
                // A non-numeric or out-of-range posid throws NumberFormatException, which the
                // catch below reports as a configuration error. For example, "123" gives scene id
                // 123, while "12a" goes straight to the catch.
                long sid = Long.parseLong(posid);
                //开始请求广告数据
                KsScene scene = new KsScene.Builder(sid)
                        .adNum(1)      // 请求广告数量为1
                        .build();
                // The result arrives later through this callback. Every report from the feed path,
                // errors included, uses code 6 and passes the SDK's own error message through.
                adRequestManager.loadFeedAd(scene, new KsLoadManager.FeedAdListener() {
                    @Override
                    public void onError(int i, String s) {
                        if (listener != null) {
                            listener.onError(6, ad, s);
                        }
                    }

                    @Override
                    public void onFeedAdLoad(@Nullable List<KsFeedAd> list) {
                        // Only the first ad is used; a null or empty list is reported through
                        // onAdEmpty.
                        if (listener != null && list != null && !list.isEmpty()) {
                            // Interaction events map one to one: a click goes to onClick, a show
                            // to onShow and a dislike to onClose, each flagged false with the same
                            // ad.
                            list.get(0).setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
                                @Override
                                public void onAdClicked() {
                                    listener.onClick(6, false, ad);
                                }

                                @Override
                                public void onAdShow() {
                                    listener.onShow(6, false, ad);
                                }

                                @Override
                                public void onDislikeClicked() {
                                    listener.onClose(6, false, ad);
                                }
                            });

                            // The same view is stored on the entity and passed to onSuccess, so
                            // the caller can reach it from either place.
                            View view = list.get(0).getFeedView(context);

                            ad.setLoad(view);
                            // A single empty Material is attached so the entity's material list is
                            // non-empty after a successful load.
                            AdEntity.Material material = new AdEntity.Material();
                            List<AdEntity.Material> materials = new ArrayList<>();
                            materials.add(material);
                            ad.setMaterials(materials);

                            // Sound is turned on only after the feed view has been built and
                            // stored.
                            list.get(0).setVideoSoundEnable(true);
                            listener.onSuccess(6, false, view, ad);
                        } else {
                            if (listener != null) {
                                listener.onAdEmpty(6, false, ad);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // This catch covers the posid parse and any exception thrown synchronously while
                // starting the load.
                if (listener != null) {
                    listener.onError(6, ad, "sid 配置错误");
                }
            }

        } else {
            if (listener != null) {
                listener.onAdEmpty(6, false, ad);
            }
        }
    }


    /**
     * 请求draw视频广告
     */
    public static void requestFullVideo(final YLAdListener listener, final AdEntity ad, String appid, String posid, final Context context) {

        try {
            Class.forName("com.kwad.sdk.api.KsAdSDK");
        } catch (ClassNotFoundException e) {
            if (listener != null) {
                listener.onError(6, ad, "has no ks sdk");
            }
            return;
        }
        // 判断slotId是否有值
        if (ad != null && ad.getAdSlotId() != null) {
            checkInit(appid, context);

            KsLoadManager adRequestManager = KsAdSDK.getLoadManager();

            try {
                long sid = Long.parseLong(posid);
                //开始请求广告数据
                KsScene scene = new KsScene.Builder(sid)
                        .adNum(1)      // 请求广告数量为1
                        .build();

                // Unlike the feed path, draw errors, clicks and shows are also reported to the
                // global listener held by AdSdkConfig, when one is set. Those reports carry code
                // 23 with the ad's slot id and request id.
                adRequestManager.loadDrawAd(scene, new KsLoadManager.DrawAdListener() {
                    @Override
                    public void onError(int i, String s) {
                        if (listener != null) {
                            listener.onError(6, ad, s);
                        }

                        if(AdSdkConfig.getInstance().getAdListener() != null){
                            AdSdkConfig.getInstance().getAdListener().onError(ad.getAdSlotId(), ad.getReqId(), 23,  s);
                        }
                    }

                    @Override
                    public void onDrawAdLoad(@Nullable List<KsDrawAd> list) {
                        // Only the first ad is used, as in the feed path, and a null or empty list
                        // is reported through onAdEmpty.
                        if (listener != null && list != null && !list.isEmpty()) {
                            KsDrawAd ksDrawAd = list.get(0);
                            ksDrawAd.setAdInteractionListener(new KsDrawAd.AdInteractionListener() {
                                @Override
                                public void onAdClicked() {
                                    listener.onClick(6, false, ad);

                                    if(AdSdkConfig.getInstance().getAdListener() != null){
                                        AdSdkConfig.getInstance().getAdListener().onAdClick(ad.getAdSlotId(), ad.getReqId(), 23);
                                    }
                                }

                                @Override
                                public void onAdShow() {
                                    listener.onShow(6, false, ad);
                                    if(AdSdkConfig.getInstance().getAdListener() != null){
                                        AdSdkConfig.getInstance().getAdListener().onAdShow(ad.getAdSlotId(), ad.getReqId(), 23);
                                    }
                                }
                            });
                            // The entity and onSuccess each receive the result of a separate
                            // getDrawView call.
                            ad.setLoad(ksDrawAd.getDrawView(context));

                            AdEntity.Material material = new AdEntity.Material();
                            List<AdEntity.Material> materials = new ArrayList<>();
                            materials.add(material);
                            ad.setMaterials(materials);

                            listener.onSuccess(6, false, ksDrawAd.getDrawView(context), ad);
                        } else {
                            if (listener != null) {
                                listener.onAdEmpty(6, false, ad);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                if (listener != null) {
                    listener.onError(6, ad, "sid 配置错误");
                }
            }

        } else {
            if (listener != null) {
                listener.onAdEmpty(6, false, ad);
            }
        }
    }

    /**
     * 快手激励视频
     */
    public static void requestRewardVideo(final YLAdListener listener, final AdEntity ad, String appid, String posid, final Context context) {
        // Reward and full-screen ads are shown straight from the load callback, which needs an
        // Activity. Any other Context, or null, for which instanceof is false, fails here before
        // the SDK probe.
        if(!(context instanceof Activity)){
            if (listener != null) {
                listener.onError(6, ad, "请传入context -> Activity");
            }
            return;
        }
        try {
            Class.forName("com.kwad.sdk.api.KsAdSDK");
        } catch (ClassNotFoundException e) {
            if (listener != null) {
                listener.onError(6, ad, "has no ks sdk");
            }
            return;
        }
        // 判断slotId是否有值
        if (ad != null && ad.getAdSlotId() != null) {
            checkInit(appid, context);

            KsLoadManager adRequestManager = KsAdSDK.getLoadManager();

            try {
                long sid = Long.parseLong(posid);
                //开始请求广告数据
                KsScene scene = new KsScene.Builder(sid)
                        .adNum(1)      // 请求广告数量为1
                        .build();

                adRequestManager.loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
                    @Override
                    public void onError(int i, String s) {
                        if (listener != null) {
                            // The SDK's error code and message are dropped, and the listener gets
                            // only the fixed failure text.
                            listener.onError(6, ad, "请求失败！");
                        }
                    }

                    @Override
                    public void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> list) {
                        // As with feed and draw, an empty result here is reported through
                        // onAdEmpty.
                        if (list != null && list.size() > 0) {
                            // Landscape display is switched off in the play configuration passed
                            // to showRewardVideoAd below.
                            KsVideoPlayConfig config = new KsVideoPlayConfig.Builder().showLandscape(false).build();
                            if (listener != null) {
                                // onShow fires as soon as the ad loads, before showRewardVideoAd
                                // is called, rather than on an SDK show event. This path never
                                // sends onSuccess.
                                listener.onShow(6, false, ad);
                            }
                            list.get(0).setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                                @Override
                                public void onAdClicked() {
                                    if (listener != null) {
                                        listener.onClick(6, false, ad);
                                    }
                                }

                                // Page dismiss, play errors, play end and play start are ignored,
                                // so the caller hears only clicks and reward verification.
                                @Override
                                public void onPageDismiss() {

                                }

                                @Override
                                public void onVideoPlayError(int i, int i1) {

                                }

                                @Override
                                public void onVideoPlayEnd() {

                                }

                                @Override
                                public void onVideoPlayStart() {

                                }

                                @Override
                                public void onRewardVerify() {
                                    if (listener != null) {
                                        // Reward verification is reported as onTimeOver, with 1 as
                                        // its first argument instead of the 6 used elsewhere in
                                        // this class.
                                        listener.onTimeOver(1, false, ad);
                                    }
                                }
                            });
                            // The cast holds because the entry check already required an Activity.
                            list.get(0).showRewardVideoAd((Activity) context, config);
                        } else {
                            if (listener != null) {
                                listener.onAdEmpty(6, false, ad);
                            }
                        }
                    }
                });

            } catch (Exception e) {
                // The stack trace is printed before the listener gets the configuration error.
                e.printStackTrace();
                if (listener != null) {
                    listener.onError(6, ad, "sid 配置错误");
                }
            }

        } else {
            if (listener != null) {
                listener.onAdEmpty(6, false, ad);
            }
        }
    }

    /**
     * 快手全屏视频
     */
    public static void requestFullAd(final YLAdListener listener, final AdEntity ad, String appid, String posid, final Context context) {
        if(!(context instanceof Activity)){
            if (listener != null) {
                listener.onError(6, ad, "请传入context -> Activity");
            }
            return;
        }
        try {
            Class.forName("com.kwad.sdk.api.KsAdSDK");
        } catch (ClassNotFoundException e) {
            if (listener != null) {
                listener.onError(6, ad, "has no ks sdk");
            }
            return;
        }
        // 判断slotId是否有值
        if (ad != null && ad.getAdSlotId() != null) {
            checkInit(appid, context);

            KsLoadManager adRequestManager = KsAdSDK.getLoadManager();

            try {
                long sid = Long.parseLong(posid);
                //开始请求广告数据
                KsScene scene = new KsScene.Builder(sid)
                        .adNum(1)      // 请求广告数量为1
                        .build();

                adRequestManager.loadFullScreenVideoAd(scene, new KsLoadManager.FullScreenVideoAdListener() {
                    @Override
                    public void onError(int i, String s) {
                        if (listener != null) {
                            // As in the reward path, the SDK's error details are replaced by fixed
                            // text.
                            listener.onError(6, ad, "请求失败！");
                        }
                    }

                    @Override
                    public void onFullScreenVideoAdLoad(@Nullable List<KsFullScreenVideoAd> list) {
                        // onSuccess with a null view is sent only when the list holds an ad; an
                        // empty result gets onAdEmpty alone.
                        if (listener != null && list != null && list.size() > 0) {
                            listener.onSuccess(6, false, null, ad);
                        }

                        // The list is checked again here so the ad is still shown when the
                        // listener is null and the onSuccess branch above was skipped.
                        if (list != null && list.size() > 0) {
                            KsVideoPlayConfig config = new KsVideoPlayConfig.Builder().showLandscape(false).build();
                            // Only clicks reach the listener; dismiss, play events and skip are
                            // ignored.
                            list.get(0).setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                                @Override
                                public void onAdClicked() {
                                    if (listener != null) {
                                        listener.onClick(6, false, ad);
                                    }
                                }

                                @Override
                                public void onPageDismiss() {

                                }

                                @Override
                                public void onVideoPlayError(int i, int i1) {

                                }

                                @Override
                                public void onVideoPlayEnd() {

                                }

                                @Override
                                public void onVideoPlayStart() {

                                }

                                @Override
                                public void onSkippedVideo() {

                                }
                            });
                            if (listener != null) {
                                // The listener therefore sees onSuccess, then onShow, and only
                                // then does showFullScreenVideoAd start the display.
                                listener.onShow(6, false, ad);
                            }
                            list.get(0).showFullScreenVideoAd((Activity) context, config);
                        }else{
                            if(listener != null){
                                listener.onAdEmpty(6, false, ad);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onError(6, ad, "sid 配置错误");
                }
            }
        } else {
            if (listener != null) {
                listener.onAdEmpty(6, false, ad);
            }
        }
    }
}
