package com.draralio.sdk.ui.category;

import static com.draralio.sdk.ui.Served.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.draralio.adserver.AdServer;
import com.draralio.sdk.net.Path;
import com.draralio.sdk.player.PlayerView;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.core.feed.AdViewHolder;
import com.draralio.sdk.ui.ad.core.relate.RelateAdViewHolder;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.Served;
import com.draralio.sdk.ui.comment.add.AddCommentFragment;
import com.draralio.sdk.ui.configs.FeedConfig;
import com.draralio.sdk.ui.cp.CpDetailActivity;
import com.draralio.sdk.ui.video.VideoActivity;
import com.draralio.sdk.uibase.ui.adapter.LoadMoreAdapter;
import com.draralio.server.VideoApiServer;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Start of the channel screens as a host app embeds them, on a phone-sized screen (360x592 dp, so
 * that the video page's comments show under its player and bottom banner): ChannelFragment in an
 * activity, against the video server replacement joined by the ad server replacement (its data
 * file, property adData, default stubs/com/draralio/adserver/ads.json), with a logged-in user.
 * Walks channel tabs, the first feed page with its ad rows (with player style 1 it taps play on the
 * row and prints what the row shows), the video page of the row with its related list and its ad
 * row, the ad requests and show reports that the ad server replacement got, a like and a follow
 * there, its creator's page, the follow tab and the comment list after posting one, printing each
 * and saving a screenshot of each (channel.png, inline.png, video.png, creator.png, follow.png,
 * comments.png). Properties: item (feed row to open, default 0; an ad row, row 2 with the default
 * data, is tapped and the start ends after printing what the tap started), style (the feed's player
 * style, default 0; 1 plays in the feed), comment (text to post, default "Nice one"), shots
 * (screenshot folder, default the temp folder).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h592dp")
public class ChannelExample {

    @Test
    public void walk() throws Exception {
        AdServer ads = new AdServer(System.getProperty("adData", AdServer.DATA_FILE));
        VideoApiServer server = Served.start(ads);
        int style = Integer.parseInt(System.getProperty("style", "0"));
        FeedConfig.getInstance().setPlayerStyle(style);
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
        printList("feed", page);
        ((LinearLayoutManager) page.getLayoutManager()).scrollToPositionWithOffset(0, 0);
        Served.settle();
        Served.shot(host, "channel.png");

        int item = Integer.parseInt(System.getProperty("item", "0"));
        ((LinearLayoutManager) page.getLayoutManager()).scrollToPositionWithOffset(item, 0);
        Served.settle();
        RecyclerView.ViewHolder holder = page.findViewHolderForAdapterPosition(item);
        View row = holder.itemView;
        if (holder instanceof AdViewHolder) {
            AdEntity ad = ((AdViewHolder) holder).adEntity;
            System.out.println("row " + item + " is an ad row: " + holder.getClass().getSimpleName() + ", " + (ad == null ? "no ad" : Served.ad(ad)));
            row.performClick();
            System.out.println("tap on the ad row -> started " + Served.started(host));
            server.stop();
            ads.stop();
            return;
        }
        if (style == 1) {
            Served.phone(host);
            row.findViewById(R.id.layout_content).performClick();
            Served.display(row);
            PlayerView player = Served.find(row, PlayerView.class);
            System.out.println("row " + item + " after play: " + row.getHeight() + " px high, "
                    + (player == null ? "no player" : "player " + player.getWidth() + "x" + player.getHeight() + (player.isPlaying() ? " playing" : " not playing"))
                    + ", cover " + (row.findViewById(R.id.layout_content).isShown() ? "shown" : "hidden")
                    + ", " + text(row, R.id.tv_cp_name) + ", likes " + text(row, R.id.tv_like));
            Served.shot(host, "inline.png");
            // in this style a tap on the cover plays in the feed; the comment button opens the video page
            row.findViewById(R.id.rl_comment).performClick();
        } else {
            row.findViewById(R.id.layout_content).performClick();
        }
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        final RecyclerView related = video.findViewById(R.id.ui_recycler_relation);
        Served.waitFor(() -> related.getAdapter().getItemCount() > 2);
        Served.settle();
        System.out.println("video: " + text(video, R.id.ui_video_title) + " by " + text(video, R.id.ui_video_cp_name)
                + ", likes " + text(video, R.id.tv_video_praise));
        printList("related", related);
        ((LinearLayoutManager) related.getLayoutManager()).scrollToPositionWithOffset(0, 0);
        Served.settle();
        Served.shot(video, "video.png");
        for (AdServer.Hit hit : ads.received()) {
            System.out.println("ad server got " + hit.method + " " + hit.path + " pid=" + hit.params.get("pid"));
        }
        for (VideoApiServer.Call call : server.received()) {
            if (call.path.startsWith("/report/ad/")) System.out.println("report server got " + call.path + " ad_id=" + call.param("ad_id"));
        }

        video.findViewById(R.id.layout_praise).performClick();
        Served.waitFor(() -> Served.calls(server, Path.LIKE_UGC_VIDEO.getPath()) > 0);
        System.out.println("like -> likes " + text(video, R.id.tv_video_praise));
        System.out.println("follow button " + (video.findViewById(R.id.bt_video_follow).isShown() ? "shown" : "not shown"));
        int toasts = ShadowToast.shownToastCount();
        video.findViewById(R.id.bt_video_follow).performClick();
        Served.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        System.out.println("follow -> toast " + ShadowToast.getTextOfLatestToast() + ", follow button "
                + (video.findViewById(R.id.bt_video_follow).isShown() ? "shown" : "not shown"));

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

        tabs.getChildAt(0).performClick();
        final RecyclerView followed = host.findViewById(R.id.recycle_follow);
        final RecyclerView head = host.findViewById(R.id.recycle_head);
        Served.waitFor(() -> followed.isShown() && head.getAdapter().getItemCount() > 0 && followed.getAdapter().getItemCount() > 2);
        Served.settle();
        printRows("followed creator", head, R.id.nick_name);
        Served.shot(host, "follow.png");
        // the videos under the header, scrolled to one by one (the last row is the list's footer)
        for (int i = 1; i < followed.getAdapter().getItemCount() - 1; i++) {
            followed.scrollToPosition(i);
            Served.settle();
            View v = followed.getLayoutManager().findViewByPosition(i);
            System.out.println("followed video " + i + ": " + text(v, R.id.tv_media_title) + ", " + text(v, R.id.tv_cp_name));
        }

        video.findViewById(R.id.layout_comment).performClick();
        Served.settle();
        video.findViewById(R.id.layout_add_comment).performClick();
        Served.settle();
        FragmentManager fm = video.getSupportFragmentManager();
        AddCommentFragment dialog = (AddCommentFragment) fm.findFragmentByTag(AddCommentFragment.class.getSimpleName());
        ((EditText) dialog.getDialog().findViewById(R.id.et_content)).setText(System.getProperty("comment", "Nice one"));
        int before = ShadowToast.shownToastCount();
        dialog.getDialog().findViewById(R.id.tv_send).performClick();
        Served.waitFor(() -> ShadowToast.shownToastCount() > before);
        Served.settle();
        System.out.println("send -> toast " + ShadowToast.getTextOfLatestToast());
        if (fm.findFragmentByTag(AddCommentFragment.class.getSimpleName()) != null) {
            System.out.println("the comment box stays open; closing it");
            dialog.dismiss();
            Served.settle();
        }
        RecyclerView comments = video.findViewById(R.id.rv_video);
        System.out.println("comment list: " + comments.getAdapter().getItemCount() + " row(s) with the footer");
        printRows("comment", comments, R.id.tv_comment, R.id.tv_time);
        Served.shot(video, "comments.png");
        server.stop();
        ads.stop();
    }

    /**
     * Each row of the list's first page, scrolled to in turn: a video's title, or an ad row's
     * holder, its ad's title (or a network's ad, or none) and its height.
     */
    static void printList(String what, RecyclerView rv) throws Exception {
        int rows = rv.getAdapter().getItemCount() - (rv.getAdapter() instanceof LoadMoreAdapter ? 1 : 0);
        for (int i = 0; i < rows; i++) {
            ((LinearLayoutManager) rv.getLayoutManager()).scrollToPositionWithOffset(i, 0);
            Served.settle();
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
            AdEntity ad = holder instanceof AdViewHolder ? ((AdViewHolder) holder).adEntity
                    : holder instanceof RelateAdViewHolder.InnerViewHolder ? ((RelateAdViewHolder.InnerViewHolder) holder).adEntity : null;
            String title = text(holder.itemView, R.id.tv_media_title);
            if (ad != null || holder instanceof AdViewHolder) {
                System.out.println(what + " " + i + ": ad row " + holder.getClass().getSimpleName() + ", "
                        + (ad == null ? "no ad" : Served.ad(ad)) + ", row " + holder.itemView.getHeight() + " px high");
            } else if (title != null) {
                System.out.println(what + " " + i + ": " + title);
            }
        }
    }

    static void printRows(String what, RecyclerView rv, int... textIds) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            String line = text(rv.getChildAt(i), textIds[0]);
            if (line == null) continue;
            for (int j = 1; j < textIds.length; j++) line += ", " + text(rv.getChildAt(i), textIds[j]);
            System.out.println(what + " " + rv.getChildAdapterPosition(rv.getChildAt(i)) + ": " + line);
        }
    }
}
