/*
 * Ad view that delegates loading to an optional request library and forwards the result to the ad
 * listener; show, pause and destroy do nothing. request first checks that the library class can be
 * loaded. It then maps the library's success to onSuccess and its failure to onNoAD with the
 * library's message.
 */
package com.draralio.sdk.ui.ad.core.sdk;

import android.view.ViewGroup;

import com.draralio.sdk.baidu.BaiduAdRequestUtil;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.ui.ad.core.AbsAd;
import com.draralio.sdk.ui.ad.core.AbsAdView;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.request.AdRequestListener;

public class AdBaiduView extends AbsAdView {

    public AdBaiduView(AbsAd absAd) {
        super(absAd);
    }

    @Override
    public void show(ViewGroup newContentView,AdListener adListener) {
    }

    @Override
    protected void pause() {

    }

    @Override
    protected void request() {
        try {
            // Class.forName throws when the library is absent from the build. The catch below
            // turns that into a log line instead of a crash, and catching Throwable also covers
            // linkage errors.
            Class.forName("com.draralio.sdk.baidu.BaiduAdRequestUtil");
            BaiduAdRequestUtil.requestBaidu(mActivity, mAdEntity, new AdRequestListener() {
                @Override
                public void onSuccess(AdEntity obj) {
                    // With no listener set, the result is dropped.
                    if (mAdListener != null) mAdListener.onSuccess(obj);
                }

                @Override
                public void onFail(String position,String msg) {
                    if (mAdListener != null) mAdListener.onNoAD( msg);
                }
            });
        } catch (Throwable ex) {
            FSLogcat.e("GDTAdRequestUtil", "没有ad sdk");
        }
    }

    @Override
    public void destroy() {
        
    }
}
