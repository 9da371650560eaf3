/*
 * Callbacks through which a little-video ad load reports its outcome. The outcomes are a loaded
 * entity, a failure, the ad shown or clicked, dismissal, a tick value and cancellation.
 */
package com.draralio.sdk.ui.ad.core.listener;

import android.view.View;

import com.draralio.sdk.ui.ad.entity.AdEntity;

public interface AdListener {

    /**
     * 广告请求成功
     */
    void onSuccess(AdEntity adEntity);

    /**
     * 广告展示完毕
     */
    void onAdDismissed();

    /**
     * 广告请求失败
     */
    void onNoAD(String s);

    /**
     * Failure overload that carries the entity. LittleAdItem calls it right after onNoAD(String),
     * passing the slot id as the message.
     */
    void onNoAD(String s, AdEntity adEntity);

    /**
     * 广告展示成功
     */
    void onAdPresent(AdEntity adEntity, View adView);

    /**
     * 广告点击
     */
    void onAdClicked(AdEntity adEntity, View adView);

    /**
     * 广告时间
     */
    void onAdTick(long tick);

    /**
     * 广告被取消
     */
    void onCancel(String adSlotId, int source);
}
