package com.draralio.sdk.ui.cp;

import static com.draralio.sdk.ui.Served.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.draralio.sdk.entity.Provider;
import com.draralio.sdk.net.Path;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.Served;
import com.draralio.sdk.ui.littlevideo.LittleVideoActivity;
import com.draralio.sdk.ui.video.VideoActivity;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CpDetailActivityTest {
    @Rule
    public final Served.Api api = new Served.Api();

    static CpDetailActivity open(String cpId, int style) {
        Provider provider = new Gson().fromJson("{\"id\":\"" + cpId + "\"}", Provider.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CpDetailActivity.class)
                .putExtra("Provider", provider).putExtra("Style", style);
        return Robolectric.buildActivity(CpDetailActivity.class, intent).setup().get();
    }

    @Test
    public void creatorPageShowsInfoAndVideosAndOpensThem() throws Exception {
        final CpDetailActivity activity = open("cp1", 0);
        final RecyclerView rv = activity.findViewById(R.id.recycle_view);
        // header, the creator's 3 videos, footer
        Served.waitFor(() -> "A laugh a day".equals(text(activity, R.id.desc)) && rv.getAdapter().getItemCount() == 5);
        Served.settle();
        assertEquals("3", text(activity, R.id.num_video));
        assertTrue(rv.findViewHolderForAdapterPosition(1) instanceof CpVideoViewHolder.InnerViewHolder);

        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LittleVideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("CpDetailActivity", started.getStringExtra("FROM_PAGE"));
        assertEquals(1, LittleVideoActivity.nowPosition);

        activity.findViewById(R.id.im_list_style).performClick();
        Served.settle();
        assertTrue(rv.findViewHolderForAdapterPosition(1) instanceof PgcViewHolder);

        // a creator of long videos opens the video page
        final CpDetailActivity pgc = open("cp2", 1);
        final RecyclerView list = pgc.findViewById(R.id.recycle_view);
        Served.waitFor(() -> list.getAdapter().getItemCount() == 5);
        Served.settle();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(VideoActivity.class.getName(), shadowOf(pgc).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void followToggleReachesTheOpenFollowList() throws Exception {
        Served.login();
        final CpDetailActivity page = open("cp1", 0);
        Served.waitFor(() -> "A laugh a day".equals(text(page, R.id.desc)));
        Served.settle();
        page.findViewById(R.id.tv_follow).performClick();
        Served.waitFor(() -> Served.calls(api.server, Path.COMMU_USER_FOLLOW.getPath()) == 1);
        Served.settle();
        assertEquals("已关注", text(page, R.id.tv_follow));

        // the followed creators, open beside the creator page
        CpFollowActivity follows = Robolectric.buildActivity(CpFollowActivity.class).setup().get();
        final RecyclerView rv = follows.findViewById(R.id.recycle_view);
        Served.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        Served.settle();
        assertEquals("Daily Laughs", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_nickName)).getText().toString());

        Thread.sleep(1100);
        page.findViewById(R.id.tv_follow).performClick();
        Served.settle();
        assertEquals("+ 关注", text(page, R.id.tv_follow));
        java.lang.reflect.Field list = CpFollowActivity.class.getDeclaredField("list");
        list.setAccessible(true);
        assertFalse(((java.util.List<Provider>) list.get(follows)).get(0).isFollowd());
    }
}
