package com.draralio.sdk.player;

import android.content.Context;
import android.view.TextureView;

/**
 * The TextureView that PlayerView renders into; PlayerView scales it to fit or crop the video.
 */
public class LTextureView extends TextureView {

    public LTextureView(Context context) {
        super(context);
    }
}
