/*
 * Fetches one ad for a slot from the ad server and reports it through a YLAdListener, turning the
 * response into a new AdEntity that keeps the caller's placement fields.
 */
package com.draralio.sdk.ui.ad.ylad;

import android.text.TextUtils;

import com.draralio.sdk.common.net.Request;
import com.draralio.sdk.net.NSubscriber2;
import com.draralio.sdk.net.Urls;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.mt.MTAdEntity;
import com.draralio.sdk.ui.ad.request.mt.MTAdRequestHelper;
import com.draralio.sdk.ui.ad.request.mt.MTAdResponseHelper;

import java.util.UUID;

public class YLAdRequest extends Request {

    public void requestAd(AdEntity adEntity, YLAdListener adListener) {
        String slotId = adEntity.getAdSlotId();
        // An empty slot id ends the call with no request and no callback, so a listener waiting on
        // it hears nothing.
        if (TextUtils.isEmpty(slotId)) return;
        request(Urls.getAdUrl("/s?"), MTAdRequestHelper.getRequestParam(adEntity), new NSubscriber2<MTAdEntity>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (adListener != null)
                    adListener.onError(202, adEntity, e.getMessage());
            }

            @Override
            public void onNext(MTAdEntity mtAdEntity) {
                super.onNext(mtAdEntity);
                // Without a listener the response is not even converted.
                if (adListener != null) {
                    // A null result means the response held no usable ad; it is reported as an
                    // error carrying the caller's original entity.
                    AdEntity newEntity = MTAdResponseHelper.getAdEntity(slotId, mtAdEntity);
                    if (newEntity != null) {
                        // Each converted response gets its own request id. Sources, goods id,
                        // position, index and channel are copied from the request entity because
                        // the converter only receives the slot id. The ad source is taken from the
                        // request only when the response supplied none.
                        newEntity.setReqId(UUID.randomUUID().toString());
                        newEntity.setSuccess(true);
                        newEntity.setSources(adEntity.getSources());
                        if (newEntity.getAdSource() == null) {
                            newEntity.setAdSource(adEntity.getAdSource());
                        }
                        newEntity.setGoods_id(adEntity.getGoods_id());
                        newEntity.setAdPos(adEntity.getAdPos());
                        newEntity.setIdx(adEntity.getIdx());
                        newEntity.setIndex(adEntity.getIndex());
                        newEntity.setPosition(adEntity.getPosition());
                        newEntity.setChannelID(adEntity.getChannelID());
                        adListener.onSuccess(202, true, null, newEntity);
                    } else {
                        adListener.onError(202, adEntity, "no ad");
                    }
                }
            }
        });
    }
}
