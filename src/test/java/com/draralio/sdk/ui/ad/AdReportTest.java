package com.draralio.sdk.ui.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;

import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.report.AdReport;
import com.draralio.sdk.ui.ad.ylad.view.AdFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdReportTest extends AdHost {



    @Test
    public void clickTrackerWaitsForTheShowAndCarriesTheTouchAndSize() throws Exception {
        AdEntity ad = AdHost.fetch("1001");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdFrameLayout view = new AdFrameLayout(activity);
        activity.setContentView(view);
        AdHost.settle();
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, 12, 22, 0));
        AdUtils.setXY(ad, view);

        // A click before the show has gone out is held back.
        AdReport.getInstance().reportAdClick(ad, false);
        AdHost.settle();
        assertTrue(AdHost.tracks(server).isEmpty());
        assertEquals(2, ad.getReportEvent().getClick().getState());

        AdReport.getInstance().reportShowOld(ad, view);
        AdHost.waitFor(() -> AdHost.tracks(server).size() == 2);
        assertEquals(Arrays.asList("/track/show:1001", "/track/click:1001"), AdHost.tracks(server));
        Map<String, String> show = server.received("/track/show").get(0).params;
        assertEquals(String.valueOf(view.getWidth()), show.get("w"));
        assertEquals(String.valueOf(view.getHeight()), show.get("h"));
        assertTrue(Long.parseLong(show.get("ms")) > 1_000_000_000_000L);
        Map<String, String> click = server.received("/track/click").get(0).params;
        assertEquals("10", click.get("dx"));
        assertEquals("20", click.get("dy"));
        // The longer macro is filled first, so _DOWNX_POS_I_ is not read as _DOWNX_POS_.
        assertEquals("12.0", click.get("ux"));
        assertEquals("22.0", click.get("uy"));
        // Each tracker goes out once.
        AdReport.getInstance().reportAdClick(ad, false);
        AdReport.getInstance().reportAdShow(ad);
        AdHost.settle();
        assertEquals(2, AdHost.tracks(server).size());
    }
}
