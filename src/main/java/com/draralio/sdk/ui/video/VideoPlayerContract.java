/*
 * Defines the MVP pair for the video detail screen. The View takes MediaInfo, praise, follow and
 * comment-list updates and exposes its banner and header count. The Presenter loads data and
 * exposes the list, related PlayData and the current MediaInfo.
 */
package com.draralio.sdk.ui.video;

import android.view.ViewGroup;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.Provider;
import com.draralio.sdk.entity.comment.VideoCommentEntity;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.uibase.mvp.BasePresenter;
import com.draralio.sdk.uibase.mvp.BaseView;
import com.draralio.sdk.uibase.ui.widget.LoadingView;

import java.util.List;

public interface VideoPlayerContract {

    interface View extends BaseView<Presenter> {

        void updateCpViews(MediaInfo entity);

        void notifyDataSetChanged();

        void notifyItemInsert(int position);

        void notifyItemInsert(int position, int size);

        /**
         * The adapter position and the removed comment are both passed, so the view can drop that
         * row.
         */
        void notifyDataDel(int adapterPosition, VideoCommentEntity commentEntity);

        void setPraised(MediaInfo entity);

        /**
         * 获取广告头View
         */
        ViewGroup getBannerView();

        /**
         * 获取头部View数量
         */
        int getHeaderCount();

        /**
         * Errors arrive as a LoadingView.Type rather than as message text.
         */
        void showError(LoadingView.Type error);

        void updateFollow(Provider data);
    }

    interface Presenter extends BasePresenter {

        /**
         * 加载数据
         */
        void requestData(boolean isShowDialog, boolean isClear);

        List getList();

        List<PlayData> getRelatePlayData();

        boolean hasMoreData();

        void setMediaInfo(MediaInfo mediaInfo);

        MediaInfo getMediaInfo();
    }
}
