/*
 * Runs the single-image placement. requestDirect fetches an ad through YLAdRequest and merges the
 * result into the engine's existing AdEntity. renderAd then loads the first material's image into
 * the attached ImageView, reports a show, and wires clicks to the listener and the ad jump.
 * Callers hear results only through innerListener.
 */
package com.draralio.sdk.ui.ad.ylad.engine;

import android.view.View;
import android.widget.ImageView;

import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.ui.ad.Adjump;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.ylad.YLAdRequest;
import com.draralio.sdk.ui.ad.ylad.YLAdSimpleListener;
import com.draralio.sdk.ui.ad.ylad.view.AdImageView;
import com.draralio.sdk.uibase.util.ImageLoader;

import java.util.UUID;

public class CoolAdEngine extends YLAdEngine<AdImageView> {

    public CoolAdEngine() {
        super(AdConstants.AdName.COLL);
    }

    @Override
    protected boolean requestDirect(AdEntity adEntity) {
        // No request is sent unless hasAd() holds, but the method returns true either way.
        if (hasAd()) {
            YLAdRequest adRequest = getAdRequest();
            adRequest.requestAd(adEntity, new YLAdSimpleListener(){
                @Override
                public void onSuccess(int source, boolean from, View adView, AdEntity newEntity) {
                    // The response is copied field by field into the original entity rather than
                    // replacing it, so anyone holding adEntity sees the new materials and reports.
                    // The request id set in YLAdRequest is replaced here by another new one.
                    adEntity.setIdx(newEntity.getIdx());
                    adEntity.setSuccess(true);
                    adEntity.setMaterials(newEntity.getMaterials());
                    adEntity.setClickReport(newEntity.getClickReport());
                    adEntity.setShowReports(newEntity.getShowReports());
                    adEntity.setExtraData(newEntity.getExtraData());
                    adEntity.setReqId(UUID.randomUUID().toString());
                    if (innerListener != null)
                        innerListener.onSuccess(202, true, null, adEntity);
                }

                @Override
                public void onError(int source, AdEntity adSource, String msg) {
                    FSLogcat.e("CoolAdEngine", "load cool AD failed:" + msg);
                    if (innerListener != null)
                        innerListener.onError(source, adSource, msg);
                }
            });
        }
        return true;
    }

    @Override
    protected void renderAd(AdEntity adEntity) {
        super.renderAd(adEntity);
        if (view == null) return;
        ImageView imageView = view.get();
        // With no material there is nothing to draw, so no show is reported.
        if (imageView == null || adEntity.getMaterials().isEmpty()) return;

        final String url = adEntity.getMaterials().get(0).getImg();
        // Only an all-lowercase or all-uppercase .gif suffix goes to the animated loader; a
        // mixed-case ".Gif" loads as a still image.
        if (url.endsWith(".gif") || url.endsWith(".GIF")) {
            ImageLoader.loadGif(imageView, url);
        } else {
            ImageLoader.load(imageView, url);
        }
        // The show is reported as soon as loading starts, not when the image has finished loading.
        if (innerListener != null)
            innerListener.onShow(202, true, adEntity);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (innerListener != null)
                    innerListener.onClick(202, true, adEntity);

                Adjump.adJump(v.getContext(), v, adEntity);
            }
        });
    }


}
