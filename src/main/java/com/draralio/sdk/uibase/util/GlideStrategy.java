/*
 * Declares image-loading operations an implementation must provide: plain loads with a placeholder
 * or callback, blur, circular crop, rounded corners, and blur with a radius and sample.
 */
package com.draralio.sdk.uibase.util;

import android.widget.ImageView;

public interface GlideStrategy {

    void load(ImageView iv, String url);

    void load(ImageView iv, String url, int place_holder);

    void load(ImageView iv, String url, ImageLoader.Callback callback);

    void blur(ImageView iv, int place_holder, String url);

    void loadCpRound(ImageView iv, String url);

    void loadRound(ImageView iv, String url, int roundPx, int roundColor);

    void loadRound(ImageView iv, String url, int roundPx, ImageLoader.Callback callback);

    void loadBlur(ImageView iv, String url, int radius, int sample);
}
