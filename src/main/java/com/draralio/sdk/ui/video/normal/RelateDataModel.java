/*
 * Loads related videos page by page on top of PagedListDataModel. query records the video id and
 * mode flags and then moves to the next page. doQueryData requests the page number held in
 * mListPageInfo and maps the flags to an int mode. Each result is passed on through sendPageData
 * with that mode as extra data, which the presenter's handler switches on, while errors and empty
 * results go through sendFail.
 */
package com.draralio.sdk.ui.video.normal;

import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.MediaList;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.listinfo.ExtraInfo;
import com.draralio.sdk.net.listinfo.ListPageInfo;
import com.draralio.sdk.net.listinfo.PagedListDataModel;
import com.draralio.sdk.net.request.YLFeedRequest;

public class RelateDataModel extends PagedListDataModel<MediaInfo> {

    private String  mVideoId;
    /**
     * Kept as fields because doQueryData reads them later, when the page request is actually
     * built.
     */
    private boolean mIsFirst;
    private boolean mIsRefresh;

    public RelateDataModel() {
        mListPageInfo = new ListPageInfo<>(10);
    }

    @Override
    public void queryFirstPage() {
        super.queryFirstPage();
    }

    public void query(String video_id, boolean isFirst, boolean isRefresh) {
        mVideoId = video_id;
        mIsFirst = isFirst;
        mIsRefresh = isRefresh;
        queryNextPage();
    }

    @Override
    public void queryNextPage() {
        super.queryNextPage();
    }

    @Override
    protected void doQueryData() {
        int pn = mListPageInfo.getPage();
        final int type;

        // isFirst takes priority, so a call with both flags true is tagged 2 rather than 1.
        if (mIsFirst) {
            type = 2;
        } else if (mIsRefresh) {
            type = 1;
        } else {
            type = 0;
        }
        YLFeedRequest.instance().getDetailFeed(mVideoId, String.valueOf(pn), new NSubscriber<MediaList>() {
            @Override
            public void onError(Throwable e) {
                sendFail();
            }

            @Override
            public void onNext(MediaList entity) {
                super.onNext(entity);
                // An empty data list is treated as a failure here.
                if (entity != null && entity.getData() != null && entity.getData().size() > 0) {
                    sendSuccess(entity, type);
                } else {
                    FSLogcat.e("YLSDK.Request", "相关数据获取失败");
                    sendFail();
                }
            }
        });
    }

    /**
     * Uses the related-videos endpoint instead of the paged feed and always tags the result as
     * mode 2; a non-null empty list still counts as success.
     */
    public void queryRelate(String video_id) {
        YLFeedRequest.instance().getRelateVideos(video_id, new NSubscriber<MediaList>() {
            @Override
            public void onError(Throwable e) {
                sendFail();
            }

            @Override
            public void onNext(MediaList entity) {
                super.onNext(entity);
                if (entity != null && entity.getData() != null) {
                    sendSuccess(entity, 2);
                } else {
                    sendFail();
                }
            }
        });
    }

    /**
     * Tags every item with prid "2". setRequestResult receives false when fewer than three items
     * arrive and true otherwise, so 2 items give false and 10 give true.
     */
    private void sendSuccess(MediaList mediaList, int type) {
        for (MediaInfo mediaInfo : mediaList.getData()) {
            mediaInfo.setPrid("2");
        }
        if (mediaList.getData().size() < 3) {
            setRequestResult(mediaList.getData(), false);
        } else {
            setRequestResult(mediaList.getData(), true);
        }
        ExtraInfo extraInfo = new ExtraInfo();
        extraInfo.setExtraData(type);
        sendPageData(extraInfo);
    }

    /**
     * Records a null result with true and sends page data without an ExtraInfo argument.
     */
    private void sendFail() {
        setRequestResult(null, true);
        sendPageData();
    }
}
