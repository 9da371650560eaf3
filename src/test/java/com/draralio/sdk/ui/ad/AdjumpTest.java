package com.draralio.sdk.ui.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.report.AdReport;
import com.draralio.sdk.ui.view.LittleVideoUiView;
import com.draralio.sdk.ui.web.WebAdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdjumpTest extends AdHost {
    private Activity activity;
    private AdEntity ad;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ad = AdHost.fetch("1001");
        AdReport.getInstance().reportAdShow(ad);
        AdHost.waitFor(() -> ad.getReportEvent().getShow().getState() == 4);
    }


    @Test
    public void deeplinkOpensTheInstalledAppAndReportsIt() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("gallarel-demo://garden?from=1001"));
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "demo.garden";
        app.activityInfo.name = "demo.garden.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, app);

        Adjump.jump(activity, new View(activity), ad);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("gallarel-demo://garden?from=1001", started.getDataString());
        AdHost.waitFor(() -> AdHost.tracks(server).size() == 4);
        assertEquals(Arrays.asList("/track/show:1001", "/track/click:1001", "/track/dp_begin:1001", "/track/dp_finish:1001"),
                AdHost.tracks(server));
    }

    @Test
    public void withoutTheAppTheLandingPageOpens() throws Exception {
        Adjump.jump(activity, new View(activity), ad);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebAdActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(server.url() + "/land/1001", started.getStringExtra("url"));
        AdHost.waitFor(() -> AdHost.tracks(server).contains("/track/dp_fail:1001"));
    }

    @Test
    public void aTextAdWithoutClickTrackersOpensItsLandingPage() throws Exception {
        LittleVideoUiView overlay = new LittleVideoUiView(activity);
        activity.setContentView(overlay);
        overlay.setAdEntity(AdHost.fetch("2203"));
        TextView text = overlay.findViewById(R.id.little_text_ad);
        assertEquals("Museum night", text.getText().toString());
        ((View) text.getParent()).performClick();
        assertEquals(server.url() + "/land/2203", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        AdHost.waitFor(() -> !server.received("/report/ad/click").isEmpty());
        assertEquals("2203", server.received("/report/ad/click").get(0).params.get("ad_id"));
    }
}
