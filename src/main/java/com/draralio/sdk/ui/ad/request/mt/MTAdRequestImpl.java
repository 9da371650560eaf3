package com.draralio.sdk.ui.ad.request.mt;

import android.text.TextUtils;

import com.draralio.sdk.net.NSubscriber2;
import com.draralio.sdk.net.Path;
import com.draralio.sdk.net.Urls;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.mt.MTAdEntity;
import com.draralio.sdk.ui.ad.request.AdRequest;
import com.draralio.sdk.ui.ad.request.AdRequestListener;

import java.util.HashMap;
import java.util.Map;

public class MTAdRequestImpl extends AdRequest {

    @Override
    public void requestAd(AdEntity ad, AdRequestListener adListener) {
        final String adSlotId = ad.getAdSlotId();
        // An empty slot id reports a failure to the listener without sending a request.
        if (TextUtils.isEmpty(adSlotId)) {
            if (adListener != null) {
                adListener.onFail(String.valueOf(adSlotId), "no ad slot id");
            }
            return;
        }

        request(Urls.getAdUrl("/s?"), MTAdRequestHelper.getRequestParam(ad), new NSubscriber2<MTAdEntity>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (adListener != null) {
                    // Network or parse errors report the slot id and the exception message, which
                    // may be null.
                    adListener.onFail(String.valueOf(adSlotId), e.getMessage());
                }
            }

            @Override
            public void onNext(MTAdEntity mtAdEntity) {
                super.onNext(mtAdEntity);
                if (adListener != null) {
                    // A response the helper cannot map, with no materials or a ctype other than 4,
                    // is reported as "no ad".
                    AdEntity entity = MTAdResponseHelper.getAdEntity(adSlotId, mtAdEntity);
                    if (entity != null) {
                        adListener.onSuccess(entity);
                    } else {
                        adListener.onFail(String.valueOf(adSlotId), "no ad");
                    }
                }
            }
        });
    }


    @Override
    public void requestAdConfig(NSubscriber2 adListener) {
        // Without a listener the config request is never sent.
        if (adListener == null) return;
        Map<String, String> map = new HashMap<>();
        map.put("os", "android");
        request(Urls.getCommonUrl(Path.VIDEO_AD_CONFIG), map, adListener);
    }

}
