package com.galvetor.moduleshort;

import android.support.v7.widget.RecyclerView;

import com.draralio.adserver.AdServer;
import com.draralio.sdk.ui.Served;
import com.draralio.sdk.ui.ad.core.littlevideo.LittleVideoAdViewHolder;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.littlevideo.LittleVideoViewHolder;
import com.draralio.server.VideoApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Start of the short-video swipe player as the hybrid app opens it: ShortActivity against the video
 * server replacement joined by the ad server replacement (its default data). Prints the served
 * items with the ad slots placed among them, which one plays, the likes after a tap on the heart,
 * and what plays (at a magic-video slot, the video that its ad carries) or which ad shows after
 * each swipe. Properties: swipes (default 1), like (tap the heart, default true), shots (folder for
 * short.png, default the temp folder).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShortVideoExample {

    @Test
    public void swipe() throws Exception {
        AdServer ads = new AdServer();
        VideoApiServer server = Served.start(ads);
        final ShortActivity activity = Robolectric.buildActivity(ShortActivity.class).setup().get();
        final RecyclerView rv = ShortActivityTest.list(activity);
        Served.waitFor(() -> rv.getAdapter().getItemCount() > 0);
        Served.settle();
        show(rv);
        if (Boolean.parseBoolean(System.getProperty("like", "true"))) {
            LittleVideoViewHolder.InnerViewHolder row = ShortActivityTest.row(rv, 0);
            System.out.println("likes of " + row.title.getText() + ": " + row.likeCount.getText());
            row.heart.performClick();
            Served.settle();
            System.out.println("tap heart -> liked " + row.mediaInfo.isLike() + ", likes " + row.likeCount.getText());
        }
        Served.shot(activity, "short.png");
        int swipes = Integer.parseInt(System.getProperty("swipes", "1"));
        for (int i = 1; i <= swipes; i++) {
            int at = Math.min(i, rv.getAdapter().getItemCount() - 1);
            rv.smoothScrollToPosition(at);
            Served.settle();
            RecyclerView.ViewHolder shown = rv.findViewHolderForAdapterPosition(at);
            Object magic = shown instanceof LittleVideoViewHolder.InnerViewHolder
                    ? ((LittleVideoViewHolder.InnerViewHolder) shown).mediaInfo.getMagicVideoEntity() : null;
            System.out.println("swipe " + i + " -> " + (shown instanceof LittleVideoAdViewHolder.InnerViewHolder
                    ? "ad on screen: " + Served.ad(((LittleVideoAdViewHolder.InnerViewHolder) shown).adEntity)
                    : "playing " + ShortActivityTest.playing(rv)
                    + (magic instanceof AdEntity ? ", the magic video of " + Served.ad((AdEntity) magic) : "")));
        }
        server.stop();
        ads.stop();
    }

    static void show(RecyclerView rv) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            Object item = ((com.draralio.sdk.uibase.ui.adapter.MultiAdapter) rv.getAdapter()).getItems().get(i);
            System.out.println("item " + i + ": " + (item instanceof com.draralio.sdk.entity.MediaInfo
                    ? ((com.draralio.sdk.entity.MediaInfo) item).getTitle() : item instanceof AdEntity ? "ad slot " + ((AdEntity) item).getAdSlotId() : item));
        }
        System.out.println("playing " + ShortActivityTest.playing(rv));
    }
}
