package com.draralio.sdk;

import android.app.Application;

import com.draralio.sdk.common.BaseApp;
import com.draralio.sdk.common.crash.YLCrashCore;
import com.draralio.sdk.common.net.observer.FSNetMonitor;
import com.draralio.sdk.common.util.FSMediaScreen;
import com.draralio.sdk.common.util.FSUdid;
import com.draralio.sdk.common.util.Item;
import com.draralio.sdk.common.util.NFLib;
import com.draralio.sdk.common.util.NFSDevice;
import com.draralio.sdk.common.util.Preference;
import com.draralio.sdk.net.request.YLInitRequest;

/**
 * The SDK's entry: the host app gives its Application and the access key and token it was issued,
 * then build() sets up the SDK's parts, asks the config host for the API domains and opens the
 * request classes (hasInit).
 */
public class YLInit {
    public static boolean hasInit = false;
    private static volatile YLInit instance;

    private Application application;
    private String accessKey;
    private String accessToken;

    private YLInit() {
    }

    public static YLInit getInstance() {
        if (instance == null) {
            synchronized (YLInit.class) {
                if (instance == null) instance = new YLInit();
            }
        }
        return instance;
    }

    public YLInit setApplication(Application application) {
        this.application = application;
        return this;
    }

    public YLInit setAccessKey(String accessKey) {
        this.accessKey = accessKey;
        return this;
    }

    public YLInit setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    /**
     * Needs the application; the key and token are kept where FSDevice.Client reads them.
     */
    public void build() {
        if (application == null) {
            throw new IllegalStateException("YLInit needs setApplication before build");
        }
        BaseApp.init(application);
        Preference.instance().init(application);
        FSUdid.getInstance().init(application);
        NFSDevice.initAID(application);
        NFLib.initLib(application);
        FSNetMonitor.getInstance().init(application);
        FSMediaScreen.init(application);
        YLCrashCore.instance().init(application, true, "com.draralio.sdk");
        Preference.instance().putString(Item.PREF_ACCESS_KEY, accessKey == null ? "" : accessKey);
        Preference.instance().putString(Item.PREF_ACCESS_TOKEN, accessToken == null ? "" : accessToken);
        YLInitRequest.instance().init();
        hasInit = true;
    }
}
