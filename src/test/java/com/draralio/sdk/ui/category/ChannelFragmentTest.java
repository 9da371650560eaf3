package com.draralio.sdk.ui.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draralio.adserver.AdServer;
import com.draralio.sdk.net.Path;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.Served;
import com.draralio.sdk.ui.ad.core.feed.AdViewHolder;
import com.draralio.sdk.ui.ad.core.feed.FeedBigImageHolder;
import com.draralio.sdk.ui.configs.FeedConfig;
import com.draralio.sdk.ui.feed.FeedFragment;
import com.draralio.sdk.ui.follow.FollowFragment;
import com.draralio.sdk.ui.web.WebFragment;
import com.draralio.server.VideoApiServer;
import com.google.gson.JsonParser;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelFragmentTest {
    @Rule
    public final Served.Api api = new Served.Api();

    @Test
    public void oneTabAPerChannelWithFollowAndWebPages() throws Exception {
        final String web = api.server.baseUrl() + "/promo";
        api.server.route(Path.VIDEO_CHANNEL_LIST.getPath(), call -> new JsonParser().parse("{\"code\":\"200\",\"data\":["
                + "{\"id\":\"1\",\"name\":\"Recommended\",\"template\":\"1\"},"
                + "{\"id\":\"9\",\"name\":\"Promo\",\"template\":\"web\",\"url\":\"" + web + "\"}]}"));
        Served.login();
        FeedConfig.getInstance().setSwipeRefreshEnable(false);
        final ChannelFragment channels = new ChannelFragment();
        Served.Host.fragment = channels;
        Served.Host host = Robolectric.buildActivity(Served.Host.class).setup().get();
        Served.waitFor(() -> channels.getCurrentFragment() != null);
        Served.settle();

        ViewGroup tabs = (ViewGroup) ((ScrollIndicatorView) host.findViewById(R.id.tab_layout)).getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) names.add(((TextView) tabs.getChildAt(i)).getText().toString());
        assertEquals("[关注, Recommended, Promo]", names.toString());
        // the first real channel opens
        assertTrue(channels.getCurrentFragment() instanceof FeedFragment);

        tabs.getChildAt(2).performClick();
        Served.settle();
        assertTrue(channels.getCurrentFragment() instanceof WebFragment);
        tabs.getChildAt(0).performClick();
        Served.settle();
        assertTrue(channels.getCurrentFragment() instanceof FollowFragment);
        // the host's swipe-refresh setting reaches the feed and follow pages
        int pages = 0;
        for (android.support.v4.app.Fragment page : channels.getChildFragmentManager().getFragments()) {
            if ((page instanceof FeedFragment || page instanceof FollowFragment) && page.getView() != null) {
                assertFalse(page.getView().findViewById(R.id.refresh_layout).isEnabled());
                pages++;
            }
        }
        assertEquals(2, pages);
    }

    @Test
    public void theFeedPageHoldsTheAdServersAdRow() throws Exception {
        AdServer ads = new AdServer();
        VideoApiServer server = Served.start(ads);
        try {
            final ChannelFragment channels = new ChannelFragment();
            Served.Host.fragment = channels;
            final Served.Host host = Robolectric.buildActivity(Served.Host.class).setup().get();
            Served.waitFor(() -> host.findViewById(R.id.rv_video) != null
                    && ((RecyclerView) host.findViewById(R.id.rv_video)).getAdapter().getItemCount() > 3);
            final RecyclerView feed = host.findViewById(R.id.rv_video);
            ((LinearLayoutManager) feed.getLayoutManager()).scrollToPositionWithOffset(2, 0);
            // the config's first position of channel 1 holds slot 1001, whose style 4 picks the big-image row
            Served.waitFor(() -> feed.findViewHolderForAdapterPosition(2) instanceof AdViewHolder
                    && ((AdViewHolder) feed.findViewHolderForAdapterPosition(2)).adEntity != null);
            AdViewHolder row = (AdViewHolder) feed.findViewHolderForAdapterPosition(2);
            assertTrue(row instanceof FeedBigImageHolder);
            assertEquals("Garden planner", row.adEntity.getMaterials().get(0).getTitle());
            assertEquals("Plan your garden in five minutes", Served.text(row.itemView, R.id.tv_ad_desc));
            assertEquals("1001", ads.received("/s").get(0).params.get("pid"));
        } finally {
            server.stop();
            ads.stop();
        }
    }
}
