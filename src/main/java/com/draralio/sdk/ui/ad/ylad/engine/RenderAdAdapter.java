/*
 * Base for renderers that draw a first-party ad entity into the container view held by the engine.
 * The engine calls setEngine and then renderAd, which stores the entity, lets the subclass fill
 * the root view through onRender, reports a show to the listener and makes the whole root view
 * open the ad target and report a click. onPause and onResume are empty hooks. onDestroy empties
 * and drops the root view, so subclasses that override it must call super.
 */
package com.draralio.sdk.ui.ad.ylad.engine;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.ui.ad.Adjump;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.ylad.YLAdListener;

/**
 * 如果无特殊样式定制需求,继承其子类使用
 * 如果有,直接继承他来定制自己的广告样式
 **/

public abstract class RenderAdAdapter<V extends View> {
    @Nullable
    protected V rootView;
    @Nullable
    protected AdEntity entity;
    protected YLAdListener listener;
    protected YLAdEngine<V> engine;

    @UiThread
    public abstract void onRender(@NonNull V rootView, @NonNull final AdEntity entity);

    public RenderAdAdapter(@NonNull V rootView, YLAdListener listener) {
        this.rootView = rootView;
        this.listener = listener;
    }

    /**
     * The show is reported as soon as onRender returns. A click listener that onRender sets on
     * rootView itself is replaced by the one set here.
     */
    final void renderAd(@NonNull final V rootView, @NonNull final AdEntity entity) {
        this.entity = entity;
        onRender(rootView, entity);
        if (listener != null) listener.onShow(entity.getAdAlli(), true, entity);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Adjump.adJump(v.getContext(), v, entity);
                if (listener != null) listener.onClick(entity.getAdAlli(), true, entity);
            }
        });
    }

    final void setEngine(@NonNull YLAdEngine<V> engine) {
        this.engine = engine;
    }

    public void onResume() {

    }

    public void onPause() {

    }


    /**
     * Only a ViewGroup root has its children removed. Any other root is just released, and later
     * renders need a root passed in again.
     */
    @CallSuper
    public void onDestroy() {
        if (rootView != null) {
            if (rootView instanceof ViewGroup) ((ViewGroup) rootView).removeAllViews();
            rootView = null;
        }
    }
}
