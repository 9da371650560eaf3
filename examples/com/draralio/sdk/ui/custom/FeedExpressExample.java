package com.draralio.sdk.ui.custom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.MediaList;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.Served;
import com.draralio.server.VideoApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Start of the embedded video card: a host activity calls FeedExpress.show on a frame of its own,
 * against the video server replacement; prints the card and what a tap opens, and saves
 * feed-express.png. Properties: channel (default 1), shots (screenshot folder, default the temp
 * folder).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedExpressExample {

    @Test
    public void card() throws Exception {
        VideoApiServer server = Served.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final FrameLayout root = new FrameLayout(host);
        host.setContentView(root);
        final boolean[] answered = {false};
        new FeedExpress().show(root, System.getProperty("channel", "1"), new CustomListener() {
            public void onSuccess(int hashCode, MediaList mediaLists) {
                System.out.println("served " + mediaLists.getData().size() + " video(s)");
                answered[0] = true;
            }

            public void onError(int hashCode, Throwable throwable) {
                System.out.println("error: " + throwable);
                answered[0] = true;
            }

            public void noData(int hashCode) {
                System.out.println("no video in this channel");
                answered[0] = true;
            }

            public void onShow(View view, MediaInfo mediaInfo) {
                System.out.println("shown: " + mediaInfo.getTitle());
            }

            public void onClick(View view, MediaInfo mediaInfo) {
                System.out.println("clicked: " + mediaInfo.getTitle());
            }
        });
        Served.waitFor(() -> answered[0]);
        Served.settle();
        if (root.getChildCount() == 0) {
            server.stop();
            return;
        }
        System.out.println("card: " + ((TextView) root.findViewById(R.id.tv_media_title)).getText()
                + " by " + ((TextView) root.findViewById(R.id.tv_cp_name)).getText()
                + ", " + ((TextView) root.findViewById(R.id.tv_media_video_time)).getText());
        Served.shot(host, "feed-express.png");
        root.performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        System.out.println("tap -> " + started.getComponent().getShortClassName() + " for "
                + ((MediaInfo) started.getSerializableExtra("data")).getVideo_id());
        server.stop();
    }
}
