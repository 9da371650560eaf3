package com.draralio.sdk.ui.ad.ylad.engine;

import android.view.View;
import android.widget.RelativeLayout;

import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.entity.AdConfig;
import com.draralio.sdk.ui.ad.entity.mt.MTAdConfig;
import com.draralio.sdk.ui.ad.ylad.engine.adapter.PostPlayerAdapter;
import com.draralio.sdk.ui.ad.ylad.view.AdRelativeLayout;

/**
 * After-playback engine that renders into an AdRelativeLayout.
 */
public class PostPlayerEngine extends YLAdEngine<AdRelativeLayout> {

    public PostPlayerEngine() {
        super(AdConstants.AdName.POST_PLAYER);
    }

    @Override
    public RenderAdAdapter<AdRelativeLayout> createAdapter() {
        return view != null && view.get() != null ? new PostPlayerAdapter(view.get(), innerListener) : super.createAdapter();
    }

    @Override
    protected void addViewToUI(View adView) {
        // The adapter is created and bound before the view is attached, so rootView exists for the
        // countdown below; nothing is rendered, so no show is reported for an empty entity.
        if (render == null) render = createAdapter();
        if (render != null) render.setEngine(this);
        super.addViewToUI(adView); //添加到播放器view上
        if (render != null && render.rootView != null) {
            MTAdConfig.PageConfig config = AdConfig.getInstance().getConfigByPos(AdConstants.AdName.POST_PLAYER.value);
            // The show time from config is in ms and is cut to whole seconds: 5000 gives 5. If it
            // is missing or not positive, 5 is used. Values under 1000 give 0.
            int time = 5;
            if (config != null && config.getShow_time() > 0) {
                time = config.getShow_time() / 1000;
            }
            ((PostPlayerAdapter) render).addTimeView((RelativeLayout) render.rootView, 15, time);
        }
    }
}
