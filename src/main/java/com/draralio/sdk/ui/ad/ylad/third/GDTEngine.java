package com.draralio.sdk.ui.ad.ylad.third;

import android.content.Context;
import android.view.View;

import com.draralio.sdk.adlib.GDT.GDTRequest;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.request.AdRequestListener;
import com.draralio.sdk.ui.ad.ylad.YLAdListener;

/**
 * Serves an engine slot from the GDT network through the adlib wrapper; a loaded ad's view is
 * handed to onSuccess, a failure to onError with the source's alli.
 */
public class GDTEngine {
    private final GDTRequest request;

    public GDTEngine(String appId, Context context) {
        request = new GDTRequest(appId, context);
    }

    public void request(final YLAdListener listener, final AdEntity entity, AdConstants.AdName name) {
        final int alli = entity.getAdSource().getAlli();
        request.request(entity, new AdRequestListener() {
            @Override
            public void onSuccess(AdEntity ad) {
                View view = ad.getLoad() instanceof View ? (View) ad.getLoad() : null;
                listener.onSuccess(alli, false, view, ad);
            }

            @Override
            public void onFail(String adSlotId, String msg) {
                listener.onError(alli, entity, msg);
            }
        });
    }

    public void destroyEntity(AdEntity entity) {
        request.destroy(entity);
    }
}
