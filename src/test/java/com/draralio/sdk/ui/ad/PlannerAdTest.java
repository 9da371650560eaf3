package com.draralio.sdk.ui.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.ui.ad.core.banner.PlayerBannerAd;
import com.draralio.sdk.ui.ad.core.listener.AdListenerAdapter;
import com.draralio.sdk.ui.ad.core.littlevideo.LittleAd;
import com.draralio.sdk.ui.ad.core.littlevideo.LittleCoolAd;
import com.draralio.sdk.ui.ad.core.littlevideo.LittleExtraAd;
import com.draralio.sdk.ui.ad.core.relate.RelateAd;
import com.draralio.sdk.ui.ad.entity.AdEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class PlannerAdTest extends AdHost {
    private Activity activity;
    private final Map<String, AdEntity> served = new TreeMap<>();
    private final AdListenerAdapter listener = new AdListenerAdapter() {
        @Override
        public void onSuccess(AdEntity adEntity) {
            served.put(adEntity.getAdSlotId(), adEntity);
        }
    };

    @Before
    public void setUp() throws Exception {
        AdHost.loadConfig();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }


    private static List<Object> videos(int n) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < n; i++) list.add(new MediaInfo());
        return list;
    }

    private static String placed(List<Object> list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof AdEntity) s.append(i).append(':').append(((AdEntity) list.get(i)).getAdSlotId()).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void shortVideoAdsAreSlottedAndServed() throws Exception {
        List<Object> list = videos(12);
        LittleAd littleAd = new LittleAd();
        littleAd.request(listener, activity, list, 0, null);
        LittleExtraAd extraAd = new LittleExtraAd();
        extraAd.request(listener, activity, "little_text", list, true);
        // feed_vertical: first_pos 2, then every interval (3) videos; the common slot after the
        // frontier ones. The coupon slot rides on a video.
        assertEquals("2:2001 6:2002 10:2003 14:2003", placed(list));
        for (Object o : new ArrayList<>(list)) {
            if (o instanceof AdEntity) littleAd.requestAd((AdEntity) o);
            if (o instanceof MediaInfo && ((MediaInfo) o).getExtraEntity() != null) {
                extraAd.requestAd((AdEntity) ((MediaInfo) o).getExtraEntity());
            }
        }
        AdHost.waitFor(() -> served.size() == 4);
        assertEquals("[2001, 2002, 2003, 2201]", served.keySet().toString());
        assertEquals("Trail shoes", served.get("2001").getMaterials().get(0).getTitle());
        // 2002 has no ad at the server and is served by the KS network's draw ad.
        assertTrue(served.get("2002").getLoad() instanceof android.view.View);
        assertEquals("vertical_box", served.get("2201").getAdPos());
    }

    @Test
    public void relatedAndBannerAdsAreSlottedAndServed() throws Exception {
        List<Object> list = videos(8);
        RelateAd relateAd = new RelateAd();
        relateAd.request(listener, activity, "-1000", list, true);
        assertEquals("1:3001 5:3002 9:3002", placed(list));
        for (Object o : new ArrayList<>(list)) if (o instanceof AdEntity) relateAd.requestAd((AdEntity) o);
        LinearLayout banner = new LinearLayout(activity);
        activity.setContentView(banner);
        new PlayerBannerAd().request(activity, banner, listener);
        AdHost.waitFor(() -> served.size() == 2 && banner.getChildCount() == 1);
        AdHost.settle();
        // 3002 has no ad anywhere; the banner's slot is shown in its pager.
        assertEquals("[3001, 3101]", served.keySet().toString());
        assertEquals("Language course", served.get("3001").getMaterials().get(0).getTitle());
    }

    @Test
    public void aReloadFurtherDownPlacesTheFirstShortVideoAdAtTheNextIntervalSlot() throws Exception {
        List<Object> list = videos(12);
        // Reloaded while video 6 shows: first_pos 2 stepped by the interval (3) videos gives 6.
        new LittleAd().request(listener, activity, list, 6, null);
        assertEquals("6:2001 10:2002", placed(list));
    }

    @Test
    public void theNextPageContinuesTheCoolAdsAfterTheLastOne() throws Exception {
        List<Object> list = videos(8);
        LittleCoolAd coolAd = new LittleCoolAd();
        coolAd.request(listener, activity, "little_cool", list, true);
        list.addAll(videos(12));
        coolAd.request(listener, activity, "little_cool", list, false);
        // first_pos 1, then every interval (2) videos: the first page keeps its ads, and the next
        // page goes on after the last one, at 10.
        StringBuilder cool = new StringBuilder();
        for (int i = 0; i <= 10; i++) {
            if (((MediaInfo) list.get(i)).getCoolEntity() != null) cool.append(i).append(' ');
        }
        assertEquals("1 4 7 10", cool.toString().trim());
    }
}
