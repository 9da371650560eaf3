package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for a Kuaishou full-screen vertical (draw) ad: a plain view for its slot.
 */
public class KsDrawAd {
    private final long posId;
    private AdInteractionListener listener;

    KsDrawAd(long posId) {
        this.posId = posId;
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public View getDrawView(Context context) {
        return KsLoadManager.plainView(context, posId, () -> {
            if (listener != null) listener.onAdShow();
        }, v -> {
            if (listener != null) listener.onAdClicked();
        });
    }
}
