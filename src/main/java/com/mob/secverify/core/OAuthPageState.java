/*
 * A singleton store for the state of the authorization page. It holds two groups of extra views,
 * each paired with its own click listener, plus a single View, a page-event listener and a boolean
 * flag. Each setter stores a view list and its listener together, so they are always replaced as a
 * pair. reset clears every reference field but leaves flag alone, so the flag keeps its value
 * across pages until it is set explicitly.
 */
package com.mob.secverify.core;

import android.view.View;

import com.mob.secverify.CustomViewClickListener;
import com.mob.secverify.OAuthPageEventCallback;

import java.util.List;

/**
 * Save and get OAuth page states, such as custom views list and clicking listener.
 */
public class OAuthPageState {

    private List<View> customViews;
    private List<View> overlayViews;
    private CustomViewClickListener customViewClickListener;
    private CustomViewClickListener overlayClickListener;
    private View view;
    private OAuthPageEventCallback.PageEventListener eventCallback;
    /**
     * Not touched by reset; it changes only through setFlag.
     */
    private boolean flag;
    private static volatile OAuthPageState instance;

    private OAuthPageState() {
    }

    /**
     * Uses the same double-checked locking as LoginConfig, which relies on the volatile instance
     * field.
     */
    public static OAuthPageState getInstance() {
        if (instance == null) {
            synchronized (OAuthPageState.class) {
                if (instance == null) {
                    instance = new OAuthPageState();
                }
            }
        }
        return instance;
    }

    /**
     * The list is stored by reference, so later changes the caller makes to it are visible here.
     * Passing nulls clears both the list and its listener.
     */
    public void setCustomViews(List<View> customViews, CustomViewClickListener listener) {
        this.customViews = customViews;
        this.customViewClickListener = listener;
    }

    public void setOverlayViews(List<View> overlayViews, CustomViewClickListener clickListener) {
        this.overlayViews = overlayViews;
        this.overlayClickListener = clickListener;
    }

    public void setView(View view) {
        this.view = view;
    }

    public List<View> getCustomViews() {
        return customViews;
    }

    public List<View> getOverlayViews() {
        return overlayViews;
    }

    public CustomViewClickListener getCustomViewClickListener() {
        return customViewClickListener;
    }

    public CustomViewClickListener getOverlayClickListener() {
        return overlayClickListener;
    }

    public View getView() {
        return view;
    }

    /**
     * Because this singleton is static, the View references it holds stay reachable until they are
     * cleared here.
     */
    public void reset() {
        customViews = null;
        view = null;
        overlayViews = null;
        overlayClickListener = null;
        customViewClickListener = null;
        eventCallback = null;
    }

    public OAuthPageEventCallback.PageEventListener getEventCallback() {
        return eventCallback;
    }

    public void setEventCallback(OAuthPageEventCallback.PageEventListener eventCallback) {
        this.eventCallback = eventCallback;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
