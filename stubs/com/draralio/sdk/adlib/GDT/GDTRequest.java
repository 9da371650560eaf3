package com.draralio.sdk.adlib.GDT;

import android.content.Context;

import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.request.AdRequestListener;

/**
 * Stand-in for the GDT (Tencent) ad wrapper library's request (an ad service that is not rebuilt):
 * every slot it is asked for answers "no ad", so the engine moves on to the next source.
 */
public class GDTRequest {

    public GDTRequest(String appId, Context context) {
    }

    public void request(AdEntity entity, AdRequestListener listener) {
        listener.onFail(entity.getAdSource().getPsid(), "no ad");
    }

    public void destroy(AdEntity entity) {
        entity.setLoad(null);
    }
}
