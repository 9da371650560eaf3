package com.draralio.sdk.ui.ad.request;

import com.draralio.sdk.common.net.Request;
import com.draralio.sdk.net.NSubscriber2;
import com.draralio.sdk.ui.ad.entity.AdEntity;

/**
 * Each ad source implements both the ad fetch and the configuration fetch on top of Request.
 */
public abstract class AdRequest extends Request {

    public abstract void requestAd(AdEntity ad, AdRequestListener listener);
    public abstract void requestAdConfig(NSubscriber2 listener);
}
