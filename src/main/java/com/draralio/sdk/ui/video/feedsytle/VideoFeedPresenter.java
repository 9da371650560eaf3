/*
 * Runs a video feed screen by keeping one list of MediaInfo items and AdEntity ads that the view
 * renders, and telling the view which ranges were inserted. requestData is the entry point: it
 * puts the current media at the head of the list, either straight away or after a detail request,
 * and then asks mRelateDataModel for the next page of related videos. Loaded pages come back
 * through the handler registered in initListener, which appends them and then requests relate and
 * banner ads. Ad results reach mAdListener, which inserts or replaces ad rows. onDestroy releases
 * both ad helpers and clears mContext, which the request, page and click paths check before
 * acting.
 */
package com.draralio.sdk.ui.video.feedsytle;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.draralio.sdk.entity.MediaDetail;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.listinfo.ExtraInfo;
import com.draralio.sdk.net.listinfo.ListPageInfo;
import com.draralio.sdk.net.listinfo.PagedListDataModel;
import com.draralio.sdk.net.request.YLFeedRequest;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.ui.ad.Adjump;
import com.draralio.sdk.ui.ad.core.banner.PlayerBannerAd;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.core.listener.AdListenerAdapter;
import com.draralio.sdk.ui.ad.core.relate.RelateAd;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.video.VideoPlayerContract;
import com.draralio.sdk.ui.video.normal.RelateDataModel;

import java.util.ArrayList;
import java.util.List;

public class VideoFeedPresenter implements VideoPlayerContract.Presenter {

    private MediaInfo         mMediaInfo;
    private VideoPlayerContract.View           mView;
    /**
     * Returned by getRelatePlayData; only initPlayerRelate assigns it, so it stays null until that
     * runs.
     */
    private List<PlayData> mRelateData;
    private RelateAd mRelateAd;
    private PlayerBannerAd mBannerAd;
    /**
     * Raw list mixing MediaInfo and AdEntity rows; the view renders it through getList, and
     * requestAd hands the same instance to mRelateAd.
     */
    private List              mList;
    private AdListener        mAdListener;
    private AdListener        mBannerAdListener;
    //数据相关
    private Context mContext;
    private RelateDataModel mRelateDataModel;

    /**
     * initListener must run after mRelateDataModel is created, because it registers the page
     * handler on that model.
     */
    public VideoFeedPresenter(Context context, VideoPlayerContract.View view) {
        this.mContext = context;
        this.mView = view;
        mRelateAd = new RelateAd();
        mBannerAd = new PlayerBannerAd();
        mList = new ArrayList();
        mRelateDataModel = new RelateDataModel();
        initListener();
    }

    @Override
    public void setMediaInfo(MediaInfo mediaInfo) {
        mMediaInfo = mediaInfo;
    }

    @Override
    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        if (mBannerAd != null) {
            mBannerAd.destroy();
        }
        if (mRelateAd != null) {
            mRelateAd.destroy();
        }
        mContext = null;
    }

    /**
     * Copies provider, title, image, create time and share URL from the fetched detail into the
     * shared mMediaInfo. The same object is then put at index 0 unless it is already there. On
     * error the item is still inserted with whatever fields it already had, so the list head is
     * filled either way.
     */
    private void requestDetail() {
        YLFeedRequest.instance().getVideoDetail(mMediaInfo.getVideo_id(), new NSubscriber<MediaDetail>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (!getList().contains(mMediaInfo))
                    getList().add(0, mMediaInfo);
                mView.updateCpViews(mMediaInfo);
            }

            @Override
            public void onNext(MediaDetail entity) {
                super.onNext(entity);
                mMediaInfo.setProvider(entity.getProvider());
                mMediaInfo.setTitle(entity.getTitle());
                mMediaInfo.setImage(entity.getImage());
                mMediaInfo.setCreate_time(entity.getCreate_time());
                mMediaInfo.setShare_url(entity.getShare_url());
                if (!getList().contains(mMediaInfo))
                    getList().add(0, mMediaInfo);
                mView.updateCpViews(mMediaInfo);
            }
        });
    }

    @Override
    public void requestData(boolean isFirst, boolean isRefresh) {
        if (mContext != null) {
            if (isFirst && mMediaInfo.getProvider() != null) {
                if (!getList().contains(mMediaInfo)) {
                    getList().add(0, mMediaInfo);
                }
                mView.updateCpViews(mMediaInfo);
            } else if (isFirst || isRefresh) requestDetail();
            mRelateDataModel.query(mMediaInfo.getVideo_id(), isFirst, isRefresh);
        }
    }


    //相关视频是否可加载更多
    @Override
    public boolean hasMoreData() {
        // Reads the page info that RelateDataModel updates through setRequestResult on each
        // response.
        return mRelateDataModel.getListPageInfo().hasMore();
    }

    @Override
    public List<PlayData> getRelatePlayData() {
        return mRelateData;
    }

    private void initListener() {
        mRelateDataModel.setPageListDataHandler(new PagedListDataModel.PagedListDataHandler<MediaInfo>() {
            @Override
            public void onPageDataLoaded(ListPageInfo<MediaInfo> listPageInfo, ExtraInfo extraInfo) {
                if (mContext != null && extraInfo != null && extraInfo.getExtraData() != null) {
                    int type = (int) extraInfo.getExtraData();
                    switch (type) {
                        case 0:
                            // The inserted range starts at the old size and counts the page's
                            // items. For example, 5 items plus a page of 10 inserts 10 at 5.
                            int insertPs = mList.size();
                            mList.addAll(listPageInfo.getDataPageList());
                            requestAd(false);
                            mView.notifyItemInsert(insertPs, listPageInfo.getDataPageList().size());
                            break;
                        case 1:
                            //相关视频
                        case 2:
                            int ps = mList.size();
                            List<MediaInfo> relateList = listPageInfo.getDataPageList();
                            mList.addAll(relateList);
                            requestAd(true);
                            mView.notifyItemInsert(ps, relateList.size());
                            break;
                    }
                }
            }
        });
        mAdListener = new AdListenerAdapter() {
            @Override
            public void onSuccess(AdEntity adPosition) {
                super.onSuccess(adPosition);
                //广告数据下发成功,发送广告到列表，列表根据收集的position确定是否需要展示
                if (adPosition.getPosition() <= mList.size()) {
                    int position = adPosition.getPosition();
                    if (adPosition.getPosition() == mList.size()) {
                        mList.add(position, adPosition);
                        mView.notifyItemInsert(position);
                    } else {
                        if (mList.get(position) instanceof AdEntity) {
                            mList.set(position, adPosition);
                        }
                    }
                }
            }

            @Override
            public void onAdClicked(AdEntity adPosition, View v) {
                super.onAdClicked(adPosition, v);
            }
        };
        // Opens the clicked banner's target using the clicked view's context, but only while the
        // presenter has not been destroyed.
        mBannerAdListener = new AdListenerAdapter() {
            @Override
            public void onAdClicked(AdEntity adPosition, View v) {
                super.onAdClicked(adPosition, v);
                if (mContext != null) {
                    Adjump.jump(v.getContext(), v, adPosition);
                }
            }
        };
    }

    /**
     * Keeps a subList view backed by the given list, which needs at least two entries for the
     * range 0 to 2.
     */
    private void initPlayerRelate(List list) {
        if (list != null && !list.isEmpty()) {
            mRelateData = list.subList(0, 2);
        }
    }

    /**
     * Returns the live list the view renders, recreating it only if it is null, so callers see
     * later insertions.
     */
    @Override
    public List getList() {
        if (mList == null) {
            mList = new ArrayList();
        }
        return mList;
    }

    /**
     * Runs after every page load. It passes mList so the relate ad can work out slots against the
     * current rows, and it also requests a fresh banner into the view's banner container.
     */
    private void requestAd(boolean isFirst) {
        if (mContext != null) {
            mRelateAd.request(mAdListener, (Activity) mContext, "-1000", mList, isFirst);
            mBannerAd.request((Activity) mContext, mView.getBannerView(), mBannerAdListener);
        }
    }
}
