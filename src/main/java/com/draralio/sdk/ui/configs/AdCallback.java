/*
 * Base class for ad view events with empty default bodies, so subclasses override only what they
 * need; one overload pair takes a list position, the other a TTNativeAd.
 */
package com.draralio.sdk.ui.configs;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeAd;

/**
 * 广告回调
 */

public abstract class AdCallback {

    /**
     * 信息流广告点击
     */
    public void onAdClick(View adView, int position) {

    }

    /**
     * 信息流广告显示
     */
    public void onAdShow(View adView, int position) {

    }


    /**
     * 头条广告点击
     */
    public void onAdClick(View rootView, TTNativeAd ad) {
    }

    public void onAdShow(View view, TTNativeAd ad) {

    }

}
