package com.draralio.sdk.ui.littlevideo.album;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.MediaList;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.request.YLFeedRequest;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.Served;
import com.draralio.server.VideoApiServer;
import com.galvetor.moduleshort.ShortActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Start of the short-video album: fetches an album video from the video server replacement (as the
 * album entry of a short video hands it on), opens LittleAlbumActivity for it, prints the album
 * list and what plays, then taps a row of the list. Properties: channel (where the album video is,
 * default 3), pick (album row, default 1), shots (folder for short-album.png, default the temp
 * folder).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShortAlbumExample {

    @Test
    public void album() throws Exception {
        VideoApiServer server = Served.start();
        final MediaInfo[] album = new MediaInfo[1];
        YLFeedRequest.instance().feedList(System.getProperty("channel", "3"), 2, new NSubscriber<MediaList>() {
            @Override
            public void onNext(MediaList list) {
                super.onNext(list);
                for (MediaInfo m : list.getData()) if (album[0] == null && m.getAlbumInfo() != null) album[0] = m;
            }

            @Override
            public void onError(Throwable e) {
                System.out.println("feed failed: " + e);
            }
        });
        Served.waitFor(() -> album[0] != null);
        System.out.println("album video: " + album[0].getTitle() + " (" + album[0].getAlbumInfo().getDisplay() + ")");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LittleAlbumActivity.class).putExtra("data", album[0]);
        LittleAlbumActivity activity = Robolectric.buildActivity(LittleAlbumActivity.class, intent).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recycle_view);
        final RecyclerView pages = ShortActivityTest.list(activity);
        Served.waitFor(() -> list.getAdapter().getItemCount() > 1);
        Served.settle();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.item_album_title);
            System.out.println("album row " + i + ": " + title.getText());
        }
        System.out.println("playing " + ShortActivityTest.playing(pages));
        Served.shot(activity, "short-album.png");
        int pick = Integer.parseInt(System.getProperty("pick", "1"));
        list.findViewHolderForAdapterPosition(pick).itemView.performClick();
        Served.settle();
        System.out.println("tap album row " + pick + " -> playing " + ShortActivityTest.playing(pages));
        server.stop();
    }
}
