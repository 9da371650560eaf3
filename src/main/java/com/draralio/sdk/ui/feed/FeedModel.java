/*
 * Loads pages of one category's video feed and reports failed loads. query turns the first-page
 * and refresh flags into a request code and blocks overlapping requests with isRequesting. Its
 * subscriber passes the outcome to setRequestResult and sendPageData, carrying the code in an
 * ExtraInfo for the presenter. Failed or empty responses are also reported as API_STATE events.
 * likeVideo sends a like toggle for a logged-in user.
 */
package com.draralio.sdk.ui.feed;

import android.text.TextUtils;

import com.draralio.sdk.entity.BaseEntity;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.MediaList;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.Path;
import com.draralio.sdk.net.listinfo.ExtraInfo;
import com.draralio.sdk.net.listinfo.ListPageInfo;
import com.draralio.sdk.net.listinfo.PagedListDataModel;
import com.draralio.sdk.net.request.YLFeedRequest;
import com.draralio.sdk.net.request.YLUserRequest;
import com.draralio.sdk.report.ApiBody;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.user.YLUser;

import java.util.HashMap;
import java.util.Map;

public class FeedModel extends PagedListDataModel<MediaInfo> {

    private String mCategoryId;

    /**
     * 构造方法
     *
     * @param categoryId 分类id
     */
    public FeedModel(String categoryId) {
        mCategoryId = categoryId;
        mListPageInfo = new ListPageInfo<>(10);
    }

    //第一页
    @Override
    public void queryFirstPage() {
        super.queryFirstPage();
    }

    private boolean isRequesting;
    /**
     * Returns false without sending anything while an earlier request has had no callback yet, and
     * true once a new request is sent. FeedPresenter.loadData ignores this result.
     */
    public boolean query(boolean isFirstPage, boolean onRefresh){
        if(isRequesting){
            return false;
        }

        final int code;
        // isFirstPage wins over onRefresh. For example, query(false, true) gives 1 and
        // query(false, false) gives 0, matching the presenter's pull-refresh and load-more cases.
        if (isFirstPage) {
            code = 2;
        } else if (onRefresh) {
            code = 1;
        } else {
            code = 0;
        }
        //发起请求
        isRequesting = true;
        YLFeedRequest.instance().feedList(mCategoryId, code, new NSubscriber<MediaList>(){
            @Override
            public void onError(Throwable e) {
                isRequesting = false;
                sendFail();
            }

            @Override
            public void error(int code, String msg) {
                isRequesting = false;
                // A 204 code is passed on as extra data -1, which the presenter shows as
                // FREQUENTLY. Any other code goes to the base subscriber's error handling rather
                // than to sendFail.
                if (code == 204) {
                    ExtraInfo<Integer> extraInfo = new ExtraInfo<>();
                    extraInfo.setExtraData(-1);
                    sendPageData(extraInfo);
                } else {
                    super.error(code, msg);
                }

                ApiBody body = new ApiBody();
                body.setApi(Path.VIDEO_FEED.getPath());
                body.setHttpcode("" + code);
                if (!TextUtils.isEmpty(msg)) {
                    // Only the text before the first comma becomes the response code, so a message
                    // of "e1,busy" reports "e1".
                    String[] codes = msg.split(",");
                    if (codes.length > 0) {
                        body.setRespcode(codes[0]);
                    }
                }
                body.setStatus("fail");
                body.setTimestamp("" + System.currentTimeMillis());
                YLReport.instance().report(YLReport.EVENT.API_STATE, body);
            }

            @Override
            public void onNext(MediaList entity) {
                isRequesting = false;
                super.onNext(entity);
                // A null response, null data and an empty page all count as failures. The report
                // carries logid and code only when the response object exists.
                if (entity != null && entity.getData() != null && entity.getData().size() > 0) {
                    sendSuccess(entity,code);
                } else {
                    sendFail();

                    ApiBody body = new ApiBody();
                    body.setApi(Path.VIDEO_FEED.getPath());
                    body.setStatus("fail");
                    body.setTimestamp("" + System.currentTimeMillis());
                    if (entity != null) {
                        body.setLogid(entity.getLogid());
                        body.setRespcode(entity.getCode());
                    }
                    YLReport.instance().report(YLReport.EVENT.API_STATE, body);
                }
            }
        });
        return true;
    }

    //更新数据
    @Override
    public void queryNextPage() {
        super.queryNextPage();
    }

    @Override
    protected void doQueryData() {
    }

    private void sendSuccess(MediaList entity,int code){
        for (MediaInfo data : entity.getData()) {
            data.setPrid("2");
        }

        // A page of one or two items passes false to setRequestResult; three or more pass true.
        if (entity.getData().size() < 3) {
            setRequestResult(entity.getData(), false);
        } else {
            setRequestResult(entity.getData(), true);
        }
        ExtraInfo<Integer> extraInfo = new ExtraInfo<>();
        extraInfo.setExtraData(code);
        sendPageData(extraInfo);
    }

    /**
     * No ExtraInfo is passed, and the presenter's page handler shows NONET whenever extra data is
     * missing.
     */
    private void sendFail(){
        setRequestResult(null, true);
        sendPageData();
    }

    public void likeVideo(MediaInfo mediaInfo) {
        // Does nothing for a logged-out user, and the request's result and errors are ignored.
        if(YLUser.getInstance().isLogin()) {
            Map params = new HashMap<>();
            params.put("id", mediaInfo.getVideo_id());
            // is_del takes the item's current isLike value unchanged, so an item with isLike 1 is
            // sent with is_del 1.
            params.put("is_del", mediaInfo.getIsLike());
            params.put("user_hash", YLUser.getInstance().getUserHash());
            YLUserRequest.instance().likeUgcVideo(params, new NSubscriber<BaseEntity>() {
                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(BaseEntity baseEntity) {

                }
            });
        }
    }
}
