package com.draralio.sdk.ui.ad.request;

import com.draralio.sdk.ui.ad.entity.AdEntity;

public interface AdRequestListener {
    void onSuccess(AdEntity entity);
    /**
     * Receives the slot id of the failed request and a reason text.
     */
    void onFail(String adSlotId, String msg);
}
