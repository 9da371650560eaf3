package com.draralio.sdk.ui.web;

import android.content.Context;
import android.content.Intent;

/**
 * The landing page of an ad: a WebActivity of its own, so ad pages stand apart from the SDK's
 * pages. Like WebActivity, it passes the url only.
 */
public class WebAdActivity extends WebActivity {

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebAdActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
