package com.draralio.sdk.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.draralio.sdk.entity.Channel;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.net.Path;
import com.draralio.sdk.net.Urls;
import com.draralio.sdk.player.PlayerView;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.Served;
import com.draralio.sdk.ui.configs.FeedConfig;
import com.draralio.sdk.uibase.ui.widget.LoadingView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest {
    @Rule
    public final Served.Api api = new Served.Api();

    static Served.Host feed(String channelId) {
        Channel channel = new Channel();
        channel.setId(channelId);
        Served.Host.fragment = FeedFragment.newInstance(channel);
        return Robolectric.buildActivity(Served.Host.class).setup().get();
    }

    static InnerViewHolder row(RecyclerView rv, int position) {
        return (InnerViewHolder) rv.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void feedRefreshesLoadsMorePlaysInlineAndFansOutLikes() throws Exception {
        FeedConfig.getInstance().setPlayerStyle(1);
        Served.Host host = feed("1");
        final RecyclerView rv = host.findViewById(R.id.rv_video);
        Served.waitFor(() -> rv.getAdapter().getItemCount() > 3);
        Served.settle();
        assertEquals("Cat meets cucumber", row(rv, 0).mMediaTitleTv.getText().toString());

        int before = Served.calls(api.server, Path.VIDEO_FEED.getPath());
        Served.pullToRefresh(host.findViewById(R.id.refresh_layout));
        Served.waitFor(() -> Served.calls(api.server, Path.VIDEO_FEED.getPath()) > before);
        Served.settle();
        assertEquals("1", api.server.received().stream().filter(c -> c.path.equals(Path.VIDEO_FEED.getPath()))
                .reduce((a, b) -> b).get().param("load_type"));

        Served.phone(host);
        row(rv, 0).mStillLayout.performClick();
        Served.settle();
        // the row on screen holds the playing player (the pre-roll engine empties only its own container)
        View onScreen = rv.getLayoutManager().findViewByPosition(0);
        TextureView texture = Served.display(onScreen);
        assertTrue(Served.find(onScreen, PlayerView.class).isPlaying() && texture.isShown());

        // the same video in a second feed takes the like at once
        Served.Host other = feed("1");
        final RecyclerView rv2 = other.findViewById(R.id.rv_video);
        Served.waitFor(() -> rv2.getAdapter().getItemCount() > 3);
        Served.settle();
        row(rv, 0).likeContainer.performClick();
        Served.settle();
        assertEquals("121", row(rv, 0).textLike.getText().toString());
        MediaInfo same = (MediaInfo) row(rv2, 0).mCpHeaderLayout.getTag(R.id.yl_media);
        assertEquals(121, same.getLike_num());
        assertTrue(same.isLike());
    }

    @Test
    public void http204ShowsTheFrequentlyState() throws Exception {
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", ex -> {
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        busy.start();
        Urls.COMMON_URL = "http://127.0.0.1:" + busy.getAddress().getPort();
        try {
            Served.Host host = feed("1");
            final LoadingView loading = host.findViewById(R.id.loading_view);
            Served.waitFor(() -> loading.getType() == LoadingView.Type.FREQUENTLY);
            assertEquals(ContextCompat.getColor(host, FeedConfig.getInstance().getFeedBackgroundColor()),
                    ((ColorDrawable) loading.getBackground()).getColor());
        } finally {
            busy.stop(0);
        }
    }

    @Test
    public void aLikeShowsInTheOtherFeedsCount() throws Exception {
        final RecyclerView rv = feed("1").findViewById(R.id.rv_video);
        final RecyclerView rv2 = feed("1").findViewById(R.id.rv_video);
        Served.waitFor(() -> rv.getAdapter().getItemCount() > 3 && rv2.getAdapter().getItemCount() > 3);
        Served.settle();
        row(rv, 0).likeContainer.performClick();
        Served.settle();
        assertEquals("121", row(rv2, 0).textLike.getText().toString());
    }
}
