package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for a Pangle (TT) full-screen vertical feed ad.
 */
public class TTDrawFeedAd extends TTFeedAd {
    TTDrawFeedAd(Context context, String codeId) {
        super(context, codeId);
    }

    public void setCanInterruptVideoPlay(boolean can) {
    }
}
