package com.draralio.sdk.adlib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.request.AdRequestListener;

import java.util.List;

/**
 * Stand-in for the GDT (Tencent) ad wrapper library's helpers (an ad service that is not rebuilt):
 * a request answers "no ad"; with no ad loaded, show, pause and resume have nothing to do.
 */
public class GDTAdRequestUtil {

    public static void requestGDT(Activity activity, AdEntity entity, AdRequestListener listener) {
        listener.onFail(entity.getAdSlotId(), "no ad");
    }

    public static void showNativeGDT(Context context, AdEntity entity, ViewGroup container, List<View> clickViews) {
    }

    public static void pauseNativeGDT(AdEntity entity) {
    }

    public static void resumeNativeGDT(Context context, AdEntity entity, ViewGroup container, List<View> clickViews) {
    }
}
