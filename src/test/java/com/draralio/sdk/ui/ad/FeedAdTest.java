package com.draralio.sdk.ui.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.draralio.adserver.AdServer;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.core.feed.AdOnCreateViewHolderListener;
import com.draralio.sdk.ui.ad.core.feed.AdViewHolder;
import com.draralio.sdk.ui.ad.core.feed.FeedAd;
import com.draralio.sdk.ui.ad.core.feed.FeedBigImageHolder;
import com.draralio.sdk.ui.ad.core.listener.AdListenerAdapter;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.web.WebAdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeedAdTest extends AdHost {
    private final Map<String, AdEntity> served = new HashMap<>();
    private final List<String> noAd = new ArrayList<>();
    private final AdListenerAdapter listener = new AdListenerAdapter() {
        @Override
        public void onSuccess(AdEntity adEntity) {
            served.put(adEntity.getAdSlotId(), adEntity);
        }

        @Override
        public void onNoAD(String s) {
            noAd.add(s);
        }
    };

    @Before
    public void setUp() throws Exception {
        AdHost.loadConfig();
    }


    @Test
    public void feedSlotsAreServedShownAndClickedOrFallThroughOrStayEmpty() throws Exception {
        List<Object> feed = new ArrayList<>();
        for (int i = 0; i < 12; i++) feed.add("video " + i);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeedAd feedAd = new FeedAd();
        feedAd.request(listener, activity, "1", feed, true);

        // first_pos 2, then the mark_pos gap of 4 for the first ads and the interval of 3 after.
        List<String> placed = new ArrayList<>();
        for (int i = 0; i < feed.size(); i++) {
            if (feed.get(i) instanceof AdEntity) placed.add(i + ":" + ((AdEntity) feed.get(i)).getAdSlotId());
        }
        assertEquals("[2:1001, 7:1002, 11:1004]", placed.toString());

        for (Object o : feed) if (o instanceof AdEntity) feedAd.requestAd((AdEntity) o);
        AdHost.waitFor(() -> served.size() == 2 && noAd.size() == 1);

        AdEntity direct = served.get("1001");
        assertEquals("Garden planner", direct.getMaterials().get(0).getTitle());
        assertEquals(2, direct.getPosition());
        // 1002 has no ad at the server: GDT answers no ad, the TT network serves it.
        AdEntity third = (AdEntity) feed.get(7);
        assertTrue(third.getLoad() instanceof TTNativeExpressAd);
        assertEquals("9003", third.getAdSource().getPsid());
        assertEquals(1, server.received("/s").stream().filter(h -> "1002".equals(h.params.get("pid"))).count());
        // 1004 has no ad and no fallback: its slot gets nothing, and its row shows nothing.
        assertTrue(noAd.get(0).contains("1004"));
        AdOnCreateViewHolderListener holders = new AdOnCreateViewHolderListener() {
            @Override
            public List getList() {
                return feed;
            }
        };
        AdViewHolder empty = (AdViewHolder) FeedBigImageHolder.createViewHolder(new FrameLayout(activity));
        empty.onBindViewHolder(11, feed.get(11));
        assertEquals(View.GONE, empty.itemView.findViewById(R.id.layout_root).getVisibility());

        // The served ad takes its slot, as the feed presenter does; its style (4) picks the
        // big-image holder, which reports the show when attached and jumps on a click.
        feed.set(2, direct);
        assertEquals(104, holders.getType(2));
        AdViewHolder holder = (AdViewHolder) holders.onCreateHolder(new FrameLayout(activity), 104);
        holders.onBindHolder(2, holder, direct);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.layout_root).getVisibility());
        activity.setContentView(holder.itemView);
        holder.onViewAttachedToWindow();
        AdHost.waitFor(() -> AdHost.tracks(server).contains("/track/show:1001") && !server.received("/report/ad/show").isEmpty());
        assertEquals("1001", server.received("/report/ad/show").get(0).params.get("ad_id"));
        holder.itemView.performClick();
        assertEquals(WebAdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        AdHost.waitFor(() -> AdHost.tracks(server).contains("/track/click:1001") && !server.received("/report/ad/click").isEmpty());
    }

    @Test
    public void aDestroyedFeedDropsTheAnswersStillOnTheirWay() throws Exception {
        List<Object> feed = new ArrayList<>();
        for (int i = 0; i < 12; i++) feed.add("video " + i);
        FeedAd feedAd = new FeedAd();
        feedAd.request(listener, Robolectric.buildActivity(Activity.class).setup().get(), "1", feed, true);
        for (Object o : feed) if (o instanceof AdEntity) feedAd.requestAd((AdEntity) o);
        feedAd.destroy();
        AdHost.waitFor(() -> server.received("/s").size() == 3);
        AdHost.settle();
        assertTrue(served.isEmpty());
    }
}
