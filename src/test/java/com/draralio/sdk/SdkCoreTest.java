package com.draralio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ImageView;

import com.draralio.sdk.common.event.ThreadMode;
import com.draralio.sdk.common.executor.Dispatcher;
import com.draralio.sdk.common.executor.handler.JobNew;
import com.draralio.sdk.common.executor.handler.YLCoroutineScopeNew;
import com.draralio.sdk.common.event.YLEventEngine;
import com.draralio.sdk.common.event.YLSubscribe;
import com.draralio.sdk.common.util.CacheListener;
import com.draralio.sdk.common.util.FSDigest;
import com.draralio.sdk.common.util.Item;
import com.draralio.sdk.common.util.MemoryCache;
import com.draralio.sdk.common.util.Preference;
import com.draralio.sdk.entity.BaseEntity;
import com.draralio.sdk.entity.BaseEntityOld;
import com.draralio.sdk.entity.ChannelList;
import com.draralio.sdk.entity.CpIsFollowEntity;
import com.draralio.sdk.entity.FollowCpListEntity;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.MediaList;
import com.draralio.sdk.entity.UgcIsLike;
import com.draralio.sdk.entity.comment.AddCommentEntity;
import com.draralio.sdk.entity.comment.CommentListEntity;
import com.draralio.sdk.entity.comment.CommentParams;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.NSubscriber2;
import com.draralio.sdk.net.Path;
import com.draralio.sdk.net.Urls;
import com.draralio.sdk.net.listinfo.PagedListDataModel;
import com.draralio.sdk.net.request.YLCommentRequest;
import com.draralio.sdk.net.request.YLFeedRequest;
import com.draralio.sdk.net.request.YLUserRequest;
import com.draralio.sdk.report.ApiBody;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.Served;
import com.draralio.sdk.uibase.util.ImageLoader;
import com.draralio.sdk.user.YLUser;
import com.draralio.server.VideoApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;


@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkCoreTest {
    private VideoApiServer server;
    private String base;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new VideoApiServer();
        base = server.start();
        app = RuntimeEnvironment.getApplication();
        YLInit.hasInit = false;
        Urls.COMMON_URL = Urls.STATIC_URL = Urls.COMMENT_URL = Urls.REPORT_URL = null;
        Urls.INIT_URL = base;
        Preference.instance().init(app);
        Served.reset();
        YLUser.getInstance().logout();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void build() throws Exception {
        YLInit.getInstance().setApplication(app).setAccessKey("demo-key").setAccessToken("demo-token").build();
        await(() -> base.equals(Urls.COMMON_URL));
    }

    /**
     * Waits up to 10 s for done, letting the main looper run; CoreSdkExample waits with it too.
     */
    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            pass(5);
        }
    }

    /**
     * Lets ms pass on the test's clock, which delayed messages follow.
     */
    private static void pass(long ms) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        Thread.sleep(ms);
    }

    static <T> T result(AtomicReference<T> ref) throws Exception {
        await(() -> ref.get() != null);
        return ref.get();
    }


    private int calls(Path path) {
        int n = 0;
        for (VideoApiServer.Call c : server.received()) if (c.path.equals(path.getPath())) n++;
        return n;
    }

    @Test
    public void requestsAreRefusedBeforeInit() throws Exception {
        AtomicReference<ChannelList> channels = new AtomicReference<>();
        YLFeedRequest.instance().getChannels(new NSubscriber<ChannelList>() { public void onNext(ChannelList t) { channels.set(t); } });
        YLFeedRequest.instance().feedList("1", 0, new NSubscriber<MediaList>() {
        });
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.received().size());
        assertEquals(null, channels.get());
    }

    @Test
    public void initFetchesAndSavesTheDomains() throws Exception {
        build();
        assertTrue(YLInit.hasInit);
        assertEquals(base, Preference.instance().getString(Item.PREF_URL_COMMENT));
        assertEquals(base + Path.VIDEO_FEED.getPath(), Urls.getCommonUrl(Path.VIDEO_FEED));
        assertEquals("android", server.received().get(0).param("platform"));
    }

    @Test
    public void channelsAndFeedPagesLoad() throws Exception {
        build();
        AtomicReference<ChannelList> channels = new AtomicReference<>();
        YLFeedRequest.instance().getChannels(new NSubscriber<ChannelList>() { public void onNext(ChannelList t) { channels.set(t); } });
        assertEquals(3, result(channels).getData().size());

        // A feed model pages as the screens' models do: a full page means more may follow.
        final List<Integer> pages = new ArrayList<>();
        PagedListDataModel<MediaInfo> model = new PagedListDataModel<MediaInfo>() {
            {
                mListPageInfo = new com.draralio.sdk.net.listinfo.ListPageInfo<>(3);
            }

            @Override
            protected void doQueryData() {
                YLFeedRequest.instance().getDetailFeed("v1", String.valueOf(mListPageInfo.getPage()), new NSubscriber<MediaList>() {
                    @Override
                    public void onNext(MediaList list) {
                        setRequestResult(list.getData(), list.getData().size() >= 2);
                        sendPageData();
                    }
                });
            }
        };
        model.setPageListDataHandler((info, extra) -> pages.add(info.getPage()));
        model.queryFirstPage();
        await(() -> pages.size() == 1);
        List<MediaInfo> first = model.getListPageInfo().getDataList();
        assertEquals("v3", first.get(0).getVideo_id());
        assertEquals("cp3", first.get(0).getProvider().getId());
        assertEquals(base + "/static/v3.png", first.get(0).getImage());
        assertTrue(model.getListPageInfo().hasMore());
        model.queryNextPage();
        await(() -> pages.size() == 2);
        assertEquals(2, model.getListPageInfo().getDataList().size());
        assertFalse(model.getListPageInfo().hasMore());
        model.queryNextPage();
        Thread.sleep(100);
        assertEquals(2, pages.size());
    }

    @Test
    public void loginSavesTheUserAndLogoutClearsIt() throws Exception {
        build();
        final List<Boolean> states = new ArrayList<>();
        YLUser.LoginStateChange listener = states::add;
        YLUser.getInstance().addListener(listener);
        YLUser.getInstance().login("Ann", "", "555", "u1");
        await(() -> states.size() == 1);
        assertTrue(states.get(0));
        assertTrue(YLUser.getInstance().isValid());
        assertEquals(FSDigest.md5("user:u1"), YLUser.getInstance().getUserHash());
        assertTrue(Preference.instance().getString(Item.PREF_USER).contains(YLUser.getInstance().getToken()));

        YLUser.getInstance().logout();
        assertFalse(states.get(1));
        assertFalse(YLUser.getInstance().isLogin());
    }

    @Test
    public void invalidStoredTokenFallsBackToLogin() throws Exception {
        build();
        Preference.instance().putString(Item.PREF_USER, "{\"yltoken\":\"stale\",\"userId\":\"u1\"}");
        YLUser.getInstance().login("Ann", "", "555", "u1");
        await(() -> calls(Path.COMMU_USER_LOGIN) == 1);
        await(() -> !"stale".equals(YLUser.getInstance().getToken()));
        assertEquals(1, calls(Path.COMMU_USER_CHECK_TOKEN));

        // A token the server knows is kept without a new login.
        String token = YLUser.getInstance().getToken();
        YLUser.getInstance().login("Ann", "", "555", "u1");
        await(() -> calls(Path.COMMU_USER_CHECK_TOKEN) == 2);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls(Path.COMMU_USER_LOGIN));
        assertEquals(token, YLUser.getInstance().getToken());
    }

    private Map<String, String> userParams(String id, String isDel) {
        Map<String, String> p = new HashMap<>();
        p.put("id", id);
        p.put("is_del", isDel);
        p.put("user_hash", YLUser.getInstance().getUserHash());
        return p;
    }

    @Test
    public void likesAndFollowsComeBackOnReading() throws Exception {
        build();
        YLUser.getInstance().login("Ann", "", "555", "u1");
        await(() -> YLUser.getInstance().isLogin());

        AtomicReference<BaseEntity> done = new AtomicReference<>();
        YLUserRequest.instance().likeUgcVideo(userParams("v1", "0"), new NSubscriber<BaseEntity>() { public void onNext(BaseEntity t) { done.set(t); } });
        assertTrue(result(done).isOk());
        Map<String, String> ask = new HashMap<>();
        ask.put("ids", "v1,v2");
        ask.put("user_hash", YLUser.getInstance().getUserHash());
        AtomicReference<UgcIsLike> liked = new AtomicReference<>();
        YLUserRequest.instance().checkUgcLike(ask, new NSubscriber<UgcIsLike>() { public void onNext(UgcIsLike t) { liked.set(t); } });
        assertEquals(1, result(liked).getData().video.get(0).islike);
        assertEquals(0, liked.get().getData().video.get(1).islike);
        // The screens keep the state in MemoryCache, which tells its listeners.
        final List<MediaInfo> told = new ArrayList<>();
        CacheListener listener = new CacheListener() {
            @Override
            public void onCacheMediaChange(MediaInfo data) {
                told.add(data);
            }
        };
        MemoryCache.getInstance().addListener(listener);
        MediaInfo v1 = MemoryCache.getInstance().getMediaInfo("v1");
        v1.setVideo_id("v1");
        v1.setIsLike(liked.get().getData().video.get(0).islike);
        MemoryCache.getInstance().put("v1", v1);
        assertEquals(v1, told.get(0));
        assertTrue(MemoryCache.getInstance().isLiked("v1"));

        done.set(null);
        YLUserRequest.instance().followCp(userParams("cp2", "0"), new NSubscriber<BaseEntity>() { public void onNext(BaseEntity t) { done.set(t); } });
        result(done);
        ask.put("ids", "cp2");
        AtomicReference<CpIsFollowEntity> follow = new AtomicReference<>();
        YLUserRequest.instance().checkFollow(ask, new NSubscriber<CpIsFollowEntity>() { public void onNext(CpIsFollowEntity t) { follow.set(t); } });
        assertEquals(1, result(follow).getData().cp.get(0).islike);
        AtomicReference<FollowCpListEntity> cps = new AtomicReference<>();
        YLUserRequest.instance().getFollowCps(YLUser.getInstance().getUserHash(), 1, 20, new NSubscriber<FollowCpListEntity>() { public void onNext(FollowCpListEntity t) { cps.set(t); } });
        assertEquals("Kitchen Corner", result(cps).getData().cp.get(0).getName());
        assertEquals(1, cps.get().getData().cp.get(0).getFans());

        // Undoing the like leaves nothing behind.
        done.set(null);
        YLUserRequest.instance().likeUgcVideo(userParams("v1", "1"), new NSubscriber<BaseEntity>() { public void onNext(BaseEntity t) { done.set(t); } });
        result(done);
        liked.set(null);
        YLUserRequest.instance().checkUgcLike(with(ask, "ids", "v1"), new NSubscriber<UgcIsLike>() { public void onNext(UgcIsLike t) { liked.set(t); } });
        assertEquals(0, result(liked).getData().video.get(0).islike);
    }

    private static Map<String, String> with(Map<String, String> map, String key, String value) {
        Map<String, String> copy = new HashMap<>(map);
        copy.put(key, value);
        return copy;
    }

    @Test
    public void commentsAreAddedLikedRepliedAndDeleted() throws Exception {
        build();
        YLUser.getInstance().login("Ann", "", "555", "u1");
        await(() -> YLUser.getInstance().isLogin());
        Map<String, String> p = new HashMap<>();
        p.put("video_id", "v2");
        p.put("content", "Looks tasty");
        p.put("content_type", "1");
        p.put("type", "1");
        AtomicReference<AddCommentEntity> added = new AtomicReference<>();
        YLCommentRequest.instance().addComment(p, new NSubscriber2<AddCommentEntity>() { public void onNext(AddCommentEntity t) { added.set(t); } });
        assertEquals(200, result(added).getRetcode());
        String id = added.get().getData().getComment_id();

        p.put("comment_id", id);
        p.put("content", "Thanks");
        p.put("type", "2");
        added.set(null);
        YLCommentRequest.instance().addComment(p, new NSubscriber2<AddCommentEntity>() { public void onNext(AddCommentEntity t) { added.set(t); } });
        assertEquals(200, result(added).getRetcode());

        AtomicReference<BaseEntityOld> liked = new AtomicReference<>();
        YLCommentRequest.instance().likeComment(with(with(new HashMap<>(), "video_id", "v2"), "comment_id", id), new NSubscriber2<BaseEntityOld>() { public void onNext(BaseEntityOld t) { liked.set(t); } });
        assertTrue(result(liked).isOk());

        AtomicReference<CommentListEntity> list = new AtomicReference<>();
        YLCommentRequest.instance().commentList(with(with(new HashMap<>(), "video_id", "v2"), "pg", "1"), new NSubscriber2<CommentListEntity>() { public void onNext(CommentListEntity t) { list.set(t); } });
        assertEquals(1, result(list).getData().getComment_num());
        assertEquals("Looks tasty", list.get().getData().getComments().get(0).getContent());
        assertTrue(list.get().getData().getComments().get(0).isLike());
        assertTrue(list.get().getData().getComments().get(0).isMine());
        assertEquals(1, list.get().getData().getComments().get(0).getReply_num());

        AtomicReference<BaseEntityOld> deleted = new AtomicReference<>();
        YLCommentRequest.instance().delComment(with(with(new HashMap<>(), "video_id", "v2"), "comment_id", id), new NSubscriber2<BaseEntityOld>() { public void onNext(BaseEntityOld t) { deleted.set(t); } });
        assertTrue(result(deleted).isOk());
        list.set(null);
        YLCommentRequest.instance().commentList(with(new HashMap<>(), "video_id", "v2"), new NSubscriber2<CommentListEntity>() { public void onNext(CommentListEntity t) { list.set(t); } });
        assertEquals(0, result(list).getData().getComment_num());
    }


    @Test
    public void commentSignatureCoversSortedParamsAndSalt() {
        Map<String, String> map = new HashMap<>();
        map.put("video_id", "v2");
        map.put("comment_id", null);
        map.put("app", "demo-key");
        Map<String, String> signed = CommentParams.getSignedMap(map);
        String expected = FSDigest.md5("app=demo-key&timestamp=" + signed.get("timestamp") + "&video_id=v2&salt=YOUR_SIGN_SALT");
        assertEquals(expected, signed.get("sign"));
        map.put("video_id", "v3");
        assertNotEquals(expected, com.draralio.sdk.entity.comment.SignUtil.getSign(with(map, "sign", null)));
    }

    @Test
    public void reportsReachTheReportHost() throws Exception {
        build();
        ApiBody body = new ApiBody();
        body.setApi("feed");
        body.setHttpcode("200");
        YLReport.instance().report(YLReport.EVENT.API_STATE, body);
        await(() -> server.received().stream().anyMatch(c -> c.path.equals(YLReport.EVENT.API_STATE.getPath())));
        VideoApiServer.Call call = server.received().stream().filter(c -> c.path.equals("/report/api")).findFirst().get();
        assertEquals("feed", call.param("api"));
        assertEquals("demo-key", call.param("app"));
    }

    @Test
    public void imagesLoadAndRoundFromTheServer() throws Exception {
        build();
        ImageView iv = new ImageView(app);
        final List<String> sizes = new ArrayList<>();
        ImageLoader.load(iv, base + "/static/v1.png", (drawable, w, h) -> sizes.add(w + "x" + h));
        ImageLoader.loadRound(iv, base + "/static/v2.png", 8, (drawable, w, h) -> sizes.add("round " + w + "x" + h));
        await(() -> sizes.size() == 2);
        assertTrue(sizes.contains("160x90"));
        assertTrue(sizes.contains("round 160x90"));
    }

    @Test
    public void handlerThreadsRunQueuedAndRepeatingJobs() throws Exception {
        final List<String> ran = java.util.Collections.synchronizedList(new ArrayList<String>());
        YLCoroutineScopeNew.instance.execute(Dispatcher.IO, () -> ran.add(Thread.currentThread().getName()));
        await(() -> ran.size() == 1);
        assertTrue(ran.get(0).startsWith("YLCoroutineScope:"));
        JobNew tick = YLCoroutineScopeNew.instance.executeTime(Dispatcher.IO, () -> ran.add("tick"), 10);
        await(() -> ran.size() >= 4);
        tick.cancel();
        pass(50);
        int n = ran.size();
        pass(100);
        assertEquals(n, ran.size());
    }

    public static class Subscriber {
        final List<String> got = new ArrayList<>();

        @YLSubscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(String event) {
            got.add(event + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@worker"));
        }
    }

    @Test
    public void eventsReachSubscribersOnTheirThread() throws Exception {
        Subscriber subscriber = new Subscriber();
        YLEventEngine.getDefault().register(subscriber);
        Thread worker = new Thread(() -> YLEventEngine.getDefault().post("liked"));
        worker.start();
        worker.join();
        await(() -> subscriber.got.size() == 1);
        assertEquals("liked@main", subscriber.got.get(0));
        YLEventEngine.getDefault().unregister(subscriber);
        YLEventEngine.getDefault().post("again");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, subscriber.got.size());
    }
}
