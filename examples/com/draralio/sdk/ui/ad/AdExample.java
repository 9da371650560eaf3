package com.draralio.sdk.ui.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.adserver.AdServer;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.net.Urls;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.core.banner.PlayerBannerAd;
import com.draralio.sdk.ui.ad.core.feed.AdOnCreateViewHolderListener;
import com.draralio.sdk.ui.ad.core.feed.AdViewHolder;
import com.draralio.sdk.ui.ad.core.feed.FeedAd;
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
import com.draralio.sdk.ui.ad.ylad.engine.IYLAdEngine;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.ylad.view.AdFrameLayout;
import com.draralio.sdk.ui.ad.ylad.view.AdImageView;
import com.draralio.sdk.ui.ad.ylad.view.AdRelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Start of the short-video SDK's ads against the ad server replacement (its data file, property
 * adData, default stubs/com/draralio/adserver/ads.json). It fetches the ad-position config, asks
 * each planner for its slots the way the screens' presenters do (feed channel property channel,
 * default 100) and prints what fills each slot; plays a pre-roll before a video, clicks it and skips it
 * (preroll.png), a post-roll that a network serves, the corner image, the goods card and an express banner; shows a
 * short-video ad in its holder (little_ad.png); shows a feed ad in the holder its style picks
 * (feed_ad.png) and clicks it, its deeplink app being installed; and prints the reports and
 * trackers the replacement received. Property shots: screenshot folder (default the temp folder).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdExample {
    private final Map<AdEntity, String> outcome = new LinkedHashMap<>();
    private final AdListenerAdapter listener = new AdListenerAdapter() {
        @Override
        public void onSuccess(AdEntity ad) {
            outcome.put(ad, ad.getLoad() == null ? "ad server: " + ad.getMaterials().get(0).getTitle()
                    : "network alli " + ad.getAdSource().getAlli() + " (" + ad.getLoad().getClass().getSimpleName() + ")");
        }

        @Override
        public void onNoAD(String s) {
            System.out.println("  no ad: " + s);
        }
    };

    @Test
    public void run() throws Exception {
        AdServer server = new AdServer(System.getProperty("adData", AdServer.DATA_FILE));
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
        feedAd.request(listener, activity, System.getProperty("channel", "100"), feed, true);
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

        preRoll(activity);
        otherSlots(activity);
        for (AdEntity ad : outcome.keySet()) {
            if ("feed_vertical".equals(ad.getAdPos()) && ad.getLoad() == null) {
                shortVideoAd(activity, ad);
                break;
            }
        }
        clickFeedAd(activity, feed);

        AdHost.settle();
        System.out.println("the ad server replacement received:");
        for (AdServer.Hit hit : server.received()) {
            if (hit.path.startsWith("/report") || hit.path.startsWith("/track")) {
                System.out.println("  " + hit.method + " " + hit.path + " ad_id=" + hit.params.get("ad_id")
                        + " ad_type=" + hit.params.get("ad_type") + " pid=" + hit.params.get("pid")
                        + (hit.params.containsKey("dx") ? " touch " + hit.params.get("dx") + "," + hit.params.get("dy") : ""));
            }
        }
        server.stop();
    }

    /** Saves the activity's window as a PNG in the folder of property shots. */
    private static void shot(Activity activity, String name) throws Exception {
        AdHost.settle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("shots", System.getProperty("java.io.tmpdir")), name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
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
        AdRelativeLayout player = new AdRelativeLayout(activity);
        activity.setContentView(player);
        IYLAdEngine<AdRelativeLayout> engine = AdEngineFactory.getInstance().createPrePlayerEngine();
        engine.request(player);
        AdHost.waitFor(() -> player.findViewById(R.id.ad_skip_time) != null);
        TextView total = player.findViewById(R.id.ad_total_time);
        TextView skip = player.findViewById(R.id.ad_skip_time);
        System.out.println("pre-roll before the video: " + total.getText() + " | " + skip.getText());
        shot(activity, "preroll.png");
        player.performClick();
        System.out.println("clicked the pre-roll: opens " + shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        for (int i = 0; i < 50; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.out.println("after 5 s: " + total.getText() + " | " + skip.getText() + " -> skip");
        ((View) skip.getParent()).performClick();
        System.out.println("pre-roll skipped, player container children: " + player.getChildCount() + "; the video plays");
    }

    private void otherSlots(Activity activity) throws Exception {
        AdRelativeLayout player = new AdRelativeLayout(activity);
        activity.setContentView(player);
        AdEngineFactory.getInstance().createPostPlayerEngine().request(player);
        AdHost.waitFor(() -> player.findViewById(R.id.ad_skip_time) != null);
        System.out.println("post-roll after the video: " + ((TextView) player.getChildAt(0)).getText() + " | "
                + ((TextView) player.findViewById(R.id.ad_skip_time)).getText());
        FrameLayout screen = new FrameLayout(activity);
        activity.setContentView(screen);
        AdImageView corner = new AdImageView(activity);
        screen.addView(corner, 200, 200);
        IYLAdEngine<AdImageView> cool = AdEngineFactory.getInstance().createCoolEngine();
        cool.request(corner);
        AdFrameLayout card = new AdFrameLayout(activity);
        screen.addView(card);
        IYLAdEngine<AdFrameLayout> magic = AdEngineFactory.getInstance().createMagicEngine("g-42");
        magic.request(card);
        AdHost.waitFor(() -> cool.isSuccess() && magic.isSuccess());
        AdHost.settle();
        System.out.println("corner image ad (" + AdConstants.AdName.COLL.value + ") shown, clickable: " + corner.hasOnClickListeners());
        FrameLayout bannerSlot = new FrameLayout(activity);
        screen.addView(bannerSlot);
        IYLAdEngine<View> expressBanner = AdEngineFactory.getInstance().createNormalEngine(AdConstants.AdName.EXPRESS_BANNER);
        expressBanner.request(bannerSlot);
        AdHost.waitFor(() -> bannerSlot.getChildCount() > 0);
        System.out.println("express banner (" + AdConstants.AdName.EXPRESS_BANNER.value + "), no ad at the server: "
                + ((TextView) bannerSlot.getChildAt(0)).getText());
        TextView goods = card.findViewById(R.id.text_image_ad_title);
        System.out.println("goods card (" + AdConstants.AdName.MAGIC_CARD.value + "): "
                + (goods == null ? "not drawn" : goods.getText() + " / " + ((TextView) card.findViewById(R.id.text_image_ad_des)).getText()));
    }

    private void shortVideoAd(Activity activity, AdEntity ad) throws Exception {
        FrameLayout screen = new FrameLayout(activity);
        activity.setContentView(screen);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        LittleVideoAdViewHolder adHolder = new LittleVideoAdViewHolder();
        LittleVideoAdViewHolder.InnerViewHolder holder = adHolder.onCreateViewHolder(LayoutInflater.from(activity), list, 0);
        adHolder.onBindViewHolder(holder, 2, ad);
        screen.addView(holder.itemView);
        System.out.println("short-video ad shown: " + ad.getMaterials().get(0).getTitle() + " / "
                + ((TextView) holder.itemView.findViewById(R.id.title)).getText());
        shot(activity, "little_ad.png");
    }

    private void clickFeedAd(Activity activity, final List<Object> feed) throws Exception {
        AdEntity ad = null;
        for (AdEntity served : outcome.keySet()) if ("1001".equals(served.getAdSlotId())) ad = served;
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getMaterials().get(0).getDeeplink()));
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "demo.garden";
        app.activityInfo.name = "demo.garden.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(open, app);
        // As the feed screen does: the served ad takes its slot, its style picks the holder.
        feed.set(ad.getPosition(), ad);
        AdOnCreateViewHolderListener holders = new AdOnCreateViewHolderListener() {
            @Override
            public List getList() {
                return feed;
            }
        };
        int type = holders.getType(ad.getPosition());
        AdViewHolder holder = (AdViewHolder) holders.onCreateHolder(new FrameLayout(activity), type);
        holders.onBindHolder(ad.getPosition(), holder, ad);
        activity.setContentView(holder.itemView);
        holder.onViewAttachedToWindow();
        System.out.println("feed ad shown in " + holder.getClass().getSimpleName() + " (view type " + type + "): "
                + ((TextView) holder.itemView.findViewById(R.id.tv_ad_desc)).getText());
        shot(activity, "feed_ad.png");
        holder.itemView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 60, 0));
        holder.itemView.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, 42, 61, 0));
        holder.itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("clicked the feed ad, its deeplink app is installed: started " + started.getAction() + " "
                + started.getDataString());
    }
}
