package com.galvetor.moduleshort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.draralio.adserver.AdServer;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.net.Path;
import com.draralio.sdk.net.Urls;
import com.draralio.sdk.player.PlayerView;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.Served;
import com.draralio.sdk.ui.ad.core.littlevideo.LittleVideoAdViewHolder;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.comment.list.CommentFragment;
import com.draralio.sdk.ui.configs.LittleVideoConfig;
import com.draralio.sdk.ui.configs.ShareCallback;
import com.draralio.sdk.ui.cp.CpDetailActivity;
import com.draralio.sdk.ui.littlevideo.LittleVideoFragment;
import com.draralio.sdk.ui.littlevideo.LittleVideoViewHolder;
import com.draralio.sdk.uibase.ui.adapter.MultiAdapter;
import com.draralio.sdk.uibase.ui.widget.LoadingView;
import com.draralio.server.VideoApiServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortActivityTest {
    @Rule
    public final Served.Api api = new Served.Api();

    public static RecyclerView list(android.app.Activity activity) {
        return activity.findViewById(R.id.rv_video);
    }

    public static LittleVideoViewHolder.InnerViewHolder row(RecyclerView rv, int position) {
        return (LittleVideoViewHolder.InnerViewHolder) rv.findViewHolderForAdapterPosition(position);
    }

    /** The video whose row holds the player, or null. */
    public static String playing(RecyclerView rv) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            RecyclerView.ViewHolder h = rv.getChildViewHolder(rv.getChildAt(i));
            if (h instanceof LittleVideoViewHolder.InnerViewHolder
                    && Served.find(((LittleVideoViewHolder.InnerViewHolder) h).playerLayout, PlayerView.class) != null) {
                return ((LittleVideoViewHolder.InnerViewHolder) h).mediaInfo.getVideo_id();
            }
        }
        return null;
    }

    private ShortActivity open() throws Exception {
        final ShortActivity activity = Robolectric.buildActivity(ShortActivity.class).setup().get();
        Served.waitFor(() -> list(activity).getAdapter().getItemCount() > 0);
        Served.settle();
        return activity;
    }

    @Test
    public void swipeShowsServedVideosAndPlaysTheNextOne() throws Exception {
        ShortActivity activity = open();
        RecyclerView rv = list(activity);
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals("Cat meets cucumber", row(rv, 0).title.getText().toString());
        assertEquals("v1", playing(rv));

        rv.smoothScrollToPosition(1);
        Served.settle();
        assertEquals("v3", playing(rv));
        assertEquals("Morning in the park", row(rv, 1).title.getText().toString());
    }

    @Test
    public void anAdPageShowsTheAdServersAd() throws Exception {
        AdServer ads = new AdServer();
        VideoApiServer server = Served.start(ads);
        try {
            RecyclerView rv = list(open());
            // the config places slot 2001 at position 2; it is asked for while the page before it plays
            rv.smoothScrollToPosition(1);
            Served.settle();
            assertTrue(ads.received("/s").stream().anyMatch(hit -> "2001".equals(hit.params.get("pid"))));
            rv.smoothScrollToPosition(2);
            Served.settle();
            LittleVideoAdViewHolder.InnerViewHolder ad = (LittleVideoAdViewHolder.InnerViewHolder) rv.findViewHolderForAdapterPosition(2);
            assertEquals("Trail shoes", ad.adEntity.getMaterials().get(0).getTitle());
            assertEquals("Trail shoes", Served.text(ad.itemView, R.id.title));

            // the magic-video slot after it (2101) gives way to the video that its ad carries, which plays
            List items = ((MultiAdapter) rv.getAdapter()).getItems();
            Served.waitFor(() -> items.get(3) instanceof MediaInfo);
            rv.smoothScrollToPosition(3);
            Served.settle();
            assertEquals("v2", playing(rv));
            assertEquals("2101", ((AdEntity) ((MediaInfo) items.get(3)).getMagicVideoEntity()).getAdSlotId());
        } finally {
            server.stop();
            ads.stop();
        }
    }

    @Test
    public void loadsMoreAtTheEndOfTheList() throws Exception {
        Served.pagedUgcFeed(api.server);
        ShortActivity activity = open();
        final RecyclerView rv = list(activity);
        assertEquals(4, rv.getAdapter().getItemCount());

        rv.smoothScrollToPosition(2);
        Served.waitFor(() -> rv.getAdapter().getItemCount() == 8);
        rv.scrollToPosition(4);
        Served.settle();
        assertEquals("page 1 item 0", row(rv, 4).title.getText().toString());
    }

    @Test
    public void failedLoadShowsRetry() throws Exception {
        // the feed host is down: nothing listens on port 1
        Urls.COMMON_URL = "http://127.0.0.1:1";
        final ShortActivity activity = Robolectric.buildActivity(ShortActivity.class).setup().get();
        final LoadingView loading = activity.findViewById(R.id.loading_view);
        Served.waitFor(() -> loading.getType() == LoadingView.Type.NONET);
        assertEquals(View.VISIBLE, loading.getVisibility());

        Urls.COMMON_URL = api.server.baseUrl();
        Thread.sleep(350);
        loading.performClick();
        Served.waitFor(() -> list(activity).getAdapter().getItemCount() == 4);
        Served.settle();
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void likeWhileLoggedOutStaysLocal() throws Exception {
        ShortActivity activity = open();
        LittleVideoViewHolder.InnerViewHolder row = row(list(activity), 0);
        assertFalse(row.mediaInfo.isLike());
        row.heart.performClick();
        Served.settle();
        assertTrue(row.mediaInfo.isLike());
        assertEquals("121", row.likeCount.getText().toString());
        assertEquals(0, Served.calls(api.server, Path.LIKE_UGC_VIDEO.getPath()));
    }

    @Test
    public void itemActionsGoThroughThePresenter() throws Exception {
        Served.login();
        final List<MediaInfo> shared = new ArrayList<>();
        LittleVideoConfig.getInstance().setShareCallback(new ShareCallback() {
            @Override
            public void onShare(Context context, MediaInfo info) {
                shared.add(info);
            }
        });
        ShortActivity activity = open();
        LittleVideoViewHolder.InnerViewHolder row = row(list(activity), 0);

        // a double tap likes, a second one keeps the like; the heart takes it back
        doubleTap(row.likeView);
        Served.waitFor(() -> row.mediaInfo.isLike());
        assertEquals("121", row.likeCount.getText().toString());
        doubleTap(row.likeView);
        Served.settle();
        assertEquals(1, Served.calls(api.server, Path.LIKE_UGC_VIDEO.getPath()));
        row.heart.performClick();
        Served.waitFor(() -> !row.mediaInfo.isLike());
        assertEquals("120", row.likeCount.getText().toString());

        // a single tap pauses the video
        tap(row.likeView, SystemClock.uptimeMillis());
        Served.settle();
        assertEquals(View.VISIBLE, row.play.getVisibility());

        assertEquals(View.VISIBLE, row.follow.getVisibility());
        row.follow.performClick();
        Served.waitFor(() -> row.mediaInfo.getProvider().isFollowd());
        Served.settle();
        assertEquals(View.GONE, row.follow.getVisibility());

        row.share.performClick();
        assertEquals("v1", shared.get(0).getVideo_id());

        row.commentContainer.performClick();
        Served.settle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(CommentFragment.class.getSimpleName()));
        LittleVideoFragment player = (LittleVideoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.short_content);
        assertTrue(player.onBackPress());
        Served.settle();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag(CommentFragment.class.getSimpleName()));
        assertFalse(player.onBackPress());

        row.headContainer.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CpDetailActivity.class.getName(), started.getComponent().getClassName());
    }

    private static void tap(View view, long at) {
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 20, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static void doubleTap(View view) throws Exception {
        long now = SystemClock.uptimeMillis();
        tap(view, now);
        tap(view, now + 60);
        Served.settle();
    }
}
