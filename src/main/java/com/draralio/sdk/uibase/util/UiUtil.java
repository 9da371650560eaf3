package com.draralio.sdk.uibase.util;

import android.content.Context;

import com.draralio.sdk.common.util.FSScreen;

/**
 * Pixel conversions for the SDK's views, done by FSScreen.
 */
public class UiUtil {

    public static int dip2px(Context context, float dp) {
        return (int) FSScreen.dip2px(context, dp);
    }

    public static int dip2px(Context context, int dp) {
        return FSScreen.dip2px(context, dp);
    }

    public static int px2dip(Context context, int px) {
        return FSScreen.px2dip(context, px);
    }
}
