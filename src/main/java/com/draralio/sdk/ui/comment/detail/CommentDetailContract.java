/*
 * Pairs the reply-detail screen with its presenter. The presenter loads, likes and deletes replies
 * of one comment and reports back through the View's notify methods by list position. showError
 * chooses which LoadingView state to show, and hasMoreData drives the load-more footer.
 */
package com.draralio.sdk.ui.comment.detail;

import com.draralio.sdk.entity.comment.VideoCommentEntity;
import com.draralio.sdk.uibase.mvp.BasePresenter;
import com.draralio.sdk.uibase.mvp.BaseView;
import com.draralio.sdk.uibase.ui.widget.LoadingView;

public interface CommentDetailContract {

    interface View extends BaseView<Presenter> {
        void notifyDataChanged();

        void notifyDataChanged(int position);

        void notifyDataDel(int position, VideoCommentEntity deletedDataList);

        void showError(LoadingView.Type emptyComment);
    }

    interface Presenter extends BasePresenter {
        void getReplyList(VideoCommentEntity videoCommentEntity);

        void likeComment(VideoCommentEntity deletedDataList, int position);

        void delComment(VideoCommentEntity deletedDataList, int position);

        boolean hasMoreData();
    }
}
