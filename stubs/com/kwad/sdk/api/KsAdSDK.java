package com.kwad.sdk.api;

import android.content.Context;

/**
 * Stand-in for the Kuaishou ad SDK entry (an ad service that is not rebuilt): there is nothing to
 * set up, and the load manager serves a plain ad for every slot it is asked for.
 */
public class KsAdSDK {
    private static final KsLoadManager loadManager = new KsLoadManager();

    public static void init(Context context, SdkConfig sdkConfig) {
    }

    public static KsLoadManager getLoadManager() {
        return loadManager;
    }
}
