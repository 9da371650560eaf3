package com.draralio.sdk.ui.ad.ylad.engine;

import android.view.View;
import android.widget.RelativeLayout;

import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.entity.AdConfig;
import com.draralio.sdk.ui.ad.entity.mt.MTAdConfig;
import com.draralio.sdk.ui.ad.ylad.engine.adapter.PrePlayerAdapter;
import com.draralio.sdk.ui.ad.ylad.view.AdRelativeLayout;

public class PrePlayerEngine extends YLAdEngine<AdRelativeLayout> {

    public PrePlayerEngine() {
        super(AdConstants.AdName.PRE_PLAYER);
    }

    /**
     * 请使用该方法定制化自己的广告样式
     * 提供了默认的渲染器
     */
    @Override
    public RenderAdAdapter<AdRelativeLayout> createAdapter() {
        // Uses the default PrePlayerAdapter only while the container is still alive. Otherwise it
        // falls back to the base, which returns null, so nothing gets rendered.
        return view != null && view.get() != null ? new PrePlayerAdapter(view.get(), innerListener) : super.createAdapter();
    }

    @Override
    protected void addViewToUI(View adView) {
        // The adapter is created and bound before the view is attached, so rootView exists for the
        // countdown below; nothing is rendered, so no show is reported for an empty entity.
        if (render == null) render = createAdapter();
        if (render != null) render.setEngine(this);
        super.addViewToUI(adView);
        if (render instanceof PrePlayerAdapter && render.rootView != null){
            MTAdConfig.PageConfig config = AdConfig.getInstance().getConfigByPos(AdConstants.AdName.PRE_PLAYER.value);
            // Five seconds unless the position config gives a positive show_time.
            int showTime = 5;
            if (config != null && config.getShow_time() > 0){
                // show_time is in milliseconds and the division truncates: 3000 gives 3, 2500
                // gives 2.
                showTime = config.getShow_time()/1000;
            }
            ((PrePlayerAdapter)render).addTimeView((RelativeLayout) render.rootView, 15,showTime);
        }
    }
}
