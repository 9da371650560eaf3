/*
 * Base for ad views that keeps the activity, root view, entity and listener passed to create, then
 * runs the subclass's request. create fills these shared fields first, so check, request and show
 * in subclasses can read them. By default check only requires a non-null entity.
 * registerInteraction returns false unless overridden, and BannerHolder uses that result to decide
 * whether it sets up its own show report and click handler.
 */
package com.draralio.sdk.ui.ad.core;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.entity.AdEntity;

/**
 * Desc 抽象广告体 Activity生命周期统一管理
 */
public abstract class AbsAdView {
    private static final String TAG = AbsAdView.class.getSimpleName();
    protected ViewGroup mRootView;
    protected Activity mActivity;
    protected AdEntity mAdEntity;
    protected AdListener mAdListener;

    private final AbsAd mAbsAd;

    public AbsAdView(AbsAd absAd) {
        mAbsAd = absAd;
    }


    public void create(Activity activity, ViewGroup adRootView, AdEntity mAdEntity, AdListener adListener) {
        mRootView = adRootView;
        this.mAdEntity = mAdEntity;
        mActivity = activity;
        mAdListener = adListener;

        // A failed check only logs, and the listener gets no callback.
        if (!check()) {
            Log.e(TAG, "this ad check fail");
            return;
        }
        try {
            request();
        } catch (Throwable e) {
            FSLogcat.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * 各个广告共有的检查项
     *
     * @return
     */
    protected boolean check() {
        return mAdEntity != null;
    }


    protected abstract void request();

    public abstract void show(ViewGroup mAdRootView, AdListener mAdListener);

    protected abstract void pause();


    /**
     * 销毁
     */
    public abstract void destroy();

    /**
     * 注册可交互view
     */
    public boolean registerInteraction(boolean needShowVideoAd, AdEntity adEntity, ViewGroup mLayoutAd, View itemView) {
        return false;
    }
}
