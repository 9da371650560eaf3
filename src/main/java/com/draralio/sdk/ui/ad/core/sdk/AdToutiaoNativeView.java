/*
 * Requests one express ad from the openadsdk library for the slot held in mAdEntity, renders it,
 * and later attaches it to a host layout with reporting listeners. request() returns early if the
 * library is not on the classpath. Otherwise it builds an AdSlot from width and height and chooses
 * a draw-feed, feed or banner loader by portrait. Each loader picks one ad from the result, stores
 * it in mAdEntity through updateEntity and renders it, then tells mAdListener about success or no
 * ad. registerInteraction() takes that stored ad back out of an entity, can move its view into a
 * container, and sets listeners that report clicks, shows and video events. setPortrait only
 * affects requests made after it, because request() reads the size fields when it builds the slot.
 */
package com.draralio.sdk.ui.ad.core.sdk;

import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.report.AdReportBody;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.ad.core.AbsAd;
import com.draralio.sdk.ui.ad.core.AbsAdView;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.configs.AdSdkConfig;
import com.draralio.sdk.ui.configs.AdVideoCallback;
import com.draralio.sdk.ui.configs.LittleVideoConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 *
 * 请求头条信息流广告
 */
public class AdToutiaoNativeView extends AbsAdView {
    /**
     * These defaults pair with portrait 0, so a request made without setPortrait asks for a
     * draw-feed ad sized 640x360, not the 360x600 that setPortrait(0) would give.
     */
    int width = 640;
    int height = 360;
    /**
     * Chooses the loader in request(): 0 is draw-feed, 1 is feed and 2 is banner. Any other value
     * still builds the slot but loads nothing, so no listener is called.
     */
    private int portrait = 0;//视频广告位

    public AdToutiaoNativeView(AbsAd absAd) {
        super(absAd);
    }

    /**
     * Mode 0 gets a tall 360x600 size and every other mode gets 640x360, so setPortrait(2) also
     * yields 640x360.
     */
    public void setPortrait(int portrait) {
        this.portrait = portrait;
        if (portrait == 0) {
            width = 360;
            height = 600;
        } else {
            width = 640;
            height = 360;
        }
    }

    /**
     * The given w and h are stored the same way in both branches, so the mode does not change the
     * size here.
     */
    public void setPortrait(int portrait, int w, int h) {
        this.portrait = portrait;
        if (portrait == 0) {
            width = w;
            height = h;
        } else {
            width = w;
            height = h;
        }
    }

    @Override
    protected void request() {
        // Looks the class up by name so a host without the ad library only logs and returns.
        // mAdListener then gets neither onSuccess nor onNoAD for this request.
        try {
            Class.forName("com.bytedance.sdk.openadsdk.TTNativeExpressAd");
        } catch (ClassNotFoundException e) {
            FSLogcat.e("YLSdk_TOTIAO:", "has no toutiao sdk");
            return;
        }
        // A non-empty psid is required because it becomes the slot code id. The appid is passed on
        // without being checked.
        if (mAdEntity.getAdSource() != null && !TextUtils.isEmpty(mAdEntity.getAdSource().getPsid())) {
            String slotID = mAdEntity.getAdSource().getPsid();
            String appId = mAdEntity.getAdSource().getAppid();
            TouTiaoUtil.init(appId, mActivity);
            TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(mActivity);
            // Non-zero modes ask for an express height of 0 while the image size keeps the real
            // height. For example, mode 1 at 640x360 sends express size 640x0 and image size
            // 640x360.
            int h = height;
            if (portrait != 0) {
                h = 0;
            }
            // setAdCount(1) asks for a single ad. The loaders below still handle a list of any
            // length.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(slotID)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(width, h)
                    .setImageAcceptedSize(width, height)
                    .build();
            if (portrait == 0) {
                requestPortraitAd(mTTAdNative, adSlot);
            } else if (portrait == 1) {
                requestFeedAd(mTTAdNative, adSlot);
            } else if (portrait == 2) {
                requestBannerAd(mTTAdNative, adSlot);
            }
        } else {
            FSLogcat.e("YLSdk_TOTIAO:", "has no toutiao id");
        }
    }

    /**
     * Loads a draw-feed express ad. Unlike the feed and banner loaders, this path allows the ad to
     * interrupt video play and sends errors, clicks and shows to the global AdSdkConfig listener
     * as well as to mAdListener.
     */
    private void requestPortraitAd(TTAdNative mTTAdNative, AdSlot adSlot) {
        mTTAdNative.loadExpressDrawFeedAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String msg) {
                // The global onError call sits inside this check, so when mAdListener is null
                // neither listener hears about the failure.
                if (mAdListener != null) {
                    FSLogcat.e("YLSdk_TOTIAO:", "request error, code:" + code + "  msg:" + msg);
                    mAdListener.onNoAD("request toutiao ad cause error: " + "code:" + code + " msg:" + msg);
                    if (AdSdkConfig.getInstance().getAdListener() != null && mAdEntity != null) {
                        AdSdkConfig.getInstance().getAdListener().onError(mAdEntity.getAdSlotId(), mAdEntity.getReqId(), 4, msg);
                    }
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list != null && list.size() > 0) {
                    int size = list.size();
                    // Picks a random ad when more than one comes back. For example, size 3 gives
                    // an index from 0 to 2, and a single ad always gives index 0.
                    int index = new Random().nextInt(size);
                    TTNativeExpressAd ad = list.get(index);
                    ad.setCanInterruptVideoPlay(true);
                    // The entity must hold the ad before render() runs, because onRenderSuccess
                    // hands mAdEntity to mAdListener and registerInteraction later reads the ad
                    // back through getLoad(). The TTNativeExpressAd overload is chosen here.
                    updateEntity(ad);
                    // This listener only covers the load and render stage. registerInteraction
                    // sets another interaction listener on the same ad once the host attaches it.
                    ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

                        @Override
                        public void onAdClicked(View view, int i) {
                            if (AdSdkConfig.getInstance().getAdListener() != null && mAdEntity != null) {
                                AdSdkConfig.getInstance().getAdListener().onAdClick(mAdEntity.getAdSlotId(), mAdEntity.getReqId(), 4);
                            }
                        }

                        @Override
                        public void onAdShow(View view, int i) {
                            if (AdSdkConfig.getInstance().getAdListener() != null && mAdEntity != null) {
                                AdSdkConfig.getInstance().getAdListener().onAdShow(mAdEntity.getAdSlotId(), mAdEntity.getReqId(), 4);
                            }
                        }

                        @Override
                        public void onRenderFail(View view, String s, int i) {
                            FSLogcat.e("YLSdk_TOTIAO:", "request error, code:" + i + "  msg:" + s);
                            if (mAdListener != null) {
                                mAdListener.onNoAD("request toutiao ad cause error: code:" + i + " msg:" + s);
                            }
                            if (AdSdkConfig.getInstance().getAdListener() != null && mAdEntity != null) {
                                AdSdkConfig.getInstance().getAdListener().onError(mAdEntity.getAdSlotId(), mAdEntity.getReqId(), 4, s);
                            }
                        }

                        @Override
                        public void onRenderSuccess(View view, float with, float height) {
                            if (mAdListener != null) {
                                // The rendered size reported by the library is copied into the
                                // entity before onSuccess, so the host can size its container from
                                // mAdEntity.
                                mAdEntity.setWith(with);
                                mAdEntity.setHeight(height);
                                mAdListener.onSuccess(mAdEntity);
                            }
                            FSLogcat.e("YLSdk_TOTIAO:", "render success");
                        }
                    });
                    FSLogcat.e("YLSdk_TOTIAO:", "request success");
                    // Success reaches mAdListener only through the render callbacks. The log line
                    // above does not notify anyone, and a render failure becomes onNoAD.
                    ad.render();
                } else {
                    // An empty or null list is treated as no fill. Here the global listener is
                    // told "no ad" before mAdListener gets onNoAD.
                    if (mAdListener != null) {
                        FSLogcat.e("YLSdk_TOTIAO:", "toutiao has no ad");
                        if (AdSdkConfig.getInstance().getAdListener() != null && mAdEntity != null) {
                            AdSdkConfig.getInstance().getAdListener().onError(mAdEntity.getAdSlotId(), mAdEntity.getReqId(), 4,"no ad");
                        }
                        mAdListener.onNoAD("request toutiao draw cause error,size = 0");
                    }
                }

            }
        });
    }

    /**
     * Loads a feed express ad with the same pick, store and render steps as the draw-feed loader.
     * Errors and render failures go only to mAdListener, and the click and show callbacks are left
     * empty until registerInteraction sets its own.
     */
    private void requestFeedAd(TTAdNative mTTAdNative, AdSlot adSlot) {
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                if (mAdListener != null) {
                    FSLogcat.e("YLSdk_TOTIAO:", "request error, code:" + i + "  msg:" + s);
                    mAdListener.onNoAD("request toutiao ad cause error: " + s);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list != null && list.size() > 0) {
                    int size = list.size();
                    // Random choice among the returned ads, the same as in the draw-feed loader.
                    int index = new Random().nextInt(size);
                    TTNativeExpressAd toutiaoEntity = list.get(index);
                    updateEntity(toutiaoEntity);
                    toutiaoEntity.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int i) {
                        }

                        @Override
                        public void onAdShow(View view, int i) {
                        }

                        @Override
                        public void onRenderFail(View view, String s, int i) {
                            if (mAdListener != null) {
                                FSLogcat.e("YLSdk_TOTIAO:", "render error, code:" + i + "  msg:" + s);
                                mAdListener.onNoAD("request toutiao ad cause error: " + s);
                            }
                        }

                        @Override
                        public void onRenderSuccess(View view, float with, float height) {
                            if (mAdListener != null) {
                                mAdEntity.setWith(with);
                                mAdEntity.setHeight(height);
                                mAdListener.onSuccess(mAdEntity);
                            }
                            FSLogcat.e("YLSdk_TOTIAO:", "render success");
                        }
                    });
                    FSLogcat.e("YLSdk_TOTIAO:", "request success");
                    toutiaoEntity.render();
                } else {
                    if (mAdListener != null) {
                        // No-fill path: only mAdListener is told, and only if it is set.
                        FSLogcat.e("YLSdk_TOTIAO:", "totiao has no ad");
                        mAdListener.onNoAD("request toutiao feed cause error,size = 0");
                    }
                }
            }

        });
    }

    /**
     * Loads a banner express ad. It differs from the feed loader only in the slide interval set
     * before rendering, and it reports outcomes the same way.
     */
    private void requestBannerAd(TTAdNative mAdNative, AdSlot adSlot) {
        mAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                if (mAdListener != null) {
                    FSLogcat.e("YLSdk_TOTIAO:", "request error, code:" + i + "  msg:" + s);
                    mAdListener.onNoAD("request toutiao ad cause error: " + s);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list != null && list.size() > 0) {
                    int size = list.size();
                    int index = new Random().nextInt(size);
                    TTNativeExpressAd toutiaoEntity = list.get(index);
                    // Passes 6000 (6*1000) as the slide interval time for the loaded banner ad.
                    toutiaoEntity.setSlideIntervalTime(6*1000);
                    updateEntity(toutiaoEntity);
                    toutiaoEntity.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int i) {
                        }

                        @Override
                        public void onAdShow(View view, int i) {
                        }

                        // Render failure turns into onNoAD on mAdListener. The global listener is
                        // not told on this path.
                        @Override
                        public void onRenderFail(View view, String s, int i) {
                            if (mAdListener != null) {
                                FSLogcat.e("YLSdk_TOTIAO:", "render error, code:" + i + "  msg:" + s);
                                mAdListener.onNoAD("request toutiao ad cause error: " + s);
                            }
                        }

                        @Override
                        public void onRenderSuccess(View view, float with, float height) {
                            if (mAdListener != null) {
                                mAdEntity.setWith(with);
                                mAdEntity.setHeight(height);
                                mAdListener.onSuccess(mAdEntity);
                            }
                            FSLogcat.e("YLSdk_TOTIAO:", "render success");
                        }
                    });
                    FSLogcat.e("YLSdk_TOTIAO:", "request success");
                    toutiaoEntity.render();
                } else {
                    if (mAdListener != null) {
                        FSLogcat.e("YLSdk_TOTIAO:", "totiao has no ad");
                        mAdListener.onNoAD("request toutiao feed cause error,size = 0");
                    }
                }
            }

        });
    }

    /**
     * Maps a native ad into a single Material: the first image URL if any image exists, the
     * description as title only when it is non-empty, the title as subtitle and the icon's URL.
     * The list passed to setMaterials always holds exactly one element.
     */
    private void updateEntity(TTNativeAd toutiaoEntity) {
        mAdEntity.setLoad(toutiaoEntity);
        AdEntity.Material material = new AdEntity.Material();
        List<TTImage> list = toutiaoEntity.getImageList();
        if (list != null && list.size() > 0) {
            material.setImg(list.get(0).getImageUrl());
        }
        if (!TextUtils.isEmpty(toutiaoEntity.getDescription())) {
            material.setTitle(toutiaoEntity.getDescription());
        }
        material.setSubTitle(toutiaoEntity.getTitle());
        material.setIcon(toutiaoEntity.getIcon().getImageUrl());
        List<AdEntity.Material> mList = new ArrayList<>();
        mList.add(material);
        mAdEntity.setMaterials(mList);
    }

    /**
     * Express ads render their own view, so only an empty Material is stored. This keeps the
     * materials list at one element, the same as the native overload.
     */
    private void updateEntity(TTNativeExpressAd toutiaoEntity) {
        mAdEntity.setLoad(toutiaoEntity);
        AdEntity.Material material = new AdEntity.Material();
        List<AdEntity.Material> mList = new ArrayList<>();
        mList.add(material);
        mAdEntity.setMaterials(mList);
    }

    /**
     * Returns false when the entity's loaded object is not a TTNativeExpressAd, including when it
     * is null, since instanceof is false for null. Otherwise it wires listeners and returns true,
     * whether or not a view was attached.
     */
    @Override
    public boolean registerInteraction(boolean needShowVideoAd, AdEntity adEntity, ViewGroup cover, View clickView) {
        TTNativeExpressAd mttFeedAd = null;
        if (adEntity.getLoad() instanceof TTNativeExpressAd) {
            mttFeedAd = (TTNativeExpressAd) adEntity.getLoad();
        }
        if (mttFeedAd == null) {
            return false;
        } else {
            List<View> clickViewList = new ArrayList<>();
            clickViewList.add(clickView);
            List<View> creativeViewList = new ArrayList<>();
            creativeViewList.add(clickView);
            // The report body is built once and captured by the listener below. Every click and
            // show report from this registration carries these slot, position and request values,
            // with buffer 1 and source "4". The values are read from mAdEntity, not from the
            // adEntity argument.
            AdReportBody body = new AdReportBody();
            body.setAd_id(mAdEntity.getAdSlotId());
            body.setAd_source(String.valueOf(4));
            body.setAd_type(mAdEntity.getAdPos());
            body.setPos(mAdEntity.getPosition());
            body.setBuffer(1);
            body.setReq_id(mAdEntity.getReqId());

            // The express ad view is attached only when needShowVideoAd is true and the view
            // exists. Otherwise only the interaction listener below is set.
            final View video = mttFeedAd.getExpressAdView();
            if (needShowVideoAd) {
                if (video != null) {
                    // A view can have only one parent, so it is detached from any earlier
                    // container first. removeAllViewsInLayout clears every child of that old
                    // parent, not just this view, and it does not request a layout.
                    ViewParent vp = video.getParent();
                    if (vp != null) {
                        ViewGroup vp1 = (ViewGroup) vp;
                        vp1.removeAllViewsInLayout();
                    }
                    cover.removeAllViews();
                    cover.addView(video);
                    // Video events are forwarded only for ads whose view was actually placed in
                    // cover.
                    registerVideoListener(mttFeedAd);
                    mttFeedAd.setDislikeCallback(mActivity, new TTAdDislike.DislikeInteractionCallback() {
                        @Override
                        public void onSelected(int i, String s) {
                            // When the user dislikes the ad, the view is removed and the code
                            // walks up two more levels from its old parent. For example, if the
                            // video sits in cover, cover sits in X and X sits in a ViewPager, the
                            // pager's height is set to 0 to collapse it.
                            ViewParent vp1 = video.getParent();
                            if (vp1 != null && vp1 instanceof ViewGroup) {
                                ((ViewGroup) vp1).removeView(video);
                            }
                            if (vp1 != null) {
                                vp1 = vp1.getParent();
                                if (vp1 != null) {
                                    vp1 = vp1.getParent();
                                    if (vp1 instanceof ViewPager) {
                                        ViewGroup.LayoutParams layoutParams = ((ViewPager) vp1).getLayoutParams();
                                        if (layoutParams != null) {
                                            layoutParams.height = 0;
                                            ((ViewPager) vp1).setLayoutParams(layoutParams);
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }
            // Set on every successful registration, even when no view was attached above.
            mttFeedAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int i) {
                    // Each click is reported every time it happens, then passed to the AdSdkConfig
                    // callback and to the global listener when they are set.
                    FSLogcat.e("AdReport", "click 流穿山甲模版" + mAdEntity.getAdSlotId());
                    YLReport.instance().report(YLReport.EVENT.AD_CLICK, body);
                    if (AdSdkConfig.getInstance().getAdCallback() != null) {
                        AdSdkConfig.getInstance().getAdCallback().onAdClick(view, i);
                    }
                    if (AdSdkConfig.getInstance().getAdListener() != null && mAdEntity != null) {
                        AdSdkConfig.getInstance().getAdListener().onAdClick(mAdEntity.getAdSlotId(), mAdEntity.getReqId(), 4);
                    }
                }

                @Override
                public void onAdShow(View view, int i) {
                    if (AdSdkConfig.getInstance().getAdCallback() != null) {
                        AdSdkConfig.getInstance().getAdCallback().onAdShow(view, i);
                    }
                    // The isAdShow flag on mAdEntity limits the AD_SHOW report to one per entity.
                    // The AdSdkConfig callback and the global listener are still called on every
                    // show.
                    if (!mAdEntity.isAdShow()) {
                        FSLogcat.e("AdReport", " show 流穿山甲模版" + mAdEntity.getAdSlotId());
                        YLReport.instance().report(YLReport.EVENT.AD_SHOW, body);
                        mAdEntity.setAdShow(true);
                    }
                    if (AdSdkConfig.getInstance().getAdListener() != null && mAdEntity != null) {
                        AdSdkConfig.getInstance().getAdListener().onAdShow(mAdEntity.getAdSlotId(), mAdEntity.getReqId(), 4);
                    }
                }

                @Override
                public void onRenderFail(View view, String s, int i) {
                    // Render failures after registration go only to the global listener.
                    // mAdListener is not told here.
                    if (AdSdkConfig.getInstance().getAdListener() != null && mAdEntity != null) {
                        AdSdkConfig.getInstance().getAdListener().onError(mAdEntity.getAdSlotId(), mAdEntity.getReqId(), 4, s);
                    }
                }

                @Override
                public void onRenderSuccess(View view, float v, float v1) {

                }
            });

            return true;
        }
    }

    /**
     * Fetches the video callback once when the listener is registered, so a callback set in
     * LittleVideoConfig later is not seen by this ad. The global listener gets error, play, pause
     * and complete events, but not load or continue.
     */
    private void registerVideoListener(TTNativeExpressAd mttFeedAd) {
        final AdVideoCallback callback = LittleVideoConfig.getInstance().getAdVideoCallback();
        mttFeedAd.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {

            @Override
            public void onVideoLoad() {
                if (callback != null) {
                    callback.onVideoLoad(mAdEntity);
                }
            }

            @Override
            public void onVideoError(int i, int i1) {
                if (callback != null) {
                    // Only the first error code is forwarded to the video callback, and the global
                    // listener gets a fixed "video load error" message.
                    callback.onVideoError(i, mAdEntity);
                }
                if (AdSdkConfig.getInstance().getAdListener() != null && mAdEntity != null) {
                    AdSdkConfig.getInstance().getAdListener().onError(mAdEntity.getAdSlotId(), mAdEntity.getReqId(), 4, "video load error");
                }
            }

            @Override
            public void onVideoAdStartPlay() {
                // Play start goes to both the video callback and the global listener's onPlay,
                // each only if it is set.
                if (callback != null) {
                    callback.onVideoAdStartPlay(mAdEntity);
                }
                if (AdSdkConfig.getInstance().getAdListener() != null && mAdEntity != null) {
                    AdSdkConfig.getInstance().getAdListener().onPlay(mAdEntity.getAdSlotId(), mAdEntity.getReqId(), 4);
                }
            }

            @Override
            public void onVideoAdPaused() {
                if (callback != null) {
                    callback.onVideoAdPaused(mAdEntity);
                }
                if (AdSdkConfig.getInstance().getAdListener() != null && mAdEntity != null) {
                    AdSdkConfig.getInstance().getAdListener().onPause(mAdEntity.getAdSlotId(), mAdEntity.getReqId(), 4);
                }
            }

            @Override
            public void onVideoAdContinuePlay() {
                if (callback != null) {
                    callback.onVideoAdContinuePlay(mAdEntity);
                }
            }

            @Override
            public void onProgressUpdate(long l, long l1) {

            }

            // Completion is forwarded to both the video callback and the global listener, each
            // only if it is set.
            @Override
            public void onVideoAdComplete() {
                if (callback != null) {
                    callback.onVideoAdComplete(mAdEntity);
                }
                if (AdSdkConfig.getInstance().getAdListener() != null && mAdEntity != null) {
                    AdSdkConfig.getInstance().getAdListener().onComplete(mAdEntity.getAdSlotId(), mAdEntity.getReqId(), 4);
                }
            }

            @Override
            public void onClickRetry() {

            }

        });
    }

    @Override
    public void show(ViewGroup contentView, AdListener adListener) {

    }

    @Override
    protected void pause() {

    }

    @Override
    public void destroy() {

    }

}
