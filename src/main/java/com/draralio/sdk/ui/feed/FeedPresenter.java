/*
 * Drives a feed screen. It asks FeedModel for pages, keeps one list mixing MediaInfo items with
 * AdEntity ads, and tells the view when to redraw, show an error or scroll to the top. The model's
 * page handler rebuilds or extends that list according to the request code, then asks FeedAd for
 * ads. Ad results come back through mAdListener and are written into the same list by position.
 * onCreate starts the first load with code 2.
 */
package com.draralio.sdk.ui.feed;

import android.app.Activity;
import android.view.View;

import com.draralio.sdk.entity.Channel;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.net.listinfo.ExtraInfo;
import com.draralio.sdk.net.listinfo.ListPageInfo;
import com.draralio.sdk.net.listinfo.PagedListDataModel;
import com.draralio.sdk.ui.ad.core.feed.FeedAd;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.core.listener.AdListenerAdapter;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.configs.FeedConfig;
import com.draralio.sdk.uibase.ui.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class FeedPresenter implements FeedContract.Presenter {
    private final static String TAG = FeedPresenter.class.getSimpleName();
    private Activity mActivity;
    private FeedModel mFeedModel;
    private FeedContract.View mView;
    /**
     * Raw list shared with the view through getList; its entries are MediaInfo or AdEntity
     * objects.
     */
    private List mList;
    private Channel mChannel;
    private FeedAd mFeedAd;
    private AdListener mAdListener;

    public void likeVideo(MediaInfo mediaInfo) {
        if (FeedConfig.getInstance().getLikeCallback() != null) {
            // isLike 0 is reported to the callback as true and any other value as false. The
            // callback runs before the model request, and each step is skipped when its target is
            // null.
            FeedConfig.getInstance().getLikeCallback().onLike(mediaInfo.getVideo_id(), mediaInfo.getIsLike() == 0);
        }
        if (mFeedModel != null) {
            mFeedModel.likeVideo(mediaInfo);
        }
    }

    /**
     * channel must not be null, since its id is read here to build the model. Both listeners are
     * attached before any load can start.
     */
    public FeedPresenter(Activity activity, FeedContract.View view, Channel channel) {
        mActivity = activity;
        mView = view;
        mList = new ArrayList();
        mChannel = channel;
        mFeedModel = new FeedModel(mChannel.getId());
        mFeedAd = new FeedAd();
        initListener();
    }

    private void initListener() {
        mFeedModel.setPageListDataHandler(new PagedListDataModel.PagedListDataHandler<MediaInfo>() {
            @Override
            public void onPageDataLoaded(ListPageInfo<MediaInfo> listPageInfo, ExtraInfo extraInfo) {
                // A missing ExtraInfo or missing extra data means the model reported a failure,
                // shown as NONET.
                if (extraInfo == null || extraInfo.getExtraData() == null) {
                    mView.showError(LoadingView.Type.NONET);
                    return;
                }
                int code = (int) extraInfo.getExtraData();
                switch (code) {
                    case 1://下拉刷新
                    case 2://首次加载
                        //清空广告数据
                        for (Object object : mList) {
                            if (object instanceof AdEntity) {
                                ((AdEntity) object).destroy();
                            }
                        }
                        mList.clear();
                        mList.addAll(listPageInfo.getDataPageList());
                        // A first load or refresh forces a new ad request; load more passes false.
                        requestFeedAd(true);
                        mView.notifyDataChanged();
                        mView.scrollToTop();
                        break;
                    case 0://加载更多
                        mList.addAll(listPageInfo.getDataPageList());
                        requestFeedAd(false);
                        mView.notifyDataChanged();
                        break;
                    case -1://频繁请求
                        mView.showError(LoadingView.Type.FREQUENTLY);
                        // Codes other than 2, 1, 0 and -1 are ignored and the view is not updated.
                        break;
                }
            }
        });
        mAdListener = new AdListenerAdapter() {
            @Override
            public void onSuccess(AdEntity adEntity) {
                super.onSuccess(adEntity);
                // Ads positioned past the end are dropped. A position equal to the size appends,
                // so with 10 entries, position 10 becomes the 11th. A smaller position replaces
                // the entry only if that entry is already an AdEntity, yet
                // notifyItemChange(position) runs in both cases.
                if (adEntity.getPosition() <= mList.size()) {
                    int position = adEntity.getPosition();
                    if (adEntity.getPosition() == mList.size()) {
                        mList.add(position, adEntity);
                    } else {
                        if (mList.get(position) instanceof AdEntity) {
                            mList.set(position, adEntity);
                        }
                    }
                    mView.notifyItemChange(position);
                }
            }

            @Override
            public void onAdClicked(AdEntity ad, View view) {
                super.onAdClicked(ad, view);
            }
        };
    }

    @Override
    public void onCreate() {
        loadData(true, true);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public Channel getCategory() {
        return mChannel;
    }

    @Override
    public boolean hasMoreData() {
        return mFeedModel.getListPageInfo().hasMore();
    }

    @Override
    public void loadData(boolean isFirstPage, boolean onRefresh) {
        // Goes straight to FeedModel.query, so a call made while a request is pending is dropped
        // silently.
        mFeedModel.query(isFirstPage, onRefresh);
    }

    @Override
    public List getList() {
        if (mList == null) {
            mList = new ArrayList();
        }
        return mList;
    }

    @Override
    public void requestFeedAd(boolean forceLoad) {
        // FeedAd is recreated if null. It receives the shared list, the channel id and mAdListener
        // together.
        if(mFeedAd == null){
            mFeedAd = new FeedAd();
        }
        mFeedAd.request(mAdListener, mActivity, mChannel.getId(), mList, forceLoad);
    }

    @Override
    public void requestFeedAd(AdEntity adEntity) {
        if(mFeedAd == null){
            mFeedAd = new FeedAd();
        }
        mFeedAd.requestAd(adEntity);
    }
}
