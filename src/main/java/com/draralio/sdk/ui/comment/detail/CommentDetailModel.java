/*
 * Fetches the replies of one comment in pages of ten through YLCommentRequest.replyList for the
 * detail screen. setSource must be called before a query so the video id and parent comment id are
 * set. doQueryData then sends them together with a last-comment cursor and the page number, and
 * reports success or failure back through the PagedListDataModel base.
 */
package com.draralio.sdk.ui.comment.detail;

import android.text.TextUtils;

import com.draralio.sdk.entity.comment.ReplyListEntity;
import com.draralio.sdk.entity.comment.VideoCommentEntity;
import com.draralio.sdk.net.NSubscriber2;
import com.draralio.sdk.net.listinfo.ExtraInfo;
import com.draralio.sdk.net.listinfo.ListPageInfo;
import com.draralio.sdk.net.listinfo.PagedListDataModel;
import com.draralio.sdk.net.request.YLCommentRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentDetailModel extends PagedListDataModel<VideoCommentEntity> {

    private String sourceId;
    private String mCommentId;
    private String lastCommentId = "";

    public CommentDetailModel() {
        mListPageInfo = new ListPageInfo<>(10);
    }

    public void setSourceId(String entity) {
        sourceId = entity;
    }

    public void setSource(VideoCommentEntity entity) {
        sourceId = entity.getVideoId();
        mCommentId = entity.getComment_id();
    }

    @Override
    protected void doQueryData() {
        // With no video id nothing is requested, and neither success nor failure is reported.
        if (!TextUtils.isEmpty(sourceId)) {
            Map params = new HashMap();
            params.put("video_id", sourceId);
            params.put("last_comment_id", lastCommentId);
            params.put("comment_id", mCommentId);
            params.put("pg", String.valueOf(mListPageInfo.getPage()));
            YLCommentRequest.instance().replyList(params, new NSubscriber2<ReplyListEntity>() {
                @Override
                public void onError(Throwable e) {
                    // The page counter is rolled back so that a retry asks for the same page
                    // again.
                    mListPageInfo.rollbackOnFail();
                    e.printStackTrace();
                    sendFail();
                }

                @Override
                public void onNext(ReplyListEntity entity) {
                    super.onNext(entity);
                    sendSuccess(entity);
                }
            });
        }
    }

    private void sendSuccess(ReplyListEntity entity) {
        ExtraInfo info = new ExtraInfo();
        List<VideoCommentEntity> result = entity.getData().getReply();

        if (result == null) {
            result = new ArrayList<>();
        }

        // The cursor becomes the id of the last reply received. For example, replies ending in id
        // "87" make the next request send last_comment_id "87". An empty page resets it to "".
        lastCommentId = result.size() == 0 ? "" : result.get(result.size() - 1).getComment_id();

        // More data is assumed only when a full page arrived: 10 replies gives true, 7 gives
        // false.
        setRequestResult(result, result.size() >= 10);

        sendPageData(info);
    }

    private void sendFail() {
        // Failure reports no items while keeping the more-data flag true, so the list can ask
        // again.
        setRequestResult(null, true);
        sendPageData();
    }

}
