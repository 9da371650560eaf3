package com.galvetor.moduleshort;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.Served;
import com.draralio.sdk.ui.littlevideo.KSLittleVideoViewHolder;
import com.draralio.sdk.ui.littlevideo.LittleVideoActivity;
import com.draralio.server.VideoApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Start of the short-video grid as the hybrid app opens it: KsShortActivity against the video
 * server replacement. Prints the grid, taps one item and prints what the swipe player it opens
 * shows and plays, and the likes after a tap on its heart. Properties: tap (grid position, default
 * 1), shots (folder for short-grid.png, default the temp folder).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShortGridExample {

    @Test
    public void grid() throws Exception {
        VideoApiServer server = Served.start();
        KsShortActivity activity = Robolectric.buildActivity(KsShortActivity.class).setup().get();
        final RecyclerView rv = activity.findViewById(R.id.rv_video);
        Served.waitFor(() -> rv.getAdapter().getItemCount() > 1);
        Served.settle();
        for (int i = 0; i < rv.getChildCount(); i++) {
            RecyclerView.ViewHolder h = rv.getChildViewHolder(rv.getChildAt(i));
            if (h instanceof KSLittleVideoViewHolder.InnerViewHolder) {
                KSLittleVideoViewHolder.InnerViewHolder cell = (KSLittleVideoViewHolder.InnerViewHolder) h;
                System.out.println("cell " + h.getAdapterPosition() + ": " + cell.title.getText()
                        + " by " + cell.cpName.getText() + ", likes " + cell.likeCount.getText());
            }
        }
        Served.shot(activity, "short-grid.png");
        int tap = Integer.parseInt(System.getProperty("tap", "1"));
        rv.findViewHolderForAdapterPosition(tap).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("tap " + tap + " -> " + started.getComponent().getShortClassName());
        LittleVideoActivity player = Robolectric.buildActivity(LittleVideoActivity.class, started).setup().get();
        final RecyclerView pages = ShortActivityTest.list(player);
        Served.waitFor(() -> ShortActivityTest.playing(pages) != null);
        Served.settle();
        ShortVideoExample.show(pages);
        com.draralio.sdk.ui.littlevideo.LittleVideoViewHolder.InnerViewHolder row = ShortActivityTest.row(pages, 0);
        row.heart.performClick();
        Served.settle();
        System.out.println("tap heart on " + row.title.getText() + " -> liked " + row.mediaInfo.isLike() + ", likes " + row.likeCount.getText());
        server.stop();
    }
}
