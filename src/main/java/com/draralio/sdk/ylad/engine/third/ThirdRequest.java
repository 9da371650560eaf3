package com.draralio.sdk.ylad.engine.third;

import android.content.Context;
import android.view.ViewGroup;

import com.draralio.sdk.ylad.YLInnerAdListener;
import com.draralio.sdk.ylad.constant.YLAdConstants;
import com.draralio.sdk.ylad.entity.AdBottom;
import com.draralio.sdk.ylad.entity.YLAdEntity;

/**
 * One kind of third-party ad (feed, draw, full screen, reward) of a network.
 */
public interface ThirdRequest {

    void request(YLInnerAdListener listener, AdBottom bottom, YLAdEntity adEntity, YLAdConstants.AdName id,
                 Context context);

    void onRender(AdBottom bottom, ViewGroup parent, YLInnerAdListener listener);

    void onPause(AdBottom bottom);

    void onResume(AdBottom bottom);

    void onDestroy(AdBottom bottom);
}
