/*
 * Ad view backed by an optional request library, which is reached only after Class.forName
 * confirms its class is present. request forwards the library's success and failure to the ad
 * listener. The static helpers pass a native ad entity, its container and its click views through
 * for show, pause and resume. registerInteraction puts the loaded ad view into the row, and show,
 * pause and destroy are empty.
 */
package com.draralio.sdk.ui.ad.core.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.draralio.sdk.adlib.GDTAdRequestUtil;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.ui.ad.core.AbsAd;
import com.draralio.sdk.ui.ad.core.AbsAdView;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.request.AdRequestListener;

import java.util.List;

public class AdGDTView extends AbsAdView {

    public AdGDTView(AbsAd absAd) {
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
            // Only ClassNotFoundException is caught here, while the static helpers below catch
            // Throwable. A linkage error raised from this call therefore propagates to the caller.
            Class.forName("com.draralio.sdk.adlib.GDTAdRequestUtil");
            GDTAdRequestUtil.requestGDT(mActivity, mAdEntity, new AdRequestListener() {
                @Override
                public void onSuccess(AdEntity obj) {
                    if (mAdListener != null) mAdListener.onSuccess(obj);
                }

                @Override
                public void onFail(String position,String msg) {
                    // The library's message is passed on after a fixed prefix.
                    if (mAdListener != null) mAdListener.onNoAD("request gdt ad cause error: " + msg);
                }
            });
        } catch (ClassNotFoundException ex) {
            FSLogcat.e("GDTAdRequestUtil", "没有ad sdk");
        }
    }

    @Override
    public void destroy() {

    }

    /**
     * Each static helper repeats the presence check, so callers can invoke it whether or not the
     * library is built in; a missing class is only logged.
     */
    public static void showNativeGDT(Context context, AdEntity entry, ViewGroup container, List<View> clickViews) {
        try {
            Class.forName("com.draralio.sdk.adlib.GDTAdRequestUtil");
            GDTAdRequestUtil.showNativeGDT(context, entry, container, clickViews);
        } catch (Throwable ex) {
            FSLogcat.e("GDTAdRequestUtil", "没有ad sdk");
        }
    }

    public static void pauseNativeGDT(AdEntity entry) {
        try {
            Class.forName("com.draralio.sdk.adlib.GDTAdRequestUtil");
            GDTAdRequestUtil.pauseNativeGDT(entry);
        } catch (Throwable ex) {
            FSLogcat.e("GDTAdRequestUtil", "没有ad sdk");
        }
    }

    public static void resumeNativeGDT(Context context, AdEntity entry, ViewGroup container, List<View> clickViews) {
        try {
            Class.forName("com.draralio.sdk.adlib.GDTAdRequestUtil");
            GDTAdRequestUtil.resumeNativeGDT(context, entry, container, clickViews);
        } catch (Throwable ex) {
            FSLogcat.e("GDTAdRequestUtil", "没有ad sdk");
        }
    }

    /**
     * If the entity's loaded object is a View, it replaces all children of the row. It is first
     * detached from any previous parent, because addView throws for a child that already has one.
     * The method returns true even when nothing was added, so the caller never attaches its own
     * click listeners.
     */
    @Override
    public boolean registerInteraction(boolean needShowVideoAd,AdEntity adEntity,ViewGroup convertView,View clickView) {
        Object adView = adEntity.getLoad();
        if(adView instanceof View){
            // removeAllViewsInLayout clears the children without requesting a layout pass; addView
            // below requests one.
            convertView.removeAllViewsInLayout();
            ViewParent p = ((View)adView).getParent();
            if(p!=null)
            {
                ViewGroup cp = (ViewGroup)p;
                cp.removeView((View)adView);
            }
            convertView.addView((View)adView);
        }
        return true;
    }
}
