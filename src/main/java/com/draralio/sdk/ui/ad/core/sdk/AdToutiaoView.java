/*
 * Loads one native ad from the TTAdSdk library for the slot held in the inherited mAdEntity,
 * copies its images, text and icon into that entity, and later binds the ad to views and reports
 * its events. request initializes the library through TouTiaoUtil and builds an AdSlot from width
 * and height. It then takes the draw-feed path when mIsPortrait is set and the plain feed path
 * otherwise, and both paths end in updateEntity followed by mAdListener.onSuccess, or in onNoAD.
 * registerInteraction must follow a successful load, because it reads the ad that updateEntity
 * stored through setLoad. Show, click and video events go to YLReport and to the listeners held by
 * the AdSdkConfig and LittleVideoConfig singletons.
 */
package com.draralio.sdk.ui.ad.core.sdk;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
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
 * 头条广告
 */
public class AdToutiaoView extends AbsAdView {

    /**
     * Size passed to setImageAcceptedSize when request runs, so setPortrait has to be called
     * before request for a changed size to be used.
     */
    int width = 640;
    int height = 360;

    /**
     * Chooses the load path in request, and decides whether registerInteraction puts the ad's own
     * video view into the container.
     */
    private boolean mIsPortrait = true;

    public AdToutiaoView(AbsAd ifengAd) {
        super(ifengAd);
    }


    /*******
     * 设置是否为竖版
     * @param isPortrait true 竖版
     */
    public void setPortrait(boolean isPortrait) {
        this.mIsPortrait = isPortrait;
        // The pair is swapped rather than computed: portrait asks for 360 wide by 640 high, and
        // landscape asks for 640 by 360.
        if (isPortrait) {
            width = 360;
            height = 640;
        } else {
            width = 640;
            height = 360;
        }
    }

    @Override
    protected void request() {
        // Without an ad source there is no slot id or app id to request with, so the method
        // returns and no listener is told.
        if (mAdEntity == null || mAdEntity.getAdSource() == null) return;

        String slotID = mAdEntity.getAdSource().getPsid();

        String appId = mAdEntity.getAdSource().getAppid();

        // TouTiaoUtil skips this after its first successful init, and also when appId is empty; in
        // that case the load below still runs.
        TouTiaoUtil.init(appId, mActivity);

        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(mActivity.getApplication());
        // Only one ad is asked for, but the load callbacks below still handle a list of any size.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotID) //广告位id
                .setImageAcceptedSize(width,height) //根据广告平台选择的尺寸，传相应尺寸的值
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量
                .setMediaExtra("media_extra")
                .build();
        // Portrait takes the draw-feed load and landscape takes the plain feed load; both go
        // through the same updateEntity and listener flow.
        if (mIsPortrait) {
            requestPortraitAd(mTTAdNative, adSlot);
        } else {
            requestFeedAd(mTTAdNative, adSlot);
        }

    }

    /**********
     * 竖版视频，仅支持竖版
     * @param mTTAdNative NT
     * @param adSlot slot
     */
    private void requestPortraitAd(TTAdNative mTTAdNative, AdSlot adSlot) {
        mTTAdNative.loadDrawFeedAd(adSlot, new TTAdNative.DrawFeedAdListener() {
            @Override
            public void onError(int i, String s) {
                // A failure reaches both listeners. mAdListener gets the code and message in one
                // text, and the global listener gets the message with the fixed code 20.
                if (mAdListener != null) mAdListener.onNoAD("request toutiao ad cause error: " + "code:"+i+ " msg:" + s);

                if (AdSdkConfig.getInstance().getAdListener() != null && mAdEntity != null) {
                    AdSdkConfig.getInstance().getAdListener().onError(mAdEntity.getAdSlotId(), mAdEntity.getReqId(), 20, s);
                }

            }

            @Override
            public void onDrawFeedAdLoad(List<TTDrawFeedAd> list) {
                if (list != null && list.size() > 0) {

                    int randomNum = list.size();
                    Random random = new Random();
                    // nextInt(size) yields an index from 0 to size-1, so a list of 3 ads picks
                    // index 0, 1 or 2 with equal chance, and a single ad is always index 0.
                    int ran1 = random.nextInt(randomNum);

                    TTDrawFeedAd ttFeedAd = list.get(ran1);
                    ttFeedAd.setActivityForDownloadApp(mActivity);
                    //允许中断视频播放
                    ttFeedAd.setCanInterruptVideoPlay(true);

                    // updateEntity has to run before onSuccess so that the listener sees the
                    // filled materials and the stored ad.
                    updateEntity(ttFeedAd);
                    if (mAdListener != null) mAdListener.onSuccess(mAdEntity);
                } else {
                    // A null or empty list informs both listeners only when mAdListener is set;
                    // with no mAdListener, the global listener is not told either.
                    if (mAdListener != null){
                        if (AdSdkConfig.getInstance().getAdListener() != null && mAdEntity != null) {
                            AdSdkConfig.getInstance().getAdListener().onError(mAdEntity.getAdSlotId(), mAdEntity.getReqId(), 20, "no ad");
                        }
                        mAdListener.onNoAD("request toutiao draw cause error,size = 0");
                    }
                }
            }
        });
    }

    /**********
     * 横版视频
     * @param mTTAdNative NT
     * @param adSlot slot
     */
    private void requestFeedAd(TTAdNative mTTAdNative, AdSlot adSlot) {
        // Same flow as the draw path, except that the setCanInterruptVideoPlay call is not made.
        mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int i, String s) {
                // Unlike the draw-feed path, this message leaves out the error code.
                if (mAdListener != null) mAdListener.onNoAD("request toutiao ad cause error: " + s);

                if (AdSdkConfig.getInstance().getAdListener() != null && mAdEntity != null) {
                    AdSdkConfig.getInstance().getAdListener().onError(mAdEntity.getAdSlotId(), mAdEntity.getReqId(), 20, s);
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                if (list != null && list.size() > 0) {
                    int randomNum = list.size();
                    Random random = new Random();
                    int ran1 = random.nextInt(randomNum);

                    TTFeedAd ttFeedAd = list.get(ran1);
                    ttFeedAd.setActivityForDownloadApp(mActivity);

                    updateEntity(ttFeedAd);
                    if (mAdListener != null) mAdListener.onSuccess(mAdEntity);
                } else {
                    if (mAdListener != null){
                        if (AdSdkConfig.getInstance().getAdListener() != null && mAdEntity != null) {
                            AdSdkConfig.getInstance().getAdListener().onError(mAdEntity.getAdSlotId(), mAdEntity.getReqId(), 20, "no ad");
                        }
                        mAdListener.onNoAD("request toutiao feed cause error,size = 0");
                    }
                }
            }
        });
    }


    @Override
    public void show(ViewGroup container, AdListener adListener) {

    }

    @Override
    protected void pause() {

    }

    @Override
    public void destroy() {

    }

    /**
     * Stores the raw ad on mAdEntity for registerInteraction and replaces its materials with one
     * Material. That Material holds the first image URL if any, the description as title only when
     * it is non-empty, the ad title as subtitle, and the icon URL if present. Example: an ad with
     * two images and an empty description gives the first image's URL, no title, and the ad's
     * title as subtitle.
     */
    private void updateEntity(TTNativeAd ad) {
        mAdEntity.setLoad(ad);

        AdEntity.Material material = new AdEntity.Material();
        List<TTImage> list = ad.getImageList();
        if (list != null && list.size() > 0) {
            material.setImg(list.get(0).getImageUrl());
        }

        if (!TextUtils.isEmpty(ad.getDescription())) {
            material.setTitle(ad.getDescription());
        }


        // Set without a check, so a null or empty ad title is copied as it is.
        material.setSubTitle(ad.getTitle());

        if (ad.getIcon() != null) {
            material.setIcon(ad.getIcon().getImageUrl());
        }

        List<AdEntity.Material> list1 = new ArrayList<>();
        list1.add(material);
        mAdEntity.setMaterials(list1);
    }

    @Override
    public boolean registerInteraction(final boolean isLittleVideo, final AdEntity adEntity, final ViewGroup contain, final View target) {
        // The result is true whenever binding goes ahead; the only false return is the early one
        // below.
        boolean inter = true;
        TTFeedAd ad = null;
        if (adEntity.getLoad() instanceof TTFeedAd) {
            ad = (TTFeedAd) adEntity.getLoad();
        }
        // Loads that are not a TTFeedAd return false before any view, report or listener is
        // touched.
        if (ad == null) return false;

        List<View> clickList = new ArrayList<>();
        clickList.add(target);

        List<View> createList = new ArrayList<>();
        createList.add(target);

        // The body is filled from this view's mAdEntity, not from the adEntity argument, and the
        // same instance is shared by the show and click reports below.
        final AdReportBody body = new AdReportBody();

        body.setAd_id(mAdEntity.getAdSlotId());
        body.setAd_source(String.valueOf(4));
        body.setAd_type(mAdEntity.getAdPos());
        body.setPos(mAdEntity.getPosition());
        body.setBuffer(1);
        body.setReq_id(mAdEntity.getReqId());

        View adView = ad.getAdView();
        // The ad's own view goes into the container only for portrait little-video use and only
        // when it has no parent, because Android's addView throws for a child already attached
        // elsewhere. The container is emptied first so that it holds just this view, and video
        // callbacks are wired only on this path.
        if (isLittleVideo && mIsPortrait && adView != null && adView.getParent() == null) {
            contain.removeAllViews();
            contain.addView(adView);
            registerVideoListener(ad);
        }

        // isAdShow makes AD_SHOW report once per entity, whether it fires here or from the
        // library's onAdShow below.
        if (!mAdEntity.isAdShow()) {
            FSLogcat.e("AdReport", " show 穿山甲原生" + mAdEntity.getAdSlotId());
            YLReport.instance().report(YLReport.EVENT.AD_SHOW, body);

            mAdEntity.setAdShow(true);
        }

        // Unlike the guarded report above, these global show callbacks fire on every
        // registerInteraction call.
        if (AdSdkConfig.getInstance().getAdListener() != null && mAdEntity != null) {
            AdSdkConfig.getInstance().getAdListener().onAdShow(mAdEntity.getAdSlotId(), mAdEntity.getReqId(), 20);
        }

        if (AdSdkConfig.getInstance().getAdCallback() != null) {
            AdSdkConfig.getInstance().getAdCallback().onAdShow(target, ad);
        }


        // The target view serves as both the click view and the creative view, and both click
        // callbacks report the same AD_CLICK event with the shared body.
        ad.registerViewForInteraction(contain, clickList, createList, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                FSLogcat.e("AdReport", "click 流穿山甲原生视频广告 落地页" + mAdEntity.getAdSlotId());
                YLReport.instance().report(YLReport.EVENT.AD_CLICK, body);

                if (AdSdkConfig.getInstance().getAdCallback() != null) {
                    AdSdkConfig.getInstance().getAdCallback().onAdClick(view, ttNativeAd);
                }

                if (AdSdkConfig.getInstance().getAdListener() != null && mAdEntity != null) {
                    AdSdkConfig.getInstance().getAdListener().onAdClick(mAdEntity.getAdSlotId(), mAdEntity.getReqId(), 20);
                }

            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                FSLogcat.e("AdReport", "click 穿山甲原生视频" + mAdEntity.getAdSlotId());
                YLReport.instance().report(YLReport.EVENT.AD_CLICK, body);

                if (AdSdkConfig.getInstance().getAdCallback() != null) {
                    AdSdkConfig.getInstance().getAdCallback().onAdClick(view, ttNativeAd);
                }

                if (AdSdkConfig.getInstance().getAdListener() != null && mAdEntity != null) {
                    AdSdkConfig.getInstance().getAdListener().onAdClick(mAdEntity.getAdSlotId(), mAdEntity.getReqId(), 20);
                }
            }

            @Override
            public void onAdShow(TTNativeAd ttNativeAd) {
                if (!mAdEntity.isAdShow()) {
                    FSLogcat.e("AdReport", " show 穿山甲原生" + mAdEntity.getAdSlotId());
                    YLReport.instance().report(YLReport.EVENT.AD_SHOW, body);

                    mAdEntity.setAdShow(true);
                }
            }

        });
        return inter;
    }

    /**
     * Forwards playback events to the LittleVideoConfig callback, which is read once here, and to
     * the global listener with code 20. Both start and resume map to onPlay, and progress updates
     * are ignored.
     */
    private void registerVideoListener(TTFeedAd ad) {
        final AdVideoCallback callback = LittleVideoConfig.getInstance().getAdVideoCallback();
        //设置广告的视频播放状态回调
        ad.setVideoAdListener(new TTFeedAd.VideoAdListener() {
            @Override
            public void onVideoLoad(TTFeedAd ad) {
                if (callback != null) callback.onVideoLoad(mAdEntity);
            }

            @Override
            public void onVideoError(int errorCode, int extraCode) {
                // Only errorCode is forwarded to the callback; extraCode is dropped, and the
                // global listener gets a fixed message.
                if (callback != null) callback.onVideoError(errorCode, mAdEntity);
                if (AdSdkConfig.getInstance().getAdListener() != null && mAdEntity != null) {
                    AdSdkConfig.getInstance().getAdListener().onError(mAdEntity.getAdSlotId(), mAdEntity.getReqId(), 20, "video load error");
                }
            }

            @Override
            public void onVideoAdStartPlay(TTFeedAd ad) {
                if (callback != null) callback.onVideoAdStartPlay(mAdEntity);
                if (AdSdkConfig.getInstance().getAdListener() != null && mAdEntity != null) {
                    AdSdkConfig.getInstance().getAdListener().onPlay(mAdEntity.getAdSlotId(), mAdEntity.getReqId(), 20);
                }
            }

            @Override
            public void onVideoAdPaused(TTFeedAd ad) {
                if (callback != null) callback.onVideoAdPaused(mAdEntity);
                if (AdSdkConfig.getInstance().getAdListener() != null && mAdEntity != null) {
                    AdSdkConfig.getInstance().getAdListener().onPause(mAdEntity.getAdSlotId(), mAdEntity.getReqId(), 20);
                }
            }

            @Override
            public void onVideoAdContinuePlay(TTFeedAd ad) {
                if (callback != null) callback.onVideoAdContinuePlay(mAdEntity);
                if (AdSdkConfig.getInstance().getAdListener() != null && mAdEntity != null) {
                    AdSdkConfig.getInstance().getAdListener().onPlay(mAdEntity.getAdSlotId(), mAdEntity.getReqId(), 20);
                }
            }

            @Override
            public void onProgressUpdate(long current, long duration) {
            }

            @Override
            public void onVideoAdComplete(TTFeedAd ttFeedAd) {
                if (callback != null) callback.onVideoAdComplete(mAdEntity);

                if (AdSdkConfig.getInstance().getAdListener() != null && mAdEntity != null) {
                    AdSdkConfig.getInstance().getAdListener().onComplete(mAdEntity.getAdSlotId(), mAdEntity.getReqId(), 20);
                }
            }
        });
    }

}
