package com.draralio.sdk;

import static com.draralio.sdk.SdkCoreTest.await;
import static com.draralio.sdk.SdkCoreTest.result;

import android.app.Application;
import android.widget.ImageView;

import com.draralio.sdk.entity.BaseEntity;
import com.draralio.sdk.entity.Channel;
import com.draralio.sdk.entity.ChannelList;
import com.draralio.sdk.entity.CpIsFollowEntity;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.MediaList;
import com.draralio.sdk.entity.UgcIsLike;
import com.draralio.sdk.entity.comment.AddCommentEntity;
import com.draralio.sdk.entity.comment.CommentListEntity;
import com.draralio.sdk.entity.comment.VideoCommentEntity;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.NSubscriber2;
import com.draralio.sdk.net.Urls;
import com.draralio.sdk.net.request.YLCommentRequest;
import com.draralio.sdk.net.request.YLFeedRequest;
import com.draralio.sdk.net.request.YLUserRequest;
import com.draralio.sdk.uibase.util.ImageLoader;
import com.draralio.sdk.user.YLUser;
import com.draralio.server.VideoApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;


/**
 * Start of the short-video SDK core as a host app uses it: builds the SDK against the video server
 * replacement, fetches the channels and a feed page, logs a user in, loads the first video's cover
 * through the SDK's ImageLoader, likes the video and follows its creator (and reads both back),
 * posts a comment and lists the comments, printing each result and what the server received; an
 * empty feed has no video for those steps. Properties: channel (feed channel id, default 1), user (user id, u1),
 * nick (nickname, Ann), comment (text, "Nice video").
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreSdkExample {

    @Test
    public void run() throws Exception {
        VideoApiServer server = new VideoApiServer();
        String base = server.start();
        Application app = RuntimeEnvironment.getApplication();
        Urls.INIT_URL = base;
        YLInit.getInstance().setApplication(app).setAccessKey("demo-key").setAccessToken("demo-token").build();
        await(() -> base.equals(Urls.COMMON_URL));
        System.out.println("SDK built, API at " + Urls.COMMON_URL);

        AtomicReference<ChannelList> channels = new AtomicReference<>();
        YLFeedRequest.instance().getChannels(new NSubscriber<ChannelList>() { public void onNext(ChannelList t) { channels.set(t); } });
        for (Channel c : result(channels).getData()) System.out.println("channel " + c.getId() + ": " + c.getName());

        AtomicReference<MediaList> feed = new AtomicReference<>();
        String channel = System.getProperty("channel", "1");
        YLFeedRequest.instance().feedList(channel, 0, new NSubscriber<MediaList>() { public void onNext(MediaList t) { feed.set(t); } });
        System.out.println("feed of channel " + channel + ": code " + result(feed).getCode() + ", " + feed.get().getData().size() + " videos");
        for (MediaInfo m : feed.get().getData()) {
            System.out.println("video " + m.getVideo_id() + ": " + m.getTitle() + " by " + m.getProvider().getName() + ", " + m.getLike_num() + " likes");
        }

        YLUser.getInstance().login(System.getProperty("nick", "Ann"), "", "13800000000", System.getProperty("user", "u1"));
        await(() -> YLUser.getInstance().isLogin());
        System.out.println("logged in: " + YLUser.getInstance().getUserJson());
        if (!feed.get().getData().isEmpty()) use(feed.get().getData().get(0), app);

        for (VideoApiServer.Call call : server.received()) System.out.println("server got: " + call);
        server.stop();
    }

    /** Loads the video's cover as a screen does, likes it, follows its creator and comments on it. */
    private static void use(MediaInfo video, Application app) throws Exception {
        AtomicReference<String> cover = new AtomicReference<>();
        ImageLoader.load(new ImageView(app), video.getImage(), (drawable, w, h) -> cover.set(w + "x" + h));
        System.out.println("cover " + video.getImage() + " loaded: " + result(cover));
        String hash = YLUser.getInstance().getUserHash();

        Map<String, String> like = new HashMap<>();
        like.put("id", video.getVideo_id());
        like.put("is_del", "0");
        like.put("user_hash", hash);
        AtomicReference<BaseEntity> done = new AtomicReference<>();
        YLUserRequest.instance().likeUgcVideo(like, new NSubscriber<BaseEntity>() { public void onNext(BaseEntity t) { done.set(t); } });
        System.out.println("like " + video.getVideo_id() + ": " + result(done).getCode());
        Map<String, String> ask = new HashMap<>();
        ask.put("ids", video.getVideo_id());
        ask.put("user_hash", hash);
        AtomicReference<UgcIsLike> liked = new AtomicReference<>();
        YLUserRequest.instance().checkUgcLike(ask, new NSubscriber<UgcIsLike>() { public void onNext(UgcIsLike t) { liked.set(t); } });
        System.out.println("read back: liked = " + (result(liked).getData().video.get(0).islike == 1));

        Map<String, String> follow = new HashMap<>(like);
        follow.put("id", video.getProvider().getId());
        done.set(null);
        YLUserRequest.instance().followCp(follow, new NSubscriber<BaseEntity>() { public void onNext(BaseEntity t) { done.set(t); } });
        System.out.println("follow " + video.getProvider().getName() + ": " + result(done).getCode());
        ask.put("ids", video.getProvider().getId());
        AtomicReference<CpIsFollowEntity> followed = new AtomicReference<>();
        YLUserRequest.instance().checkFollow(ask, new NSubscriber<CpIsFollowEntity>() { public void onNext(CpIsFollowEntity t) { followed.set(t); } });
        System.out.println("read back: following = " + (result(followed).getData().cp.get(0).islike == 1));

        Map<String, String> comment = new HashMap<>();
        comment.put("video_id", video.getVideo_id());
        comment.put("content", System.getProperty("comment", "Nice video"));
        comment.put("content_type", "1");
        comment.put("type", "1");
        AtomicReference<AddCommentEntity> added = new AtomicReference<>();
        YLCommentRequest.instance().addComment(comment, new NSubscriber2<AddCommentEntity>() { public void onNext(AddCommentEntity t) { added.set(t); } });
        System.out.println("comment posted: retcode " + result(added).getRetcode());
        Map<String, String> list = new HashMap<>();
        list.put("video_id", video.getVideo_id());
        list.put("pg", "1");
        AtomicReference<CommentListEntity> comments = new AtomicReference<>();
        YLCommentRequest.instance().commentList(list, new NSubscriber2<CommentListEntity>() { public void onNext(CommentListEntity t) { comments.set(t); } });
        for (VideoCommentEntity c : result(comments).getData().getComments()) {
            System.out.println("comment by " + c.getNickname() + ": " + c.getContent() + (c.isMine() ? " (mine)" : ""));
        }
    }
}
