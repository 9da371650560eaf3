package com.draralio.sdk.ui.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.adserver.AdServer;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.net.Urls;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.Served;
import com.draralio.sdk.ui.ad.core.banner.PlayerBannerAd;
import com.draralio.sdk.ui.ad.core.feed.AdOnCreateViewHolderListener;
import com.draralio.sdk.ui.ad.core.feed.AdViewHolder;
import com.draralio.sdk.ui.ad.core.feed.FeedAd;
import com.draralio.sdk.ui.ad.core.feed.FeedBottomVideoHolder;
import com.draralio.sdk.ui.ad.core.listener.AdListenerAdapter;
import com.draralio.sdk.ui.ad.core.littlevideo.LittleAd;
import com.draralio.sdk.ui.ad.core.littlevideo.LittleCoolAd;
import com.draralio.sdk.ui.ad.core.littlevideo.LittleExtraAd;
import com.draralio.sdk.ui.ad.core.littlevideo.LittleMVideoAd;
import com.draralio.sdk.ui.ad.core.littlevideo.LittleVideoAdViewHolder;
import com.draralio.sdk.ui.ad.core.relate.RelateAd;
import com.draralio.sdk.ui.ad.entity.AdConfig;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.mt.MTAdConfig;
import com.draralio.sdk.ui.ad.ylad.AdEngineFactory;
import com.draralio.sdk.ui.ad.ylad.YLAdSimpleListener;
import com.draralio.sdk.ui.ad.ylad.engine.IYLAdEngine;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.ylad.view.AdFrameLayout;
import com.draralio.sdk.ui.ad.ylad.view.AdImageView;
import com.draralio.sdk.ui.ad.ylad.view.AdRelativeLayout;
import com.draralio.sdk.uibase.ui.adapter.MultiAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Start of the short-video SDK's ads against the ad server replacement (its data file, property
 * adData, default stubs/com/draralio/adserver/ads.json). It fetches the ad-position config, asks
 * each planner for its slots the way the screens' presenters do (feed channel property channel,
 * default 1) and prints what fills each slot; plays a pre-roll before a video, giving its player
 * the surface as the display does (Robolectric's media player plays any source as a
 * {@value #VIDEO_MS} ms clip), clicks it and skips it (preroll.png); a post-roll, the corner image,
 * the goods card and the express banner (in an AdFrameLayout, as the video page holds it); shows a
 * short-video ad in the swipe screen's list (little_ad.png); shows a feed ad from the ad server in
 * the holder its style picks (feed_ad.png) and clicks it, its deeplink app (if any) being
 * installed. After each step it prints the reports and trackers the replacement received.
 * Property shots: screenshot folder (default the temp folder).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdExample {
    private static final int VIDEO_MS = 20000;
    private AdServer server;
    private final Map<AdEntity, String> outcome = new LinkedHashMap<>();
    private final AdListenerAdapter listener = new AdListenerAdapter() {
        @Override
        public void onSuccess(AdEntity ad) {
            outcome.put(ad, fill(ad));
        }

        @Override
        public void onNoAD(String s) {
            System.out.println("  no ad: " + s);
        }
    };

    @Test
    public void run() throws Exception {
        server = new AdServer(System.getProperty("adData", AdServer.DATA_FILE));
        Urls.AD_URL = Urls.COMMON_URL = Urls.REPORT_URL = server.url();
        System.out.println("ad server replacement at " + server.url());
        AdConfig.getInstance().refreshAdConfig();
        AdHost.waitFor(() -> AdConfig.getInstance().getAdConfig() != null);
        for (MTAdConfig.PageConfig page : AdConfig.getInstance().getAdConfig().getData().getAd_list()) {
            System.out.println("config: " + page.getPosition() + " slots " + page.getAd_ids()
                    + " fallback " + page.getBottomAds().keySet());
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        List<Object> feed = new ArrayList<>();
        for (int i = 0; i < 12; i++) feed.add("video " + i);
        FeedAd feedAd = new FeedAd();
        feedAd.request(listener, activity, System.getProperty("channel", "1"), feed, true);
        for (Object o : feed) if (o instanceof AdEntity) feedAd.requestAd((AdEntity) o);
        print("FeedAd", feed);

        List<Object> little = new ArrayList<>();
        for (int i = 0; i < 12; i++) little.add(new MediaInfo());
        LittleAd littleAd = new LittleAd();
        littleAd.request(listener, activity, little, 0, null);
        new LittleMVideoAd().request(listener, activity, little, 0, null);
        LittleExtraAd extraAd = new LittleExtraAd();
        extraAd.request(listener, activity, "little_text", little, true);
        LittleCoolAd coolAd = new LittleCoolAd();
        coolAd.request(listener, activity, "little_cool", little, true);
        List<Object> onVideos = new ArrayList<>();
        for (Object o : little) {
            if (o instanceof AdEntity) littleAd.requestAd((AdEntity) o);
            if (o instanceof MediaInfo && ((MediaInfo) o).getExtraEntity() != null) {
                extraAd.requestAd((AdEntity) ((MediaInfo) o).getExtraEntity());
                onVideos.add(((MediaInfo) o).getExtraEntity());
            }
            if (o instanceof MediaInfo && ((MediaInfo) o).getCoolEntity() != null) {
                coolAd.requestAd((AdEntity) ((MediaInfo) o).getCoolEntity());
                onVideos.add(((MediaInfo) o).getCoolEntity());
            }
        }
        print("LittleAd, LittleMVideoAd", little);
        print("LittleExtraAd, LittleCoolAd (on the videos)", onVideos);

        List<Object> related = new ArrayList<>();
        for (int i = 0; i < 8; i++) related.add(new MediaInfo());
        RelateAd relateAd = new RelateAd();
        relateAd.request(listener, activity, "-1000", related, true);
        for (Object o : new ArrayList<>(related)) if (o instanceof AdEntity) relateAd.requestAd((AdEntity) o);
        print("RelateAd", related);
        LinearLayout banner = new LinearLayout(activity);
        PlayerBannerAd bannerAd = new PlayerBannerAd();
        bannerAd.request(activity, banner, listener);
        AdHost.settle();
        System.out.println("PlayerBannerAd: " + bannerAd.mAdEntityList.size() + " ad in the banner pager, "
                + (bannerAd.mAdEntityList.isEmpty() ? "" : outcome.get(bannerAd.mAdEntityList.get(0))));
        received(0);

        preRoll(activity);
        otherSlots(activity);
        AdEntity shortAd = null;
        for (AdEntity ad : outcome.keySet()) {
            if ("feed_vertical".equals(ad.getAdPos()) && (shortAd == null || ad.getPosition() < shortAd.getPosition())) shortAd = ad;
        }
        if (shortAd != null) shortVideoAd(activity, shortAd);
        AdEntity feedAdShown = null;
        for (AdEntity ad : outcome.keySet()) if (feedAdShown == null && "feed".equals(ad.getAdPos()) && ad.getLoad() == null) feedAdShown = ad;
        if (feedAdShown == null) System.out.println("no feed ad from the ad server to show");
        else clickFeedAd(activity, feed, feedAdShown);
        server.stop();
    }

    /** Who filled an ad: the ad server (its title) or a network. */
    private static String fill(AdEntity ad) {
        return ad.getLoad() == null ? "ad server: " + ad.getMaterials().get(0).getTitle()
                : "network alli " + ad.getAdSource().getAlli() + " (" + ad.getLoad().getClass().getSimpleName() + ")";
    }

    /** A view as a person sees it: a text's words, else its kind. */
    private static String describe(View view) {
        return view == null ? "nothing" : view instanceof TextView ? "\"" + ((TextView) view).getText() + "\"" : view.getClass().getSimpleName();
    }

    /** Prints the reports and trackers that the replacement received from request number from on (ad requests left out). */
    private int received(int from) throws Exception {
        AdHost.settle();
        List<AdServer.Hit> hits = server.received();
        for (AdServer.Hit hit : hits.subList(from, hits.size())) {
            if (hit.path.startsWith("/report/")) {
                StringBuilder line = new StringBuilder("  ad server got " + hit.method + " " + hit.path);
                for (String key : new String[]{"ad_id", "ad_type", "ad_source", "videoid"}) {
                    if (hit.params.containsKey(key)) line.append(' ').append(key).append('=').append(hit.params.get(key));
                }
                System.out.println(line);
            } else if (!hit.path.equals("/s") && !hit.path.equals("/video/ad/config")) {
                System.out.println("  ad server got " + hit.method + " " + hit.path + " " + hit.params);
            }
        }
        return hits.size();
    }

    /** What an engine tells the screen that holds it: its answer, its shows and a skip. */
    private static class Told extends YLAdSimpleListener {
        final List<String> events = new ArrayList<>();
        boolean answered;

        @Override
        public void onSuccess(int source, boolean yl, View adView, AdEntity ad) {
            answered = true;
            events.add("filled by " + fill(ad));
        }

        @Override
        public void onError(int source, AdEntity ad, String msg) {
            answered = true;
            events.add("no ad (" + msg + ")");
        }

        @Override
        public void onAdEmpty(int source, boolean yl, AdEntity ad) {
            answered = true;
            events.add("no ad in the config");
        }

        @Override
        public void onShow(int source, boolean yl, AdEntity ad) {
            events.add("onShow");
        }

        @Override
        public void onSkip(int source, boolean yl, AdEntity ad) {
            events.add("onSkip");
        }
    }

    /** Requests the engine's ad into view, as the screen does with its listener, and waits for the answer. */
    private static <V extends View> Told request(IYLAdEngine<V> engine, V view) throws Exception {
        Told told = new Told();
        engine.setAdListener(told);
        engine.request(view);
        AdHost.waitFor(() -> told.answered);
        AdHost.settle();
        return told;
    }

    private void print(String planner, List<Object> list) throws Exception {
        AdHost.settle();
        System.out.println(planner + ":");
        for (int i = 0; i < list.size(); i++) {
            if (!(list.get(i) instanceof AdEntity)) continue;
            AdEntity slot = (AdEntity) list.get(i);
            AdEntity served = null;
            for (AdEntity ad : outcome.keySet()) if (ad == slot || ad.getPosition() == slot.getPosition() && ad.getAdPos() != null && ad.getAdPos().equals(slot.getAdPos())) served = ad;
            System.out.println("  position " + slot.getPosition() + " slot " + slot.getAdSlotId() + " (" + slot.getAdPos() + "): "
                    + (served == null ? "empty" : outcome.get(served)));
        }
    }

    private void preRoll(Activity activity) throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(VIDEO_MS, 0));
        AdRelativeLayout player = new AdRelativeLayout(activity);
        activity.setContentView(player);
        int from = server.received().size();
        Told told = request(AdEngineFactory.getInstance().createPrePlayerEngine(), player);
        TextureView surface = Served.find(player, TextureView.class);
        if (surface != null) {
            Served.display(player);
        }
        TextView total = player.findViewById(R.id.ad_total_time);
        TextView skip = player.findViewById(R.id.ad_skip_time);
        System.out.println("pre-roll before the video: " + told.events + ", shows " + describe(player.getChildAt(0))
                + (surface == null ? "" : " (given its surface)") + (skip == null ? "" : ", " + total.getText() + " | " + skip.getText()));
        Served.shot(activity, "preroll.png");
        if (skip == null) {
            received(from);
            return;
        }
        player.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        System.out.println("clicked the pre-roll: " + (opened == null ? "nothing opens" : "opens " + opened.getStringExtra("url")));
        int seconds = 0;
        while (Character.isDigit(skip.getText().charAt(0)) && player.getChildCount() > 0 && seconds < 60) {
            for (int i = 0; i < 10; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            seconds++;
        }
        System.out.println("after " + seconds + " s: " + total.getText() + " | " + skip.getText() + " -> skip");
        ((View) skip.getParent()).performClick();
        AdHost.settle();
        System.out.println("pre-roll: the engine told the screen " + told.events + "; player container children: " + player.getChildCount());
        received(from);
    }

    private void otherSlots(Activity activity) throws Exception {
        AdRelativeLayout player = new AdRelativeLayout(activity);
        activity.setContentView(player);
        int from = server.received().size();
        Told post = request(AdEngineFactory.getInstance().createPostPlayerEngine(), player);
        TextView left = player.findViewById(R.id.ad_skip_time);
        System.out.println("post-roll after the video: " + post.events + ", shows " + describe(player.getChildAt(0))
                + (left == null ? "" : " | " + left.getText()));
        FrameLayout screen = new FrameLayout(activity);
        activity.setContentView(screen);
        AdImageView corner = new AdImageView(activity);
        screen.addView(corner, 200, 200);
        Told cool = request(AdEngineFactory.getInstance().createCoolEngine(), corner);
        System.out.println("corner image ad (" + AdConstants.AdName.COLL.value + "): " + cool.events + ", clickable: " + corner.hasOnClickListeners());
        AdFrameLayout card = new AdFrameLayout(activity);
        screen.addView(card);
        Told magic = request(AdEngineFactory.getInstance().createMagicEngine("g-42"), card);
        TextView goods = card.findViewById(R.id.text_image_ad_title);
        System.out.println("goods card (" + AdConstants.AdName.MAGIC_CARD.value + "): " + magic.events + ", "
                + (goods == null ? "not drawn" : goods.getText() + " / " + ((TextView) card.findViewById(R.id.text_image_ad_des)).getText()));
        from = received(from);
        // the video page holds the express banner in an AdFrameLayout (ad_banner_container)
        AdFrameLayout bannerSlot = new AdFrameLayout(activity);
        screen.addView(bannerSlot);
        Told expressBanner = request(AdEngineFactory.getInstance().createNormalEngine(AdConstants.AdName.EXPRESS_BANNER), bannerSlot);
        System.out.println("express banner (" + AdConstants.AdName.EXPRESS_BANNER.value + "): " + expressBanner.events
                + ", shows " + describe(bannerSlot.getChildAt(0)));
        received(from);
    }

    /** As the swipe screen (LittleVideoFragment) holds it: its MultiAdapter with the ad holder, in a list on screen. */
    private void shortVideoAd(Activity activity, AdEntity ad) throws Exception {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        MultiAdapter adapter = new MultiAdapter();
        adapter.register(new LittleVideoAdViewHolder());
        List<Object> items = new ArrayList<>();
        items.add(ad);
        adapter.set(items);
        list.setAdapter(adapter);
        int from = server.received().size();
        activity.setContentView(list);
        AdHost.settle();
        System.out.println("short-video ad (" + outcome.get(ad) + ") on screen in the swipe list: " + (list.getChildCount() == 0 ? "nothing"
                : describe(ad.getLoad() instanceof View ? (View) ad.getLoad() : list.findViewById(R.id.title))));
        received(from);
        Served.shot(activity, "little_ad.png");
    }

    private void clickFeedAd(Activity activity, final List<Object> feed, AdEntity ad) throws Exception {
        String deeplink = ad.getMaterials().get(0).getDeeplink();
        if (deeplink != null && !deeplink.isEmpty()) {
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = "demo.garden";
            app.activityInfo.name = "demo.garden.Main";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink)), app);
        }
        // As the feed screen does: the served ad takes its slot, its style picks the holder.
        feed.set(ad.getPosition(), ad);
        AdOnCreateViewHolderListener holders = new AdOnCreateViewHolderListener() {
            @Override
            public List getList() {
                return feed;
            }

            @Override
            public RecyclerView.ViewHolder createDefaultHolder(ViewGroup parent) {
                return FeedBottomVideoHolder.createViewHolder(parent);
            }
        };
        int from = server.received().size();
        int type = holders.getType(ad.getPosition());
        AdViewHolder holder = (AdViewHolder) holders.onCreateHolder(new FrameLayout(activity), type);
        holders.onBindHolder(ad.getPosition(), holder, ad);
        activity.setContentView(holder.itemView);
        holder.onViewAttachedToWindow();
        System.out.println("feed ad (" + outcome.get(ad) + ") shown in " + holder.getClass().getSimpleName() + " (view type " + type + "): "
                + describe(holder.itemView.findViewById(R.id.tv_ad_desc)));
        Served.shot(activity, "feed_ad.png");
        holder.itemView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 60, 0));
        holder.itemView.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, 42, 61, 0));
        holder.itemView.performClick();
        System.out.println("clicked the feed ad" + (deeplink == null || deeplink.isEmpty() ? "" : ", its deeplink app is installed") + ": started "
                + Served.started(activity));
        received(from);
    }
}
