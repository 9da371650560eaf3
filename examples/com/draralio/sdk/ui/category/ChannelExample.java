package com.draralio.sdk.ui.category;

import static com.draralio.sdk.ui.Served.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.Served;
import com.draralio.sdk.ui.comment.add.AddCommentFragment;
import com.draralio.sdk.ui.cp.CpDetailActivity;
import com.draralio.sdk.ui.video.VideoActivity;
import com.draralio.server.VideoApiServer;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Start of the channel screens as a host app embeds them: ChannelFragment in an activity, against
 * the video server replacement, with a logged-in user. Walks channel tabs, the first feed page, the
 * video page of the first item with its related list, its creator's page and the comment list after
 * posting one, printing each and saving a screenshot of each (channel.png, video.png, creator.png,
 * comments.png). Properties: item (feed row to open, default 0), comment (text to post, default
 * "Nice one"), shots (screenshot folder, default the temp folder).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelExample {

    @Test
    public void walk() throws Exception {
        VideoApiServer server = Served.start();
        Served.login();
        Served.Host.fragment = new ChannelFragment();
        final Served.Host host = Robolectric.buildActivity(Served.Host.class).setup().get();
        final RecyclerView feed = host.findViewById(R.id.rv_video);
        Served.waitFor(() -> host.findViewById(R.id.rv_video) != null
                && ((RecyclerView) host.findViewById(R.id.rv_video)).getAdapter().getItemCount() > 1);
        Served.settle();
        ViewGroup tabs = (ViewGroup) ((ScrollIndicatorView) host.findViewById(R.id.tab_layout)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) System.out.println("tab " + i + ": " + ((TextView) tabs.getChildAt(i)).getText());
        RecyclerView page = host.findViewById(R.id.rv_video);
        printRows("feed", page, R.id.tv_media_title);
        Served.shot(host, "channel.png");

        int item = Integer.parseInt(System.getProperty("item", "0"));
        page.findViewHolderForAdapterPosition(item).itemView.findViewById(R.id.layout_content).performClick();
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        final RecyclerView related = video.findViewById(R.id.ui_recycler_relation);
        Served.waitFor(() -> related.getAdapter().getItemCount() > 2);
        Served.settle();
        System.out.println("video: " + text(video, R.id.ui_video_title) + " by " + text(video, R.id.ui_video_cp_name)
                + ", likes " + text(video, R.id.tv_video_praise));
        printRows("related", related, R.id.tv_media_title);
        Served.shot(video, "video.png");

        video.findViewById(R.id.ui_video_cp_h).performClick();
        Intent creatorIntent = shadowOf(video).getNextStartedActivity();
        final CpDetailActivity creator = Robolectric.buildActivity(CpDetailActivity.class, creatorIntent).setup().get();
        final RecyclerView videos = creator.findViewById(R.id.recycle_view);
        Served.waitFor(() -> videos.getAdapter().getItemCount() > 2);
        Served.settle();
        System.out.println("creator: " + text(creator, R.id.nick_name) + " - " + text(creator, R.id.desc)
                + ", videos " + text(creator, R.id.num_video) + ", fans " + text(creator, R.id.num_follow));
        printRows("creator video", videos, R.id.tv_ad_title);
        Served.shot(creator, "creator.png");

        video.findViewById(R.id.layout_comment).performClick();
        Served.settle();
        video.findViewById(R.id.layout_add_comment).performClick();
        Served.settle();
        FragmentManager fm = video.getSupportFragmentManager();
        AddCommentFragment dialog = (AddCommentFragment) fm.findFragmentByTag(AddCommentFragment.class.getSimpleName());
        ((EditText) dialog.getDialog().findViewById(R.id.et_content)).setText(System.getProperty("comment", "Nice one"));
        dialog.getDialog().findViewById(R.id.tv_send).performClick();
        Served.waitFor(() -> fm.findFragmentByTag(AddCommentFragment.class.getSimpleName()) == null);
        Served.settle();
        printRows("comment", (RecyclerView) video.findViewById(R.id.rv_video), R.id.tv_comment);
        Served.shot(video, "comments.png");
        server.stop();
    }

    static void printRows(String what, RecyclerView rv, int textId) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View text = rv.getChildAt(i).findViewById(textId);
            if (text instanceof TextView) System.out.println(what + " " + rv.getChildAdapterPosition(rv.getChildAt(i)) + ": " + ((TextView) text).getText());
        }
    }
}
