/*
 * Loads one feed ad. request asks MTAdRequestImpl for an ad for the stored AdEntity. On success it
 * merges the request's placement fields into the returned entity and builds an AdOriginalView from
 * it. On failure it falls back to the sources configured on the entity: it picks a view class by
 * the source's alli value, and each time that view reports no ad it moves to the next source until
 * none is left. The activity is held weakly, and the isCanceled flag set by destroy makes every
 * later callback return without acting.
 */
package com.draralio.sdk.ui.ad.core.feed;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.draralio.sdk.ui.ad.core.AbsAd;
import com.draralio.sdk.ui.ad.core.AbsAdView;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.core.listener.AdListenerAdapter;
import com.draralio.sdk.ui.ad.core.sdk.AdBaiduView;
import com.draralio.sdk.ui.ad.core.sdk.AdGDTView;
import com.draralio.sdk.ui.ad.core.sdk.AdKSView;
import com.draralio.sdk.ui.ad.core.sdk.AdOriginalView;
import com.draralio.sdk.ui.ad.core.sdk.AdToutiaoNativeView;
import com.draralio.sdk.ui.ad.core.sdk.AdToutiaoView;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.AdSource;
import com.draralio.sdk.ui.ad.request.AdRequest;
import com.draralio.sdk.ui.ad.request.AdRequestListener;
import com.draralio.sdk.ui.ad.request.mt.MTAdRequestImpl;

import java.lang.ref.WeakReference;

class FeedAdItem extends AbsAd {

    /**
     * Weak so a pending request does not keep the activity alive; get() may return null by the
     * time a callback runs, and that value is passed straight to the view's create.
     */
    private WeakReference<Activity> mWeakPreference;
    /**
     * Set only by the four-argument request; it supplies the slot, the placement fields and the
     * source chain, and the fallback path advances its current source on each failure.
     */
    private AdEntity        mAdEntity;
    private AdListener      mAdListener;
    /**
     * View of the latest attempt; replaced on every fallback step and the one torn down by
     * destroy.
     */
    private AbsAdView       mAdView;

    private boolean isCanceled;


    public void request(Activity activity, final ViewGroup adRootView, AdEntity adEntity,
            AdListener adListener) {
        mAdEntity = adEntity;
        request(activity, adRootView, adListener);
    }

    @Override
    public void request(Activity activity, final ViewGroup adRootView, AdListener adListener) {
        mWeakPreference = new WeakReference<>(activity);
        mAdListener = adListener;
        request();
    }

    @Override
    public void show(final ViewGroup contentView, AdListener adListener) {

    }

    private void request() {
        // Reset here so a request made after destroy delivers its callbacks again.
        isCanceled = false;
        AdRequest adRequest = new MTAdRequestImpl();
        adRequest.requestAd(mAdEntity, new AdRequestListener() {
            @Override
            public void onSuccess(AdEntity adEntity) {
                if (isCanceled) {
                    return;
                }
                // Placement fields are copied before the view is built so the view receives the
                // complete entity.
                updateAdEntity(adEntity, mAdEntity);
                // 如果返回数据正确，直接使用
                Activity activity = mWeakPreference.get();
                getDirectAdView(activity, adEntity);
            }

            @Override
            public void onFail(String adSlot, String adError) {
                if (isCanceled) {
                    return;
                }
                Activity activity = mWeakPreference.get();
                // 请求失败，展示三方广告
                getThirdAd(activity, mAdEntity);
            }
        });
    }

    /**
     * 合并两个数据结构体，只保留广告相关的字段
     *
     * @param adEntity
     * @param sourceEntity
     */
    private void updateAdEntity(AdEntity adEntity, AdEntity sourceEntity) {
        adEntity.setReqId(sourceEntity.getReqId());
        adEntity.setIdx(sourceEntity.getIdx());
        adEntity.setIndex(sourceEntity.getIndex());
        adEntity.setPosition(sourceEntity.getPosition());
        adEntity.setSources(sourceEntity.getSources());

        // If the request side has no source, the response's source is left as is. If the response
        // has none, the whole request source is taken. Otherwise only the style is copied over.
        if (sourceEntity.getAdSource() != null) {
            if (adEntity.getAdSource() == null) { // 接口返回的广告位置无样式
                adEntity.setAdSource(sourceEntity.getAdSource());
            } else { // 只替换样式
                adEntity.getAdSource().setStyle(sourceEntity.getAdSource().getStyle());
            }
        }

        // Exposes the view current at this moment through getAdView, which a holder's bind later
        // uses to hand over interaction.
        adEntity.setAdView(mAdView);
        adEntity.setChannelID(sourceEntity.getChannelID());
        adEntity.setSuccess(true);
        adEntity.setAdPos(sourceEntity.getAdPos());
    }

    /**
     * 获取直接的广告
     *
     * @param activity
     * @param adEntity
     */
    private void getDirectAdView(Activity activity, AdEntity adEntity) {
        // A null entity creates no view and triggers no listener call.
        if (adEntity != null) {
            mAdView = new AdOriginalView(this);
            mAdView.create(activity, null, adEntity, mAdListener);
        }
    }

    /**
     * 获取三方广告，如果有三层则按顺序返回
     *
     * @param activity
     * @param adEntity
     */
    private void getThirdAd(final Activity activity, AdEntity adEntity) {
        final AdSource adSource = adEntity.getAdSource();
        // Without any configured source there is nothing to fall back to, so the failure is
        // reported with the slot id in the message.
        if (adSource == null) {
            if (mAdListener != null) {
                mAdListener.onNoAD("request mt feed ad: " + adEntity.getAdSlotId() + " fail");
            }
        } else {
            // 有广告配置，则先展示API配置的广告
            AdListenerAdapter adListenerAdapter = new AdListenerAdapter() {
                @Override
                public void onNoAD(String adError) {
                    if (isCanceled) {
                        return;
                    }
                    // 加载失败，尝试下一层
                    AdSource nextSource = mAdEntity.getNextSource();
                    // Stops when there is no next source or it equals the current source or the
                    // one from getFSource, which keeps the chain from retrying the same source;
                    // the last error then goes to the caller.
                    if (nextSource != null && nextSource != mAdEntity.getAdSource() && nextSource != mAdEntity.getFSource()) {
                        // Advances the shared entity's current source, then recurses with the
                        // activity read again from the weak reference.
                        mAdEntity.setAdSource(nextSource);
                        Activity weakActivity = mWeakPreference.get();
                        getThirdAd(weakActivity, mAdEntity);
                    } else {
                        if (mAdListener != null) {
                            mAdListener.onNoAD("" + adError);
                        }
                    }
                }

                @Override
                public void onSuccess(AdEntity adEntity) {
                    super.onSuccess(adEntity);
                    // 如果已取消，则不再回调
                    if (isCanceled) {
                        return;
                    }
                    // Same merge as the direct path, so both paths hand the caller an entity with
                    // the request's placement fields.
                    updateAdEntity(adEntity, mAdEntity);
                    if (mAdListener != null) {
                        mAdListener.onSuccess(adEntity);
                    }
                }
            };

            // The view type depends on alli. A value not listed here creates no view and counts as
            // no ad.
            if (adSource.getAlli() == 1 || adSource.getAlli() == 22) {
                mAdView = new AdGDTView(this);
                mAdView.create(activity, null, adEntity, adListenerAdapter);
            } else if (adSource.getAlli() == 2) {
                mAdView = new AdBaiduView(this);
                mAdView.create(activity, null, adEntity, adListenerAdapter);
            } else if (adSource.getAlli() == 4) {
                // Checks that the required SDK class can be loaded before building the view; if it
                // cannot, the failure goes through onNoAD so the next source is tried.
                try {
                    Class.forName("com.bytedance.sdk.openadsdk" +
                            ".TTAdSdk");
                    AdToutiaoView adToutiaoView = new AdToutiaoView(this);
                    adToutiaoView.setPortrait(false);
                    mAdView = adToutiaoView;
                    mAdView.create(activity, null, adEntity, adListenerAdapter);
                } catch (ClassNotFoundException e) {
                    Log.e("YLSdk:", "has no toutiao sdk");
                    adListenerAdapter.onNoAD("hasNoAd");
                }
            } else if (adSource.getAlli() == 20){
                try {
                    Class.forName("com.bytedance.sdk.openadsdk" +
                            ".TTAdSdk");
                    AdToutiaoNativeView adToutiaoNativeView = new AdToutiaoNativeView(this);
                    adToutiaoNativeView.setPortrait(1);
                    mAdView = adToutiaoNativeView;
                    mAdView.create(activity, null, adEntity, adListenerAdapter);
                } catch (ClassNotFoundException e) {
                    Log.e("YLSdk:", "has no toutiao sdk");
                    adListenerAdapter.onNoAD("hasNoAd");
                }
            } else if (adSource.getAlli() == 23) {
                AdKSView adksView = new AdKSView(this);
                mAdView = adksView;
                mAdView.create(activity, null, adEntity, adListenerAdapter);
            } else {
                adListenerAdapter.onNoAD("unsupported alli: " + adSource.getAlli());
            }
        }
    }

    /**
     * 广告销毁
     */
    @Override
    public void destroy() {
        // Set before tearing down the view so callbacks arriving during or after teardown are
        // dropped.
        isCanceled = true;
        if (mAdView != null) {
            mAdView.destroy();
        }
    }
}
