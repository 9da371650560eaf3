/*
 * Pairs a channel-category view, which either fills its pager with channels or shows a
 * loading-view state, with a presenter that loads those channels.
 */
package com.draralio.sdk.ui.category;

import com.draralio.sdk.entity.Channel;
import com.draralio.sdk.uibase.mvp.BasePresenter;
import com.draralio.sdk.uibase.mvp.BaseView;
import com.draralio.sdk.uibase.ui.widget.LoadingView;

import java.util.List;

public interface CategoryContract {

    interface View extends BaseView<Presenter> {

        void setViewPager(List<Channel> list);

        void showError(LoadingView.Type type);
    }

    interface Presenter extends BasePresenter {

        void loadCategory();
    }
}
