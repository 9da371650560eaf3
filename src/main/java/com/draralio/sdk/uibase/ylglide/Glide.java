package com.draralio.sdk.uibase.ylglide;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.RequestManager;

/**
 * The SDK's name for Glide: requests go to the real Glide. check is the switch that
 * YLUIConfig.sslCheckClose turns off; the real Glide fetches through the system's HTTPS checks
 * either way.
 */
public class Glide {
    public static boolean check = true;

    public static RequestManager with(Context context) {
        return com.bumptech.glide.Glide.with(context);
    }

    public static RequestManager with(View view) {
        return com.bumptech.glide.Glide.with(view);
    }
}
