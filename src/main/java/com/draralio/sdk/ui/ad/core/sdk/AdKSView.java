/*
 * Ad view that requests feed, full-screen video or reward video ads from an optional library,
 * chosen by type, and receives every result through one shared listener. The listener maps success
 * to onSuccess and both error and empty results to onNoAD. It reports clicks and impressions to
 * YLReport with fields taken from mAdEntity. registerInteraction moves the loaded ad view into the
 * row. setType must be called before request to select anything other than a feed ad.
 */
package com.draralio.sdk.ui.ad.core.sdk;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.draralio.sdk.ksadlib.KSRequest;
import com.draralio.sdk.report.AdReportBody;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.ad.core.AbsAd;
import com.draralio.sdk.ui.ad.core.AbsAdView;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.ylad.YLAdSimpleListener;

public class AdKSView extends AbsAdView {

    /**
     * 0 requests a feed ad, 1 a full-screen video and 2 a reward video; any other value makes
     * request do nothing.
     */
    private int type=0;
    public AdKSView(AbsAd absAd){
        super(absAd);
    }
    /**
     * One listener instance serves every request from this view. Its report callbacks read this
     * view's mAdEntity, not the entity passed to them.
     */
    private YLAdSimpleListener listener = new YLAdSimpleListener() {
        @Override
        public void onSuccess(int adType, boolean isPreLoad, View view, AdEntity entity) {
            if (mAdListener != null) mAdListener.onSuccess(entity);
        }

        @Override
        public void onError(int adType, AdEntity entity, String message) {
            super.onError(adType, entity, message);
            // Both failure paths send the same fixed message; the message from the library is not
            // forwarded.
            if (mAdListener != null) mAdListener.onNoAD("request toutiao ad cause error: code:");
        }

        @Override
        public void onAdEmpty(int adType, boolean isPreLoad, AdEntity entity) {
            super.onAdEmpty(adType, isPreLoad, entity);
            if (mAdListener != null) mAdListener.onNoAD("request toutiao ad cause error: code:");
        }

        @Override
        public void onClick(int adType, boolean isPreLoad, AdEntity entity) {
            super.onClick(adType, isPreLoad, entity);
            // The body carries source 23 and buffer 1 with this view's slot id, ad position,
            // position and request id. The show report below uses the same fields and differs only
            // in the event.
            AdReportBody adBody = new AdReportBody();
            adBody.setAd_id(mAdEntity.getAdSlotId());
            adBody.setAd_source(String.valueOf(23));
            adBody.setAd_type(mAdEntity.getAdPos());
            adBody.setPos(mAdEntity.getPosition());
            adBody.setBuffer(1);
            adBody.setReq_id(mAdEntity.getReqId());
            YLReport.instance().report(YLReport.EVENT.AD_CLICK,adBody);
        }

        @Override
        public void onShow(int adType, boolean isPreLoad, AdEntity entity) {
            super.onShow(adType, isPreLoad, entity);
            AdReportBody adBody = new AdReportBody();
            adBody.setAd_id(mAdEntity.getAdSlotId());
            adBody.setAd_source(String.valueOf(23));
            adBody.setAd_type(mAdEntity.getAdPos());
            adBody.setPos(mAdEntity.getPosition());
            adBody.setBuffer(1);
            adBody.setReq_id(mAdEntity.getReqId());
            YLReport.instance().report(YLReport.EVENT.AD_SHOW,adBody);
        }
    };
    @Override
    public void show(ViewGroup newContentView,AdListener adListener) {

    }

    @Override
    protected void pause() {

    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected void request() {
        try {
            // With no entity or no ad source, the method returns without notifying the listener.
            if (mAdEntity == null || mAdEntity.getAdSource()==null) return;
            // A missing library throws ClassNotFoundException here, which is caught below and only
            // logged.
            Class.forName("com.draralio.sdk.ksadlib.KSRequest");
            String appId = mAdEntity.getAdSource().getAppid();
            String positionId = mAdEntity.getAdSource().getPsid();
            if (type == 0) {
                KSRequest.requestFeed(listener,mAdEntity,appId,positionId, mActivity);
            } else if (type == 1) {
                KSRequest.requestFullVideo(listener,mAdEntity,appId,positionId,mActivity);
            }  else if(type == 2){
                KSRequest.requestRewardVideo(listener,mAdEntity,appId,positionId,mActivity);
            }
        } catch (ClassNotFoundException e) {
            Log.e("YLSdk:", "has no ksadlib sdk");
        }
    }


    @Override
    // 快手平台替换view样式，渲染广告内容
    public boolean registerInteraction(boolean needShowVideoAd,AdEntity adEntity, ViewGroup convertView, View clickView) {
        Object adView = adEntity.getLoad();
        if(adView instanceof View){
            convertView.removeAllViewsInLayout();
            ViewParent p = ((View)adView).getParent();
            if(p!=null){
                ViewGroup cp = (ViewGroup)p;
                cp.removeView((View)adView);
            }
            convertView.addView((View)adView);
        }
        return true;
    }


    @Override
    public void destroy() {

    }
}
