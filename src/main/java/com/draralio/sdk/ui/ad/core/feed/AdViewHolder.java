/*
 * Base holder for ad rows. It reports an ad show when the row is attached with an entity that has
 * materials. Attachment is tracked through the OnViewAttachListener callbacks. reportShow sets the
 * report height and request height from getReqHeight before calling AdReport. Subclasses supply
 * the binding, and the flags are set by whoever creates the holder.
 */
package com.draralio.sdk.ui.ad.core.feed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draralio.sdk.common.download.Download;
import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.report.AdReport;
import com.draralio.sdk.uibase.ui.adapter.OnViewAttachListener;

public abstract class AdViewHolder extends RecyclerView.ViewHolder implements OnViewAttachListener {
    public AdEntity adEntity;
    /**
     * AdOnCreateViewHolderListener sets this to false for default-type holders.
     */
    public boolean needScale = true;
    public boolean needPlayIcon = true;
    public boolean isBanner = false;

    protected ImgLoadCallBack imgLoadCallBack;


    public AdViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void onBindViewHolder(int position, Object data);

    public abstract void bindData(AdEntity entity);

    public void updateState() {

    }

    public void setImgLoadCallBack(ImgLoadCallBack imgLoadCallBack) {
        this.imgLoadCallBack = imgLoadCallBack;
    }

    public void updateProgress(Download download) {

    }

    private boolean isViewAtach = false;

    @Override
    public void onViewAttachedToWindow() {
        isViewAtach = true;
        // Every attach can report again; reportShow itself only checks attachment and materials.
        reportShow();
    }

    @Override
    public void onViewDetachedFromWindow() {
        isViewAtach = false;
    }

    @Override
    public boolean isViewAttach() {
        return isViewAtach;
    }

    public void reportShow() {
        if (isViewAtach && adEntity != null && adEntity.getMaterials()!=null && !adEntity.getMaterials().isEmpty()) {
            adEntity.getAdReportParams().height = adEntity.getAdReportParams().reqHeight = getReqHeight();
            AdReport.getInstance().reportShowOld(adEntity, itemView);
        }
    }

    public int getReqHeight() {
        // Height of a 16:9 area across the screen width plus 50dp; a 1080px-wide screen gives
        // 607px plus 50dp converted to px.
        return FSScreen.getScreenWidth(itemView.getContext()) * 9 / 16 + FSScreen.dip2px(itemView.getContext(), 50);
    }

    public interface ImgLoadCallBack{
        void ready(int x, int y);
    }
}
