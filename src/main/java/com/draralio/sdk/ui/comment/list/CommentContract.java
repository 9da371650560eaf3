/*
 * Pairs the comment list view with its presenter. The presenter loads pages for a video id and
 * sends like and delete requests; the view is told which rows changed or were removed, or which
 * loading-view error state to show.
 */
package com.draralio.sdk.ui.comment.list;

import com.draralio.sdk.entity.comment.VideoCommentEntity;
import com.draralio.sdk.uibase.mvp.BasePresenter;
import com.draralio.sdk.uibase.mvp.BaseView;
import com.draralio.sdk.uibase.ui.widget.LoadingView;

public interface CommentContract {
    interface View extends BaseView<Presenter> {

        void notifyDataChanged(int position);

        /**
         * Reports a block of rows starting at start; the presenter uses it for newly appended
         * pages.
         */
        void notifyDataChanged(int start, int count);

        void notifyDataDel(int position, VideoCommentEntity entity);

        void showError(LoadingView.Type type);
    }

    interface Presenter extends BasePresenter {

        void getCommentList(String videoId);

        boolean hasMoreData();

        void likeComment(VideoCommentEntity entity, int position);

        void delComment(VideoCommentEntity entity, int position);
    }
}
