package com.galvetor.moduleshort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.Served;
import com.draralio.sdk.ui.littlevideo.KSLittleVideoViewHolder;
import com.draralio.sdk.ui.littlevideo.LittleVideoActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class KsShortActivityTest {
    @Rule
    public final Served.Api api = new Served.Api();

    @Before
    public void setUp() throws Exception {
        Served.pagedUgcFeed(api.server);
    }

    private static String title(RecyclerView rv, int position) {
        return ((KSLittleVideoViewHolder.InnerViewHolder) rv.findViewHolderForAdapterPosition(position)).title.getText().toString();
    }

    @Test
    public void gridRefreshesLoadsMoreAndOpensTheTappedItem() throws Exception {
        final KsShortActivity activity = Robolectric.buildActivity(KsShortActivity.class).setup().get();
        final RecyclerView rv = activity.findViewById(R.id.rv_video);
        // the first page, then the footer asks for the next one: 8 videos and the footer
        Served.waitFor(() -> rv.getAdapter().getItemCount() == 9);
        Served.settle();
        assertEquals("page 0 item 0", title(rv, 0));
        rv.scrollToPosition(4);
        Served.settle();
        assertEquals("page 1 item 0", title(rv, 4));

        SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        refresh.setRefreshing(true);
        Thread.sleep(350);
        Served.pullToRefresh(refresh);
        Served.waitFor(() -> !refresh.isRefreshing());
        Served.settle();
        rv.scrollToPosition(0);
        Served.settle();
        assertEquals("page 0 item 0", title(rv, 0));

        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LittleVideoActivity.class.getName(), started.getComponent().getClassName());
        ArrayList<?> handed = (ArrayList<?>) started.getSerializableExtra("list");
        assertEquals("page 0 item 1", ((MediaInfo) handed.get(0)).getTitle());
        assertFalse(handed.isEmpty());

        LittleVideoActivity player = Robolectric.buildActivity(LittleVideoActivity.class, started).setup().get();
        final RecyclerView pages = ShortActivityTest.list(player);
        Served.waitFor(() -> "p0-1".equals(ShortActivityTest.playing(pages)));
        // the full reload behind the handed list lands before the server stops
        Served.waitFor(() -> pages.getAdapter().getItemCount() > handed.size());
    }
}
