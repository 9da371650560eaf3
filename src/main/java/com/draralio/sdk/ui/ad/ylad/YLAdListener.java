/*
 * Declares the callbacks an ad engine fires over an ad's life, from load result through show,
 * click, skip, countdown end, close and empty material. Each passes a source code and the AdEntity
 * concerned, and only onError omits the boolean flag.
 */
package com.draralio.sdk.ui.ad.ylad;

import android.view.View;

import com.draralio.sdk.ui.ad.entity.AdEntity;

public interface YLAdListener {

    //广告成功加载回调
    void onSuccess(int source, boolean from, View adView, AdEntity adEntity);

    //广告加载失败回调
    void onError(int source, AdEntity adSource, String msg);

    //广告展示回调
    void onShow(int source, boolean from, AdEntity adEntity);

    //广告点击回调回调
    void onClick(int source, boolean from, AdEntity adEntity);

    //广告点击跳过回调
    void onSkip(int source, boolean from, AdEntity adEntity);

    //广告倒计时结束回调
    void onTimeOver(int source, boolean from, AdEntity adEntity);

    //关闭广告回调
    void onClose(int source, boolean from, AdEntity adEntity);

    //无可用广告物料回调
    void onAdEmpty(int source, boolean from, AdEntity adEntity);
}
