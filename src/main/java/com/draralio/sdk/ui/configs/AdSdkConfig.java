/*
 * Process-wide holder for the AdCallback and AdListener used by the ad code; setters return this
 * for chaining, and getters return null until set.
 */
package com.draralio.sdk.ui.configs;

/**
 * 给广告sdk配置一些必须的参数
 */
public class AdSdkConfig {

    private static volatile AdSdkConfig instance;
    private AdCallback adCallback;
    private AdListener adListener;

    private AdSdkConfig() {
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the lock makes concurrent first calls share one.
     */
    public static AdSdkConfig getInstance() {
        if (instance == null) {
            synchronized (AdSdkConfig.class) {
                if (instance == null)
                    instance = new AdSdkConfig();

            }
        }
        return instance;
    }

    public AdSdkConfig setAdCallback(AdCallback adCallback) {
        this.adCallback = adCallback;
        return this;
    }

    public AdCallback getAdCallback() {
        return adCallback;
    }

    public AdSdkConfig setAdListener(AdListener adListener) {
        this.adListener = adListener;
        return this;
    }

    public AdListener getAdListener() {
        return adListener;
    }

}
