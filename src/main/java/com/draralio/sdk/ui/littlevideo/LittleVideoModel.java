/*
 * Fetches the little-video feed and a provider's video pages over the network and passes them into
 * PagedListDataModel through setRequestResult and sendPageData, with the request type carried in
 * ExtraInfo. Every loaded item gets prid "10" before delivery. query and getCpData share the
 * isLoading flag, so a request of either kind still in flight blocks new requests of both kinds
 * until its onNext or onError clears the flag. The remaining methods call the like, follow and
 * comment endpoints, update the given MediaInfo or Provider in place on success, and report back
 * through LikeCallBack with the caller's adapter position or, for follow, through posted events.
 */
package com.draralio.sdk.ui.littlevideo;

import android.text.TextUtils;

import com.draralio.sdk.common.event.YLEventEngine;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.MemoryCache;
import com.draralio.sdk.entity.BaseEntity;
import com.draralio.sdk.entity.CpIsFollowEntity;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.MediaList;
import com.draralio.sdk.entity.Provider;
import com.draralio.sdk.entity.UgcIsLike;
import com.draralio.sdk.entity.comment.CommentListEntity;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.NSubscriber2;
import com.draralio.sdk.net.Path;
import com.draralio.sdk.net.listinfo.ExtraInfo;
import com.draralio.sdk.net.listinfo.ListPageInfo;
import com.draralio.sdk.net.listinfo.PagedListDataModel;
import com.draralio.sdk.net.request.YLCommentRequest;
import com.draralio.sdk.net.request.YLFeedRequest;
import com.draralio.sdk.net.request.YLUserRequest;
import com.draralio.sdk.report.ApiBody;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.event.FollowEvent;
import com.draralio.sdk.ui.event.FollowListEvent;
import com.draralio.sdk.user.YLUser;

import java.util.HashMap;
import java.util.Map;

public class LittleVideoModel extends PagedListDataModel<MediaInfo> {

    /**
     * Wall-clock time of the last accepted query; it starts at 0, so the first call always passes
     * the throttle.
     */
    private long mLastRequestMills;                    //上次请求时间
    /**
     * In milliseconds, compared with the System.currentTimeMillis difference in query.
     */
    private final int maxRequestInterval = 300;        //最小请求间隔
    /**
     * Set when a request starts and cleared in the onNext and onError handlers; shared by query
     * and getCpData.
     */
    private boolean isLoading = false;
    /**
     * One-based page number for getCpData, advanced after each delivered page; setting it back to
     * 1 restarts paging and lets the next call clear hasNoMore.
     */
    public int pg = 1 ;
    /**
     * Set once a provider page returns fewer than 20 items.
     */
    private boolean hasNoMore = false ;

    public LittleVideoModel() {
        mListPageInfo = new ListPageInfo<>(10);
    }

    @Override
    public void queryFirstPage() {
        super.queryFirstPage();
    }

    @Override
    public void queryNextPage() {
        super.queryNextPage();
    }

    public void query(boolean isFirst, boolean isRefresh) {

        long currentMills = System.currentTimeMillis();
        long delta = currentMills - mLastRequestMills;

        // Calls made within 300 ms of the last accepted call are dropped without any callback;
        // e.g. an accepted call at 1000 and a retry at 1200 give a delta of 200, so the retry
        // returns. The timestamp is updated even when isLoading then blocks the request.
        if (delta < maxRequestInterval) {
            return;
        } else {
            mLastRequestMills = currentMills;
        }

        if (!isLoading) {
            isLoading = true;

            // isFirst takes precedence over isRefresh: (true, any) gives 2, (false, true) gives 1
            // and (false, false) gives 0; the value is passed to ugcList and echoed back in
            // ExtraInfo by sendSuccess.
            int requestType;
            if (isFirst) {
                requestType = 2;
            } else if (isRefresh) {
                requestType = 1;
            } else {
                requestType = 0;
            }

            final int type = requestType;
            YLFeedRequest.instance().ugcList(requestType,8, new NSubscriber<MediaList>() {
                @Override
                public void onError(Throwable e) {
                    // Status 1 marks a failed request, distinct from the status 2 used for an
                    // empty response.
                    sendFail(1);
                    isLoading = false;
                }

                @Override
                public void error(int httpCode, String errCode) {
                    super.error(httpCode, errCode);
                    ApiBody body = new ApiBody();
                    body.setApi(Path.VIDEO_UGC_FEED.getPath());
                    body.setHttpcode(httpCode + "");
                    body.setStatus("fail");
                    if (!TextUtils.isEmpty(errCode)) {
                        String[] arr = errCode.split(",");
                        if (arr.length > 0)
                            body.setRespcode(arr[0]);
                    }
                    body.setTimestamp(System.currentTimeMillis() + "");
                    YLReport.instance().report(YLReport.EVENT.API_STATE, body);
                }

                @Override
                public void onNext(MediaList entity) {
                    super.onNext(entity);
                    isLoading = false;
                    // A null entity, null data or an empty list all count as failure: they are
                    // delivered with status 2 and reported with the response's logid and code when
                    // an entity exists.
                    if (entity != null && entity.getData() != null && entity.getData().size() > 0) {
                        for (MediaInfo mediaInfo : entity.getData()) {
                            mediaInfo.setPrid("10");
                        }
                        FSLogcat.e("LittleVideoFragment" , "data ok");
                        sendSuccess(entity, type);
                    } else {
                        FSLogcat.e("YLSDK.Request", "频道数据为空，请确认是否在后台开启频道，或输入正确的accessKey和accessToken");
                        sendFail(2);
                        ApiBody body = new ApiBody();
                        body.setApi(Path.VIDEO_UGC_FEED.getPath());
                        body.setStatus("fail");
                        body.setTimestamp(System.currentTimeMillis() + "");
                        if (entity != null) {
                            body.setLogid(entity.getLogid());
                            body.setRespcode(entity.getCode());
                        }
                        YLReport.instance().report(YLReport.EVENT.API_STATE, body);
                    }
                }
            });
        }
    }

    /**
     * 点赞视频接口
     *
     * @param info
     * @param isDel
     */
    public void likeVideo(final MediaInfo info, int isDel, final int adapterPosition, final LikeCallBack likeCallBack) {
        // Does nothing when no user is logged in, so the callback never fires in that case.
        if (YLUser.getInstance().isLogin()) {
            Map<String, Object> params = new HashMap<>();
            params.put("id", info.getVideo_id());
            params.put("is_del", isDel);
            params.put("user_hash", YLUser.getInstance().getUserHash());

            YLUserRequest.instance().likeUgcVideo(params, new NSubscriber<BaseEntity>() {
                @Override
                public void onError(Throwable e) {
                    // On error the callback still fires, with info unchanged.
                    if (likeCallBack != null) {
                        likeCallBack.likeCallBack(adapterPosition, info);
                    }
                }

                @Override
                public void onNext(BaseEntity entity) {
                    // The local state is toggled from the current isLike, not from isDel, and
                    // like_num moves by one in the same direction; e.g. isLike 0 with 12 likes
                    // becomes isLike 1 with 13.
                    if (info.getIsLike() == 0) {
                        info.setIsLike(1);
                        info.setLike_num(info.getLike_num() + 1);
                    } else {
                        info.setIsLike(0);
                        info.setLike_num(info.getLike_num() - 1);
                    }
                    if (likeCallBack != null) {
                        likeCallBack.likeCallBack(adapterPosition, info);
                    }
                }
            });
        }
    }
    /**
     * 请求视频的点赞状态
     *
     * @param adapterPosition 列表位置
     * @param info            视频实体类
     */
    public void checkLike(final int adapterPosition, final MediaInfo info, final LikeCallBack likeCallBack) {
        if (YLUser.getInstance().isLogin()) {
            Map<String, Object> params = new HashMap<>();
            params.put("ids", info.getVideo_id());
            params.put("user_hash", YLUser.getInstance().getUserHash());
            YLUserRequest.instance().checkUgcLike(params, new NSubscriber<UgcIsLike>() {
                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(UgcIsLike entity) {
                    // Only the first entry of the returned video list is used, matching the single
                    // id sent; an empty list or an error leaves info untouched and fires no
                    // callback.
                    if (!entity.getData().video.isEmpty()) {
                        info.setIsLike(entity.getData().video.get(0).islike);
                        if (likeCallBack != null) {
                            likeCallBack.likeCallBack(adapterPosition, info);
                        }

                    }
                }
            });
        }
    }

    //判断当前用户是否关注频道
    public void checkFollow(final int position, final MediaInfo Info, final LikeCallBack likeCallBack) {
        if (Info == null)
            return;
        final Provider provider = Info.getProvider();
        // Needs a provider with a non-empty id and a logged-in user; otherwise nothing is
        // requested.
        if (provider != null && !TextUtils.isEmpty(provider.getId())
                && YLUser.getInstance().isLogin()) {
            Map<String, Object> params = new HashMap<>();
            params.put("ids", provider.getId());
            params.put("user_hash", YLUser.getInstance().getUserHash());
            //发起请求查询是否关注该cp
            YLUserRequest.instance().checkFollow(params, new NSubscriber<CpIsFollowEntity>() {
                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onNext(CpIsFollowEntity entity) {
                    super.onNext(entity);
                    if (entity.isOk()) {
                        if (entity.getData().cp.size() > 0) {
                            // The provider counts as followed only when the first cp entry's
                            // islike is exactly 1; the callback fires only for an ok response with
                            // at least one entry.
                            provider.setFollowd(entity.getData().cp.get(0).islike == 1 ? true : false);
                            if (likeCallBack != null) {
                                likeCallBack.likeCallBack(position, Info);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Requests the first comment page only to copy the total comment_num into info; unlike the
     * other lookups, it does not require a login.
     */
    public void getComment(final int position, final MediaInfo info, final LikeCallBack likeCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("video_id", info.getVideo_id());
        params.put("last_comment_id", "");
        params.put("pg", "1");
        YLCommentRequest.instance().commentList(params, new NSubscriber2<CommentListEntity>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(CommentListEntity entity) {
                super.onNext(entity);
                if (entity.getData() != null) {
                    info.setComment_num(entity.getData().getComment_num());
                    if (likeCallBack != null) {
                        likeCallBack.likeCallBack(position, info);
                    }
                }
            }
        });
    }

    /**
     * Pages by pg, which advances on each success. A page with fewer than 20 items sets hasNoMore,
     * and later calls then return immediately unless pg is back at 1. Unlike query, there is no
     * 300 ms throttle, and isFirst maps to type 0.
     */
    public void getCpData(String cpId,final boolean isFirst , final boolean isRefresh) {

        // Shares isLoading with query, so a feed request still in flight makes this return without
        // a callback.
        if (!isLoading) {
            if(hasNoMore && pg != 1){
                return;
            }
            isLoading = true;
            if (pg == 1) {
                hasNoMore = false;
            }
            int requestType;
            if (isFirst) {
                requestType = 0;
            } else if (isRefresh) {
                requestType = 1;
            } else {
                requestType = 0;
            }

            final int type = requestType;

            // Sends the cp id and the current pg; type is only echoed back in ExtraInfo.
            YLFeedRequest.instance().getCpVideos(cpId , pg, new NSubscriber<MediaList>() {
                @Override
                public void onError(Throwable e) {
                    // pg is not advanced on a failed request, so a retry asks for the same page.
                    e.printStackTrace();
                    sendFail(1);
                    isLoading = false;
                }

                @Override
                public void onNext(MediaList entity) {
                    super.onNext(entity);
                    isLoading = false;
                    // A null response is a failure with status 2 and leaves pg unchanged, so the
                    // next call requests the same page again.
                    if (entity == null || entity.getData() == null) {
                        sendFail(2);
                        return;
                    }

                    for (MediaInfo mediaInfo : entity.getData()) {
                        mediaInfo.setPrid("10");
                    }
                    // Example: pg 1 returning 15 items moves pg to 2 and sets hasNoMore, and
                    // sendCpSuccess then marks that there is no more data.
                    pg++ ;
                    if(entity.getData().size() < 20){
                        hasNoMore = true ;
                    }
                    for (MediaInfo mediaInfo : entity.getData()) {
                        mediaInfo.setPrid("10");
                    }
                    sendCpSuccess(entity, type);
                }
            });
        }
    }

    /**
     * Left empty; the requests in this class are started by query and getCpData, which deliver
     * their own results through sendPageData.
     */
    @Override
    protected void doQueryData() {

    }

    /**
     * Fewer than 3 items marks the feed as having no more data, e.g. 2 items gives false and 3
     * gives true; the type goes into ExtraInfo for the listener.
     */
    private void sendSuccess(MediaList data, int type) {
        if(data.getData().size() < 3) {
            setRequestResult(data.getData(), false);
        }else{
            setRequestResult(data.getData(), true);
        }
        ExtraInfo extraInfo = new ExtraInfo();
        extraInfo.setExtraData(type);
        sendPageData(extraInfo);
    }

    /**
     * Same as sendSuccess but with the provider-page threshold of 20, which matches the hasNoMore
     * test in getCpData.
     */
    private void sendCpSuccess(MediaList data, int type) {
        if(data.getData().size() < 20) {
            setRequestResult(data.getData(), false);
        }else{
            setRequestResult(data.getData(), true);
        }
        ExtraInfo extraInfo = new ExtraInfo();
        extraInfo.setExtraData(type);
        sendPageData(extraInfo);
    }

    /**
     * Delivers no data but keeps the has-more flag true, with the given status and error code
     * "401" in ExtraInfo.
     */
    private void sendFail(int errCode) {
        setRequestResult(null, true);
        ExtraInfo extraInfo = new ExtraInfo();
        extraInfo.setStatus(errCode);
        extraInfo.setErrorCode("401");
        sendPageData(extraInfo);
    }

    //关注频道
    public void follow(final Provider provider, final int position) {
        Map<String, String> params = new HashMap<>();
        // is_del is 1 when the provider is already followed, so the call unfollows; otherwise it
        // is 0 and the call follows.
        int isdel = provider.isFollowd() ? 1 : 0;
        params.put("id", provider.getId());
        params.put("is_del", "" + isdel);
        params.put("user_hash", YLUser.getInstance().getUserHash());
        YLUserRequest.instance().followCp(params, new NSubscriber<BaseEntity>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(BaseEntity entity) {
                super.onNext(entity);
                // The flag flips only after the server accepts the call; the updated provider is
                // cached under its id, and two events are posted through YLEventEngine for any
                // subscribers.
                provider.setFollowd(!provider.isFollowd());
                MemoryCache.getInstance().put(provider.getId(), provider);
                FollowEvent followEvent = new FollowEvent();
                followEvent.setProvider(provider);
                YLEventEngine.getDefault().post(followEvent);
                YLEventEngine.getDefault().post(new FollowListEvent());
            }
        });
    }

    /**
     * Shared by likeVideo, checkLike, checkFollow and getComment; it receives the caller's
     * position and the same MediaInfo instance that was passed in.
     */
    interface LikeCallBack {
        void likeCallBack(int position, MediaInfo info);
    }
}
