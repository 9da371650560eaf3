package com.draralio.sdk.ui.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draralio.sdk.common.util.Item;
import com.draralio.sdk.common.util.Preference;
import com.draralio.sdk.ui.ad.entity.AdConfig;
import com.draralio.sdk.ui.ad.entity.AdEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest extends AdHost {



    private static List<String> slots(List<AdEntity> ads) {
        List<String> ids = new ArrayList<>();
        for (AdEntity ad : ads) ids.add(ad.getAdSlotId() + "@" + ad.getIdx());
        return ids;
    }

    @Test
    public void refreshFetchesCachesAndPlansEachPage() throws Exception {
        AdHost.loadConfig();
        assertEquals(1, server.received("/video/ad/config").size());
        assertTrue(Preference.instance().getString(Item.PREF_AD_CONFIG).contains("\"1001\""));
        // Frontier slots in order, the first at first_pos and the others at the interval; the
        // common slot fills the rest.
        List<AdEntity> feed = AdConfig.getInstance().requestFeedAd("1", true, 4);
        assertEquals("[1001@2, 1002@3, 1004@3, 1003@3]", slots(feed).toString());
        assertEquals("feed", feed.get(0).getAdPos());
        assertEquals("feed", feed.get(3).getAdPos());
        assertEquals(2, feed.get(1).getSources().size());
        // The next page goes on after the last slot handed out.
        assertEquals("[1003@3, 1003@3]", slots(AdConfig.getInstance().requestFeedAd("1", false, 2)).toString());
        // Other positions are kept by name; a refresh within 20 s is not sent.
        assertEquals("4001", AdConfig.getInstance().requestAd("pre_player").get(0).getAdSlotId());
        assertEquals(3000, AdConfig.getInstance().getConfigByPos("post_player").getShow_time());
        AdConfig.getInstance().refreshAdConfig();
        AdHost.settle();
        assertEquals(1, server.received("/video/ad/config").size());
    }

    @Test
    public void cachedConfigPlansWhenTheServerIsDown() throws Exception {
        AdHost.loadConfig();
        server.stop();
        AdHost.resetConfig();
        assertNull(AdConfig.getInstance().requestFeedAd("1", true, 4));
        AdConfig.getInstance().requestAdConfig();
        AdHost.settle();
        List<AdEntity> feed = AdConfig.getInstance().requestFeedAd("1", true, 4);
        assertNotNull(feed);
        assertEquals("1001", feed.get(0).getAdSlotId());
    }
}
