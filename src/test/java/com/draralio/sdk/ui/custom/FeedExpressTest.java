package com.draralio.sdk.ui.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.MediaList;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.Served;
import com.draralio.sdk.ui.video.VideoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedExpressTest {
    @Rule
    public final Served.Api api = new Served.Api();

    @Test
    public void cardShowsOneServedVideoAndATapOpensIt() throws Exception {
        final android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        final FrameLayout root = new FrameLayout(host);
        host.setContentView(root);
        final List<String> shown = new ArrayList<>();
        new FeedExpress().show(root, "3", new CustomListener() {
            public void onSuccess(int hashCode, MediaList mediaLists) {
            }

            public void onError(int hashCode, Throwable throwable) {
            }

            public void noData(int hashCode) {
            }

            public void onShow(View view, MediaInfo mediaInfo) {
                shown.add(mediaInfo.getVideo_id());
            }

            public void onClick(View view, MediaInfo mediaInfo) {
            }
        });
        Served.waitFor(() -> root.findViewById(R.id.tv_media_title) != null);
        assertEquals("Five-minute noodles", ((TextView) root.findViewById(R.id.tv_media_title)).getText().toString());
        assertEquals("Kitchen Corner", ((TextView) root.findViewById(R.id.tv_cp_name)).getText().toString());
        assertEquals("[v2]", shown.toString());

        root.performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("v2", ((MediaInfo) started.getSerializableExtra("data")).getVideo_id());
    }
}
