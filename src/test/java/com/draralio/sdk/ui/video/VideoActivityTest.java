package com.draralio.sdk.ui.video;

import static com.draralio.sdk.ui.Served.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.net.Path;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.Served;
import com.draralio.sdk.ui.configs.FeedConfig;
import com.draralio.sdk.ui.video.feedsytle.VideoFeedFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    @Rule
    public final Served.Api api = new Served.Api();

    /** As a feed row hands it on: the video's served fields. */
    static VideoActivity open(String json) {
        return Robolectric.buildActivity(VideoActivity.class, intent(json)).setup().get();
    }

    static Intent intent(String json) {
        MediaInfo media = new com.google.gson.Gson().fromJson(json, MediaInfo.class);
        return new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("data", media);
    }

    @Test
    public void videoPageShowsDetailAndRelatedAndARelatedTapReloadsIt() throws Exception {
        final VideoActivity activity = open("{\"video_id\":\"v1\",\"like_num\":120}");
        final RecyclerView related = activity.findViewById(R.id.ui_recycler_relation);
        Served.waitFor(() -> "Cat meets cucumber".equals(text(activity, R.id.ui_video_title)) && related.getAdapter().getItemCount() == 4);
        Served.settle();
        assertEquals("Daily Laughs", text(activity, R.id.ui_video_cp_name));
        // header, the other two videos of the channel, footer
        assertEquals("Morning in the park", ((TextView) related.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.tv_media_title)).getText().toString());

        related.findViewHolderForAdapterPosition(1).itemView.performClick();
        Served.waitFor(() -> "Morning in the park".equals(text(activity, R.id.ui_video_title)));
        assertEquals("City Walks", text(activity, R.id.ui_video_cp_name));
    }

    @Test
    public void aVideoWithoutIdClosesThePage() throws Exception {
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)).setup().get();
        Served.settle();
        assertTrue(activity.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.yl_video_null), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Served.calls(api.server, Path.VIDEO_DETAIL.getPath()));
    }

    @Test
    public void likeAndFollowTheCreatorFromTheVideoPage() throws Exception {
        Served.login();
        final VideoActivity activity = open("{\"video_id\":\"v3\",\"like_num\":8}");
        Served.waitFor(() -> "Morning in the park".equals(text(activity, R.id.ui_video_title)));
        Served.settle();
        activity.findViewById(R.id.layout_praise).performClick();
        Served.waitFor(() -> Served.calls(api.server, Path.LIKE_UGC_VIDEO.getPath()) == 1);
        Served.settle();
        assertEquals("9", text(activity, R.id.tv_video_praise));

        View follow = activity.findViewById(R.id.bt_video_follow);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        Served.waitFor(() -> Served.calls(api.server, Path.COMMU_USER_FOLLOW.getPath()) == 1);
        Served.settle();
        assertEquals(View.GONE, follow.getVisibility());
    }

    @Test
    public void anUnknownVideoShowsTheNetworkError() throws Exception {
        VideoActivity activity = open("{\"video_id\":\"v404\"}");
        Served.waitFor(() -> Served.calls(api.server, Path.VIDEO_RELATE.getPath()) == 1);
        Served.settle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.yl_ub_net_error),
                text(activity, R.id.hint));
    }

    @Test
    public void albumListOpensFromTheVideoPage() throws Exception {
        final VideoActivity activity = open("{\"video_id\":\"v5\",\"like_num\":60,\"album_info\":{\"album_id\":\"a1\",\"order_num\":1,\"display\":\"Dumplings (2 parts)\"}}");
        Served.waitFor(() -> "Dumplings, step by step".equals(text(activity, R.id.ui_video_title)));
        Served.settle();
        ((View) activity.findViewById(R.id.album_bottom_root).getParent()).performClick();
        Served.waitFor(() -> activity.findViewById(R.id.recycle_view) != null);
        final RecyclerView list = activity.findViewById(R.id.recycle_view);
        Served.waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void feedStyleShowsTheDetailFeed() throws Exception {
        FeedConfig.getInstance().setPlayerStyle(3);
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent("{\"video_id\":\"v1\",\"like_num\":120}"));
        final List<Integer> inserts = new ArrayList<>();
        controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle state) {
                if (f instanceof VideoFeedFragment) ((RecyclerView) f.getView().findViewById(R.id.ui_recycler)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onItemRangeInserted(int start, int count) {
                        inserts.add(count);
                    }
                });
            }
        }, false);
        final VideoActivity activity = controller.setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.layout_root) instanceof VideoFeedFragment);
        final RecyclerView rows = activity.findViewById(R.id.ui_recycler);
        Served.waitFor(() -> rows.getAdapter().getItemCount() >= 3);
        Served.settle();
        assertEquals("Cat meets cucumber", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.ui_video_title_h)).getText().toString());
        assertTrue(Served.calls(api.server, Path.VIDEO_DETAIL_FEED.getPath()) >= 1);
        // the related page inserts as many rows as came, wherever the detail row landed
        assertEquals("[2]", inserts.toString());
    }
}
