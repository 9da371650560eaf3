package com.draralio.sdk.ui.ad;

import static org.robolectric.Shadows.shadowOf;

import com.draralio.adserver.AdServer;
import com.draralio.sdk.common.util.Item;
import com.draralio.sdk.common.util.Preference;
import com.draralio.sdk.net.Urls;
import com.draralio.sdk.ui.ad.entity.AdConfig;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.request.AdRequestListener;
import com.draralio.sdk.ui.ad.request.mt.MTAdRequestImpl;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The ad tests run against the ad server replacement: the SDK's ad, config and report hosts point
 * at it, and the ad config starts afresh for each test.
 */
public abstract class AdHost {
    protected AdServer server;

    private String[] urls;

    @Before
    public void startServer() throws Exception {
        urls = new String[]{Urls.AD_URL, Urls.COMMON_URL, Urls.REPORT_URL};
        server = start();
    }

    /** Puts the SDK's hosts back and leaves no ad config to the tests that follow. */
    @After
    public void stopServer() throws Exception {
        server.stop();
        Urls.AD_URL = urls[0];
        Urls.COMMON_URL = urls[1];
        Urls.REPORT_URL = urls[2];
        resetConfig();
        Preference.instance().putString(Item.PREF_AD_CONFIG, "");
    }

    public static AdServer start() throws Exception {
        resetConfig();
        Preference.instance().putString(Item.PREF_AD_CONFIG, "");
        AdServer server = new AdServer();
        Urls.AD_URL = Urls.COMMON_URL = Urls.REPORT_URL = server.url();
        return server;
    }

    /** A fresh AdConfig, as after the app's restart. */
    public static void resetConfig() throws Exception {
        Field f = AdConfig.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Fetches the ad-position config the way the channel screen does and waits for it. */
    public static void loadConfig() throws Exception {
        AdConfig.getInstance().refreshAdConfig();
        waitFor(() -> AdConfig.getInstance().getAdConfig() != null);
    }

    /** Asks the ad server for the slot's ad the way the feed items do, and waits for it. */
    public static AdEntity fetch(String slotId) throws Exception {
        AdEntity slot = new AdEntity();
        slot.setAdSlotId(slotId);
        final AdEntity[] ad = new AdEntity[1];
        new MTAdRequestImpl().requestAd(slot, new AdRequestListener() {
            @Override
            public void onSuccess(AdEntity entity) {
                ad[0] = entity;
            }

            @Override
            public void onFail(String adSlotId, String msg) {
            }
        });
        waitFor(() -> ad[0] != null);
        return ad[0];
    }

    /** Runs the main looper until the condition holds (answers come in on other threads). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets answers in flight and posted work run: the main looper over half a second. */
    public static void settle() throws Exception {
        for (int i = 0; i < 15; i++, Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        }
    }

    /** The paths (with the pid) of the tracker calls the server got, in order. */
    public static List<String> tracks(AdServer server) {
        List<String> list = new ArrayList<>();
        for (AdServer.Hit hit : server.received("/track/")) list.add(hit.path + ":" + hit.params.get("pid"));
        return list;
    }
}
