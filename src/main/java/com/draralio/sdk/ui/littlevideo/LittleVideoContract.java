/*
 * Declares the view and presenter pair for the little-video feed. The presenter side covers
 * loading pages in both directions, requesting several kinds of ads, reacting to scroll state and
 * playing or preloading a position. The view side receives list notifications, play and scroll
 * commands and error states. Only signatures are declared here, so all behaviour comes from the
 * implementing classes.
 */
package com.draralio.sdk.ui.littlevideo;

import android.support.v7.widget.RecyclerView;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.uibase.mvp.BasePresenter;
import com.draralio.sdk.uibase.mvp.BaseView;
import com.draralio.sdk.uibase.ui.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

public interface LittleVideoContract {
    interface View extends BaseView<Presenter> {
        /**
         * 显示错误状态
          */
        void showError(LoadingView.Type type);

        /**
         * 无广告
         * @param entity
         */
        void onNoAD(AdEntity entity);
        void notifyDataChanged();

        /**
         * 播放指定位置
         *  @param isPlay 是否立即播放
         */
        void play(int position , boolean isPlay);

        /**
         * Finer-grained notifications next to notifyDataChanged, for refreshing only inserted or
         * changed rows.
         */
        void notifyItemInsert(int position);

        void notifyItemRangeInsert(int positionStart,int itemCount);

        void notifyItemChange(int index);

        void scrollToTop();

        int getCurrentPosition();

    }

    interface Presenter extends BasePresenter{
        /**
         * 加载数据
         */
        void loadData(boolean isFirst , boolean isRefresh);
        void upLoadData();

        /**
         * Two overloads: one takes only a flag saying whether the ad is for the next position, the
         * other an explicit AdEntity.
         */
        void requestFeedAd(boolean isNextPosition);
        void requestFeedAd(AdEntity entity);
        void requestVerticalCoolAd(AdEntity entity);

        void requestTextAd(AdEntity entity);

        void setList(ArrayList list);

        List getList();
        boolean hasMoreData();
        boolean upHasMoreData();

        /**
         * 滚动状态改变
         */
        void onScrollStateChanged(RecyclerView recyclerView, int newState);
        /**
         * 播放指定位置的视频
         * @param position
         */
        void playVideo(int position);
        void preload(int position);


        /**
         * 标记数据已加载
         */
        void onAlbumDataLoaded(int type, List<MediaInfo> newData);

    }

}
