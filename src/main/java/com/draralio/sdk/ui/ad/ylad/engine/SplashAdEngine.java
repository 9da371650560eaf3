/*
 * Shows a full-screen first-party splash ad in a frame layout. renderAd replaces the container's
 * children with the splash layout, loads the first material's image, and sends skip and image
 * clicks to the engine's inner listener. A delayed main-thread task reports onTimeOver after 4
 * seconds unless onDestroy has set isCancel. Third-party ad views do not use that layout: they
 * replace the container's content through addViewToUI.
 */
package com.draralio.sdk.ui.ad.ylad.engine;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.draralio.sdk.common.util.ExecutorUtil;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.Adjump;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.ylad.view.AdFrameLayout;
import com.draralio.sdk.uibase.util.ImageLoader;

public class SplashAdEngine extends YLAdEngine<AdFrameLayout> {

    /**
     * Set only by onDestroy. It stops the pending timeout callback from firing after teardown.
     */
    private boolean isCancel = false;

    public SplashAdEngine() {
        super(AdConstants.AdName.SPLASH);
        // Runs after super has loaded adEntities, so the 720 by 1280 size lands on the first
        // entity. This only happens when hasAd finds that entity with a slot id; otherwise the
        // call does nothing.
        setAdSize(720, 1280);
    }

    @Override
    protected void addViewToUI(View adView) {
        // Unlike the base version, this clears the container first, so a third-party splash view
        // always replaces whatever was shown.
        if (view != null) {
            ViewGroup groupView = view.get();
            if (groupView != null) {
                groupView.removeAllViewsInLayout();
                groupView.addView(adView);
            }
        }
    }

    @Override
    public void setAdSize(int with, int height) {
        if (hasAd()) {
            adEntities.get(0).setWith(with);
            adEntities.get(0).setHeight(height);
        }
    }

    @Override
    protected void renderAd(final AdEntity entity) {
        // Only the first material's image is used, so an entity with no materials renders nothing
        // and reports no show.
        if (entity.getMaterials() == null || entity.getMaterials().isEmpty()) return;

        final AdFrameLayout rootView = view.get();
        if (rootView == null) return;
        rootView.removeAllViewsInLayout();
        View.inflate(rootView.getContext(), R.layout.yl_splash_ad, rootView);

        ImageView image = (ImageView) rootView.findViewById(R.id.image);
        ImageLoader.load(image, entity.getMaterials().get(0).getImg());
        if (innerListener != null) {
            // 202 is the type code the engine uses for its own ads, the same value request and
            // onError use for the first-party path.
            innerListener.onShow(202, true, entity);
        }
        rootView.findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (innerListener != null) {
                    innerListener.onSkip(202, true, entity);
                }
            }
        });
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (innerListener != null) {
                    innerListener.onClick(202, true, entity);
                }
                Adjump.adJump(v.getContext(), v, entity);
            }
        });

        // The timeout fires 4000 ms after rendering whether or not the user skipped or clicked.
        // Only onDestroy, through isCancel, suppresses it.
        ExecutorUtil.instance.executeInMain(new Runnable() {
            @Override
            public void run() {
                if (!isCancel && innerListener!=null) innerListener.onTimeOver(202, true, entity);
            }
        }, 4000);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy, so the flag is in place before any later main-thread tick can
        // run the timeout.
        isCancel = true;
    }
}
