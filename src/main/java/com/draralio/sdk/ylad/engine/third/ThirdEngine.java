package com.draralio.sdk.ylad.engine.third;

import android.content.Context;
import android.view.ViewGroup;

import com.draralio.sdk.ylad.YLInnerAdListener;
import com.draralio.sdk.ylad.constant.YLAdConstants;
import com.draralio.sdk.ylad.entity.AdBottom;
import com.draralio.sdk.ylad.entity.YLAdEntity;

/**
 * One third-party network in the ylad engine: set up with its app id, then request, render and
 * follow the host's lifecycle for a fallback source (AdBottom).
 */
public abstract class ThirdEngine {

    public abstract void init(Context context, String appid);

    public abstract void onRequest(YLInnerAdListener innerListener, AdBottom bottom, YLAdEntity adEntity,
                                   YLAdConstants.AdName id, Context context);

    public abstract void onRender(AdBottom bottom, ViewGroup parent, YLInnerAdListener listener);

    public abstract void onPause(AdBottom bottom);

    public abstract void onResume(AdBottom bottom);

    public abstract void onDestroy(AdBottom bottom);
}
