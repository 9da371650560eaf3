/*
 * Loads pages of comments for one video for PagedListDataModel, with a page size of 10.
 * doQueryData sends the video id, the last comment id of the previous page and the page number. A
 * successful response updates that cursor and reports whether more pages may follow; a failure
 * rolls back the page and reports a null list.
 */
package com.draralio.sdk.ui.comment.list;

import android.text.TextUtils;

import com.draralio.sdk.entity.comment.CommentListEntity;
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

public class CommentModel extends PagedListDataModel<VideoCommentEntity> {
    private String lastCommentId = "";
    /**
     * Must be set through setSource before querying; while it is empty, doQueryData sends nothing.
     */
    private String sourceId;//评论视频id


    public CommentModel() {
        mListPageInfo = new ListPageInfo<>(10);
    }


    public void setSource(String id) {
        sourceId = id;
    }

    @Override
    protected void doQueryData() {
        // With no source nothing is requested and no result is reported to the handler.
        if (TextUtils.isEmpty(sourceId)) {
            return;
        }
        Map map = new HashMap();
        map.put("video_id", sourceId);
        map.put("last_comment_id", lastCommentId);
        map.put("pg", String.valueOf(mListPageInfo.getPage()));
        YLCommentRequest.instance().commentList(map, new NSubscriber2<CommentListEntity>() {
            @Override
            public void onError(Throwable e) {
                // The page counter is rolled back so the next query asks for the same page again.
                mListPageInfo.rollbackOnFail();
                e.printStackTrace();
                sendFail();
            }

            @Override
            public void onNext(CommentListEntity entity) {
                super.onNext(entity);
                sendSuccess(entity);
            }
        });
    }

    private void sendSuccess(CommentListEntity entity) {
        ExtraInfo extraInfo = new ExtraInfo();
        entity.getData().getComment_num();
        List<VideoCommentEntity> list = entity.getData().getComments();
        if (list == null) {
            list = new ArrayList();
        }
        // The cursor becomes the last returned id: a page ending in comment "c" sends "c" next
        // time, and an empty page resets it to "".
        lastCommentId = list.size() == 0 ? "" : list.get(list.size() - 1).getComment_id();
        // More pages are assumed while a full page arrives: 10 items gives true, 7 gives false.
        setRequestResult(list, list.size() >= 10);
        sendPageData(extraInfo);
    }

    private void sendFail() {
        // A failure reports a null list with more still possible, so the presenter can show NONET
        // when nothing is shown and paging can be tried again.
        setRequestResult(null, true);
        sendPageData();
    }

}
