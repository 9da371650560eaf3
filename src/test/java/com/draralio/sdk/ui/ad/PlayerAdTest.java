package com.draralio.sdk.ui.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.draralio.sdk.player.PlayerView;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.ylad.AdEngineFactory;
import com.draralio.sdk.ui.ad.ylad.engine.IYLAdEngine;
import com.draralio.sdk.ui.ad.ylad.view.AdRelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerAdTest extends AdHost {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AdHost.loadConfig();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }


    private AdRelativeLayout container() {
        AdRelativeLayout container = new AdRelativeLayout(activity);
        activity.setContentView(container);
        return container;
    }

    private static void seconds(int n) throws Exception {
        for (int i = 0; i < n * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        AdHost.settle();
    }

    @Test
    public void preRollPlaysCountsDownAndIsSkipped() throws Exception {
        AdRelativeLayout container = container();
        IYLAdEngine<AdRelativeLayout> engine = AdEngineFactory.getInstance().createPrePlayerEngine();
        engine.request(container);
        AdHost.waitFor(() -> !server.received("/report/ad/show").isEmpty() && !AdHost.tracks(server).isEmpty());
        assertTrue(container.getChildAt(0) instanceof PlayerView);
        TextView skip = container.findViewById(R.id.ad_skip_time);
        assertEquals("15s", ((TextView) container.findViewById(R.id.ad_total_time)).getText().toString());
        assertEquals("5  关闭广告", skip.getText().toString());
        assertEquals("4001", server.received("/report/ad/show").get(0).params.get("ad_id"));
        assertEquals("pre_player", server.received("/report/ad/show").get(0).params.get("ad_type"));
        seconds(5);
        assertEquals("  关闭广告", skip.getText().toString());
        ((View) skip.getParent()).performClick();
        AdHost.waitFor(() -> AdHost.tracks(server).contains("/track/skip:4001"));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void postRollFallsThroughToTheKsNetworkWithItsOwnCountdown() throws Exception {
        AdRelativeLayout container = container();
        IYLAdEngine<AdRelativeLayout> engine = AdEngineFactory.getInstance().createPostPlayerEngine();
        engine.request(container);
        AdHost.waitFor(() -> container.findViewById(R.id.ad_skip_time) != null);
        // The ad server has none for 4002; GDT answers no ad, KS serves its plain ad.
        assertEquals("KS ad 9403", ((TextView) container.getChildAt(0)).getText().toString());
        // One show report, the network's; the countdown takes the post-roll's own show_time.
        AdHost.waitFor(() -> !server.received("/report/ad/show").isEmpty());
        AdHost.settle();
        assertEquals(1, server.received("/report/ad/show").size());
        assertEquals("6", server.received("/report/ad/show").get(0).params.get("ad_source"));
        assertEquals("3  关闭广告", ((TextView) container.findViewById(R.id.ad_skip_time)).getText().toString());
    }
}
