package com.draralio.sdk.ui.follow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.draralio.sdk.entity.BaseEntity;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.Path;
import com.draralio.sdk.net.request.YLUserRequest;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.Served;
import com.draralio.sdk.ui.cp.CpFollowActivity;
import com.draralio.sdk.user.YLUser;
import com.draralio.server.VideoApiServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FollowFragmentTest {
    @Rule
    public final Served.Api api = new Served.Api();

    @Before
    public void setUp() throws Exception {
        Served.login();
        Map<String, String> params = new HashMap<>();
        params.put("id", "cp3");
        params.put("is_del", "0");
        params.put("user_hash", YLUser.getInstance().getUserHash());
        YLUserRequest.instance().followCp(params, new NSubscriber<BaseEntity>() {
        });
        Served.waitFor(() -> Served.calls(api.server, Path.COMMU_USER_FOLLOW.getPath()) == 1);
    }

    @Test
    public void followedCreatorsAndTheirVideosAndTheFullList() throws Exception {
        Served.Host.fragment = new FollowFragment();
        final Served.Host host = Robolectric.buildActivity(Served.Host.class).setup().get();
        final RecyclerView body = host.findViewById(R.id.recycle_follow);
        final RecyclerView head = host.findViewById(R.id.recycle_head);
        // header, City Walks' two videos, footer
        Served.waitFor(() -> body.getAdapter().getItemCount() == 4 && head.getAdapter().getItemCount() == 1);
        Served.settle();
        assertEquals("City Walks", ((TextView) head.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.nick_name)).getText().toString());
        assertEquals("Morning in the park", ((TextView) body.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.tv_media_title)).getText().toString());

        host.findViewById(R.id.im_next).performClick();
        assertEquals(CpFollowActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // the full list pages 20 a time and toggles the follow of a row
        CpFollowActivity all = Robolectric.buildActivity(CpFollowActivity.class).setup().get();
        final RecyclerView rows = all.findViewById(R.id.recycle_view);
        Served.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        Served.settle();
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_follow).performClick();
        Served.waitFor(() -> Served.calls(api.server, Path.COMMU_USER_FOLLOW.getPath()) == 2);
        String isDel = null;
        for (VideoApiServer.Call c : api.server.received()) {
            if (c.path.equals(Path.COMMU_USER_FOLLOW.getPath())) isDel = c.param("is_del");
        }
        assertEquals("1", isDel);
    }
}
