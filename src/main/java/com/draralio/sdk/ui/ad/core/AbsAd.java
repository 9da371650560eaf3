/*
 * Contract for an ad loader: request fetches an ad into a root view and reports to a listener,
 * show displays it in a root view, and destroy releases resources.
 */
package com.draralio.sdk.ui.ad.core;

import android.app.Activity;
import android.view.ViewGroup;

import com.draralio.sdk.ui.ad.core.listener.AdListener;

/**
 * Desc 广告加载的抽象
 */
public abstract class AbsAd {

    protected boolean isCanceled;

    /**
     * 请求广告View
     *
     * @param callback
     */
    public abstract void request(Activity activity, ViewGroup rootView, AdListener callback);

    /**
     * 显示广告View
     */
    public abstract void show(ViewGroup rootView, AdListener callback);

    /**
     * 销毁资源
     */
    public abstract void destroy();


}
