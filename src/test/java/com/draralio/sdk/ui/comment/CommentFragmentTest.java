package com.draralio.sdk.ui.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.draralio.sdk.ui.Served.text;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.draralio.sdk.entity.comment.AddCommentEntity;
import com.draralio.sdk.net.NSubscriber2;
import com.draralio.sdk.net.Path;
import com.draralio.sdk.net.request.YLCommentRequest;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.Served;
import com.draralio.sdk.ui.comment.add.AddCommentFragment;
import com.draralio.sdk.ui.comment.detail.CommentDetailFragment;
import com.draralio.sdk.ui.comment.list.CommentFragment;
import com.draralio.sdk.ui.video.VideoActivity;
import com.draralio.sdk.uibase.ui.widget.CustomDialog;
import com.draralio.sdk.user.YLUser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommentFragmentTest {
    @Rule
    public final Served.Api api = new Served.Api();

    private VideoActivity openComments() throws Exception {
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("data", media("v7"));
        final VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        Served.waitFor(() -> activity.findViewById(R.id.layout_comment) != null);
        Served.settle();
        activity.findViewById(R.id.layout_comment).performClick();
        Served.settle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(CommentFragment.class.getSimpleName()));
        return activity;
    }

    private static com.draralio.sdk.entity.MediaInfo media(String id) {
        com.draralio.sdk.entity.MediaInfo m = new com.draralio.sdk.entity.MediaInfo();
        m.setVideo_id(id);
        return m;
    }

    private static RecyclerView list(VideoActivity activity) {
        return activity.findViewById(R.id.rv_video);
    }

    /** Types into the open comment dialog and sends. */
    private void send(FragmentManager fm, String content) throws Exception {
        Served.settle();
        AddCommentFragment dialog = (AddCommentFragment) fm.findFragmentByTag(AddCommentFragment.class.getSimpleName());
        ((EditText) dialog.getDialog().findViewById(R.id.et_content)).setText(content);
        dialog.getDialog().findViewById(R.id.tv_send).performClick();
        Served.waitFor(() -> fm.findFragmentByTag(AddCommentFragment.class.getSimpleName()) == null);
        Served.settle();
    }

    @Test
    public void postReplyLikeSeeAllRepliesAndGoBack() throws Exception {
        Served.login();
        final VideoActivity activity = openComments();
        FragmentManager fm = activity.getSupportFragmentManager();

        activity.findViewById(R.id.layout_add_comment).performClick();
        Served.settle();
        AddCommentFragment dialog = (AddCommentFragment) fm.findFragmentByTag(AddCommentFragment.class.getSimpleName());
        ((EditText) dialog.getDialog().findViewById(R.id.et_content)).setText("   ");
        dialog.getDialog().findViewById(R.id.tv_send).performClick();
        Served.waitFor(() -> Served.calls(api.server, Path.COMMENT_ADD_COMMENT.getPath()) == 1);
        Served.settle();
        // the server turns a blank comment down: the post failed, and the dialog stays
        assertEquals(activity.getString(R.string.yl_comment_fail) + 400, ShadowToast.getTextOfLatestToast());
        assertNotNull(fm.findFragmentByTag(AddCommentFragment.class.getSimpleName()));
        send(fm, "first!");
        RecyclerView rv = list(activity);
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("first!", text(row, R.id.tv_comment));

        row.findViewById(R.id.btn_reply).performClick();
        send(fm, "agreed");
        row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("tester: agreed", text(row, R.id.tv_reply_1));

        row.findViewById(R.id.layout_like).performClick();
        Served.waitFor(() -> Served.calls(api.server, Path.COMMENT_LIKE_COMMENT.getPath()) == 1);
        Served.settle();
        assertEquals("1", text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.tv_like));

        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_all_reply).performClick();
        Served.waitFor(() -> Served.calls(api.server, Path.COMMENT_REPLY_LIST.getPath()) == 1);
        Served.settle();
        assertNotNull(fm.findFragmentByTag(CommentDetailFragment.class.getSimpleName()));

        activity.onBackPressed();
        Served.settle();
        assertNull(fm.findFragmentByTag(CommentDetailFragment.class.getSimpleName()));
        assertNotNull(fm.findFragmentByTag(CommentFragment.class.getSimpleName()));
        activity.onBackPressed();
        Served.settle();
        assertNull(fm.findFragmentByTag(CommentFragment.class.getSimpleName()));
    }

    @Test
    public void theListPagesTenAtATime() throws Exception {
        Served.login();
        for (int i = 0; i < 12; i++) post("comment " + i);
        Served.waitFor(() -> Served.calls(api.server, Path.COMMENT_ADD_COMMENT.getPath()) == 12);
        final VideoActivity activity = openComments();
        final RecyclerView rv = list(activity);
        Served.waitFor(() -> rv.getAdapter().getItemCount() > 10);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        Served.waitFor(() -> Served.calls(api.server, Path.COMMENT_COMMENT_LIST.getPath()) >= 2);
        Served.settle();
        java.util.Set<String> shown = new java.util.HashSet<>();
        for (int i = 0; i < 12; i++) {
            rv.scrollToPosition(i);
            Served.settle();
            shown.add(text(rv.findViewHolderForAdapterPosition(i).itemView, R.id.tv_comment));
        }
        assertEquals(12, shown.size());
    }

    /** A comment sent straight to the server by the logged-in user. */
    private static void post(String content) {
        Map<String, String> params = new HashMap<>();
        params.put("video_id", "v7");
        params.put("content", content);
        params.put("content_type", "1");
        params.put("comment_id", "0");
        params.put("type", "1");
        YLCommentRequest.instance().addComment(params, new NSubscriber2<AddCommentEntity>() {
        });
    }

    @Test
    public void deleteIsOfferedOnlyForOwnCommentsAndAsksFirst() throws Exception {
        // another user's comment
        YLUser.getInstance().login("other", "", "13900000000", "u2");
        Served.waitFor(() -> YLUser.getInstance().isLogin());
        post("not yours");
        Served.waitFor(() -> Served.calls(api.server, Path.COMMENT_ADD_COMMENT.getPath()) == 1);
        YLUser.getInstance().logout();
        Served.login();

        final VideoActivity activity = openComments();
        activity.findViewById(R.id.layout_add_comment).performClick();
        send(activity.getSupportFragmentManager(), "mine");
        RecyclerView rv = list(activity);
        View mine = rv.findViewHolderForAdapterPosition(0).itemView;
        View theirs = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("not yours", text(theirs, R.id.tv_comment));
        assertEquals(View.GONE, theirs.findViewById(R.id.btn_del).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.btn_del).getVisibility());

        mine.findViewById(R.id.btn_del).performClick();
        CustomDialog confirm = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals(0, Served.calls(api.server, Path.COMMENT_DEL_COMMENT.getPath()));
        confirm.getOkView().performClick();
        Served.waitFor(() -> Served.calls(api.server, Path.COMMENT_DEL_COMMENT.getPath()) == 1);
        Served.settle();
        assertEquals("not yours", text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.tv_comment));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void twoDeletesSentTogetherRemoveBothComments() throws Exception {
        Served.login();
        post("one");
        post("two");
        Served.waitFor(() -> Served.calls(api.server, Path.COMMENT_ADD_COMMENT.getPath()) == 2);
        final VideoActivity activity = openComments();
        final RecyclerView rv = list(activity);
        Served.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        Served.settle();
        View[] rows = {rv.findViewHolderForAdapterPosition(0).itemView, rv.findViewHolderForAdapterPosition(1).itemView};
        for (View row : rows) {
            row.findViewById(R.id.btn_del).performClick();
            ((CustomDialog) ShadowDialog.getLatestDialog()).getOkView().performClick();
        }
        Served.waitFor(() -> Served.calls(api.server, Path.COMMENT_DEL_COMMENT.getPath()) == 2);
        Served.settle();
        // only the footer is left
        assertEquals(1, rv.getAdapter().getItemCount());
    }
}
