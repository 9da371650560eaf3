package com.draralio.sdk.uibase.ylglide;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.RequestManager;

/**
 * The SDK's name for Glide: requests go to the real Glide; check is the SDK's switch for checking
 * image hosts' certificates, which YLUIConfig.sslCheckClose turns off.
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
