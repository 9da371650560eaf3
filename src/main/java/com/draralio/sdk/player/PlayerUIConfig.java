/*
 * Process-wide holder for the video surface scaling mode, which defaults to crop until set.
 */
package com.draralio.sdk.player;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 播放器UI配置
 */

public class PlayerUIConfig {
    public static final int SURFACE_MODEL_FIT = 0; //比例
    public static final int SURFACE_MODEL_CROP = 1; //裁剪

    /**
     * Source-retention marker only; it is not checked at runtime, so the setter accepts any int.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SurfaceModel {}

    private static volatile PlayerUIConfig mInstance;

    public static PlayerUIConfig getInstance() {
        if (mInstance == null) {
            synchronized (PlayerUIConfig.class) {
                if (mInstance == null) {
                    mInstance = new PlayerUIConfig();
                }
            }
        }
        return mInstance;
    }

    private PlayerUIConfig() {
    }

    /**
     * Starts as SURFACE_MODEL_CROP and is shared by every caller of the singleton.
     */
    private @SurfaceModel int videoSurfaceModel = SURFACE_MODEL_CROP; //全局设置

    public void setVideoSurfaceModel(@SurfaceModel int videoSurfaceModel) {
        this.videoSurfaceModel = videoSurfaceModel;
    }

    public @SurfaceModel  int getVideoSurfaceModel() {
        return videoSurfaceModel;
    }

}
