/*
 * Declares the two sides of the feed screen. The Presenter loads pages, requests ads and exposes
 * the item list. FeedPresenter calls the View to redraw everything or one item, show a LoadingView
 * error, or scroll to the top.
 */
package com.draralio.sdk.ui.feed;

import com.draralio.sdk.entity.Channel;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.uibase.mvp.BasePresenter;
import com.draralio.sdk.uibase.mvp.BaseView;
import com.draralio.sdk.uibase.ui.widget.LoadingView;

import java.util.List;

public interface FeedContract {
    interface Presenter extends BasePresenter {
        Channel getCategory();

        boolean hasMoreData();

        void requestFeedAd(AdEntity adEntity);

        /**
         * FeedPresenter passes true after a first load or refresh and false after loading more.
         */
        void requestFeedAd(boolean forceLoad);

        void loadData(boolean isFirstPage, boolean refresh);

        List getList();
    }

    interface View extends BaseView<Presenter> {
        void notifyDataChanged();

        void notifyItemChange(int pos);

        void showError(LoadingView.Type type);

        void scrollToTop();
    }
}
