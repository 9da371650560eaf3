/*
 * Drives a short-video feed screen: it asks a LittleVideoModel for pages of MediaInfo, merges each
 * page into one shared list according to the action code the model returns, and tells the view
 * what changed. Ad helpers are asked to fill that same list, and their shared listener swaps
 * placeholder AdEntity items for loaded ads, appends new ones, or attaches them to a MediaInfo.
 * The view and the presenter both index into this list, so each insert, replace or clear is
 * followed by a matching view notification. Like, follow and comment lookups go through the model,
 * with a local fallback when the user is not logged in.
 */
package com.draralio.sdk.ui.littlevideo;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.MemoryCache;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.net.listinfo.ExtraInfo;
import com.draralio.sdk.net.listinfo.ListPageInfo;
import com.draralio.sdk.net.listinfo.PagedListDataModel;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.core.listener.AdListenerAdapter;
import com.draralio.sdk.ui.ad.core.littlevideo.LittleAd;
import com.draralio.sdk.ui.ad.core.littlevideo.LittleCoolAd;
import com.draralio.sdk.ui.ad.core.littlevideo.LittleExtraAd;
import com.draralio.sdk.ui.ad.core.littlevideo.LittleMVideoAd;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.mt.ExtraData;
import com.draralio.sdk.ui.configs.LittleVideoConfig;
import com.draralio.sdk.uibase.ui.widget.LoadingView;
import com.draralio.sdk.user.YLUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 小视频首页Presenter
 */

public class LittleVideoPresenter implements LittleVideoContract.Presenter {

    private static final String TAG = LittleVideoPresenter.class.getSimpleName();
    /**
     * Built through createModel() in the constructor, so a subclass that overrides createModel
     * supplies its own model before initListener registers the page handler on it.
     */
    protected LittleVideoModel mLittleModel;

    private LittleVideoContract.View mView;
    private Activity mActivity;
    /**
     * The single ordered list the view shows; it mixes MediaInfo and AdEntity items, so the
     * positions carried by ad callbacks are indexes into this list.
     */
    private List mList;

    private LittleAd mLittleAd;
    private LittleCoolAd littleCoolAd;
    private LittleExtraAd mLittleExtra;
    private LittleMVideoAd mLittleMVideoAd;
    private AdListener mAdListener;

    /**
     * The last ads returned by the feed and magic-video requests; each is passed back into the
     * next request and reset to null when loadData starts a visible reload.
     */
    private AdEntity lastAd;
    private AdEntity lastMVideoAd;
    /**
     * Items handed in through setList; on a refresh (action 2) or a pull-up in CP detail mode they
     * are placed ahead of the newly loaded items.
     */
    private ArrayList mOldList;
    /**
     * Empty means the normal feed, where refreshes autoplay position 0 and ads are requested;
     * "CpDetailActivity" makes loadData fetch CP data and makes requestFeedAd do nothing.
     */
    private String pageFrom = "";
    private String cpId = "";

    public LittleVideoPresenter(Activity activity, LittleVideoContract.View view) {
        mActivity = activity;
        mView = view;
        mList = new ArrayList();
        // The model must exist before initListener runs, because initListener registers the page
        // handler on it.
        mLittleModel = createModel();
        mLittleAd = new LittleAd();
        initListener();
    }

    public void setCpId(String id) {
        this.cpId = id;
    }

    public void setPageFrom(String from) {
        this.pageFrom = from;
    }

    public String getPageFrom() {
        return pageFrom;
    }

    /**
     * Writes the page index straight into the model, so the next query continues from this page.
     */
    public void setNowPage(int pg) {
        mLittleModel.pg = pg;
    }

    protected LittleVideoModel createModel() {
        return new LittleVideoModel();
    }

    /**
     * 喜欢操作
     */
    public void likeVideo(MediaInfo mediaInfo, int position, LittleVideoModel.LikeCallBack likeCallBack) {

        // The external like callback receives the intended new state: true when the item is
        // currently unliked, meaning this tap is a like.
        if (LittleVideoConfig.getInstance().getLikeCallback() != null) {
            LittleVideoConfig.getInstance().getLikeCallback().onLike(mediaInfo.getVideo_id(), mediaInfo.getIsLike() == 0);
        }
        // Logged-in users go through the model with the current status; otherwise the state flips
        // locally, e.g. isLike 0 with like_num 5 becomes isLike 1 and 6, and the callback fires at
        // once.
        if (YLUser.getInstance().isLogin()) {
            int likeStatus = mediaInfo.getIsLike();
            mLittleModel.likeVideo(mediaInfo, likeStatus, position, likeCallBack);
        } else {
            if (mediaInfo.getIsLike() == 0) {
                mediaInfo.setIsLike(1);
                mediaInfo.setLike_num(mediaInfo.getLike_num() + 1);
            } else {
                mediaInfo.setIsLike(0);
                mediaInfo.setLike_num(mediaInfo.getLike_num() - 1);
            }
            if (likeCallBack != null) {
                likeCallBack.likeCallBack(position, mediaInfo);
            }
        }
    }

    /**
     * 检查资讯的点赞状态，通过回调方式现在到列表中
     */
    public void checkLike(MediaInfo mediaInfo, int position, LittleVideoModel.LikeCallBack likeCallBack) {
        // Logged in, like and follow state both come back through the same callback; logged out,
        // isLike is restored only when MemoryCache holds this video, and the callback is not
        // called otherwise.
        if (YLUser.getInstance().isLogin()) {
            mLittleModel.checkLike(position, mediaInfo, likeCallBack);
            mLittleModel.checkFollow(position, mediaInfo, likeCallBack);
        } else {
            if (MemoryCache.getInstance().getMediaInfo(mediaInfo.getVideo_id()) != null) {
                mediaInfo.setIsLike(MemoryCache.getInstance().getMediaInfo(mediaInfo.getVideo_id()).getIsLike());
                likeCallBack.likeCallBack(position, mediaInfo);
            }
        }
        // The comment lookup runs whether or not the user is logged in.
        mLittleModel.getComment(position, mediaInfo, likeCallBack);
    }

    private void initListener() {
        mLittleModel.setPageListDataHandler(new PagedListDataModel.PagedListDataHandler<MediaInfo>() {
            @Override
            public void onPageDataLoaded(ListPageInfo<MediaInfo> dataPageList, ExtraInfo extraInfo) {

                // Without an action code the load cannot be classified, so the view shows the
                // no-network state and the list stays unchanged.
                if (extraInfo == null || extraInfo.getExtraData() == null) {
                    mView.showError(LoadingView.Type.NONET);
                    return;
                }
                mView.showError(LoadingView.Type.DISMISS);
                if (extraInfo != null && extraInfo.getExtraData() != null) {
                    // Action code: 1 replaces the list, 2 refreshes with the old items first, 0
                    // appends a page, 3 prepends a page.
                    int actionType = (Integer) extraInfo.getExtraData();
                    switch (actionType) {
                        case 1:
                            // Full reload: the list becomes exactly this page, ads are requested
                            // as a first request, and position 0 autoplays in the normal feed.
                            mList.clear();
                            mList.addAll(dataPageList.getDataPageList());
                            requestFeedAd(true);
                            mView.notifyDataChanged();
                            if (TextUtils.isEmpty(pageFrom)) {
                                playVideo(0);
                            }
                            break;
                        case 2:
                            // Ads about to be discarded are destroyed before the clear; the loop
                            // variable reuses the field's name but holds each element.
                            for (Object mList : mList) {
                                if (null != mList && mList instanceof AdEntity) {
                                    AdEntity adEntity = (AdEntity) mList;
                                    adEntity.destroy();
                                }
                            }
                            mList.clear();
                            // Old items go first, then the page; e.g. 3 old items and 10 new ones
                            // give 13 entries before ads are requested with firstRequest true.
                            if (null != mOldList) {
                                mList.addAll(mOldList);
                            }
                            mList.addAll(dataPageList.getDataPageList());
                            requestFeedAd(true);
                            mView.scrollToTop();
                            FSLogcat.e("LittleVideoFragment", "start notify:" + mList.size());
                            mView.notifyDataChanged();
                            if (TextUtils.isEmpty(pageFrom)) {
                                playVideo(0);
                            }
                            break;
                        case 0:
                            ArrayList collect = new ArrayList();
                            List<MediaInfo> dataList = dataPageList.getDataPageList();
                            // Only MediaInfo items not already in the list (by equals) are
                            // appended, so a page that overlaps the previous one adds no
                            // duplicates.
                            for (Object bean : dataList) {
                                if (bean instanceof MediaInfo && !mList.contains(bean)) {
                                    collect.add(bean);
                                } else {
                                    Log.e(TAG, "extra..");
                                }
                            }
                            mList.addAll(collect);
                            // False because this page continues an existing list rather than
                            // starting one.
                            requestFeedAd(false);
                            mView.notifyDataChanged();
                            break;
                        case 3:
                            List<MediaInfo> dataList2 = dataPageList.getDataPageList();
                            if (mLittleAd == null) {
                                mLittleAd = new LittleAd();
                            }
                            // Ads are requested for the prepended items, then the items are
                            // inserted at index 0; with 4 items, the old item at 0 moves to 4,
                            // which notifyItemRangeInsert(0, 4) reports.
                            mLittleAd.requestCommonAd(dataList2);
                            if (dataList2 != null) {
                                int start = 0;
                                int itemCount = dataList2.size();
                                mList.addAll(0, dataList2);
                                mView.notifyItemRangeInsert(start, itemCount);
                            }
                            break;
                    }
                }
            }
        });

        mAdListener = new AdListenerAdapter() {

            @Override
            public void onNoAD(String error, AdEntity adEntity) {
                super.onNoAD(error, adEntity);
                mView.onNoAD(adEntity);
            }

            @Override
            public void onSuccess(AdEntity entity) {
                super.onSuccess(entity);
                // Positions up to and including the list size are accepted; a position equal to
                // the size means the ad goes at the end.
                if (entity.getPosition() <= mList.size()) {
                    int position = entity.getPosition();
                    // Cold-start ads attach to the MediaInfo at that position instead of taking a
                    // slot; at position == size there is no item, so the ad is ignored.
                    if ("fastenCool_vertical".equals(entity.getAdPos())) {
                        //冷启动状态；设置给MediaInfo的冷启动
                        Object o = position < mList.size() ? mList.get(position) : null;
                        if (o instanceof MediaInfo) {
                            ((MediaInfo) o).setCoolEntity(entity);
                            mView.notifyDataChanged();
                        }
                    } else if ("magic_video".equals(entity.getAdPos())) {
                        // The slot holds a placeholder AdEntity whose extra data carries a video;
                        // the video receives the ad and replaces the placeholder, so the slot
                        // becomes a MediaInfo again.
                        Object o = position < mList.size() ? mList.get(position) : null;
                        if (o instanceof AdEntity) {
                            ExtraData extra_data = ((AdEntity) o).getExtraData();
                            MediaInfo video = extra_data.getVideo();
                            //将广告设置给video,更新对应的一个位置
                            if (null != video) {
                                video.setMagicVideoEntity(entity);
                            }
                            //广告entity中的视频置为null
                            entity.getExtraData().setVideo(null);
                            if (null != video) {
                                mList.set(position, video);
                                mView.notifyItemChange(position);
                            }
                        }
                    } else if (null != entity.getAdSource()) {
                        // Styles "8", "9" and "10" attach to the MediaInfo at that position as an
                        // extra entity; any other style takes a list slot of its own.
                        if ("8".equals(entity.getAdSource().getStyle())
                                || "9".equals(entity.getAdSource().getStyle())
                                || "10".equals(entity.getAdSource().getStyle())) {
                            //更新非广告位的广告
                            if (entity.getPosition() < mList.size()) {
                                Object o = mList.get(position);
                                if (o instanceof MediaInfo) {
                                    ((MediaInfo) o).setExtraEntity(entity);
                                    mView.notifyDataChanged();
                                }
                            }
                        } else {
                            // Appends when the position is the end of the list; otherwise it
                            // replaces only an AdEntity placeholder, so a MediaInfo at that index
                            // is never overwritten.
                            if (entity.getPosition() == mList.size()) {
                                mList.add(position, entity);
                                mView.notifyItemInsert(position);
                            } else {
                                //确定是广告对象才去换成真实广告
                                if (mList.get(position) instanceof AdEntity) {
                                    mList.set(position, entity);
                                    mView.notifyItemChange(position);
                                }
                            }
                        }
                    } else {
                        // Ads with no source follow the same append-or-replace-placeholder rule as
                        // slotted ads above.
                        if (entity.getPosition() == mList.size()) {
                            mList.add(position, entity);
                            mView.notifyItemInsert(position);
                        } else {
                            //确定是广告对象才去换成真实广告
                            if (mList.get(position) instanceof AdEntity) {
                                mList.set(position, entity);
                                mView.notifyItemChange(position);
                            }
                        }
                    }
                }
            }

            @Override
            public void onAdClicked(AdEntity entity, View view) {
                super.onAdClicked(entity, view);
            }
        };


    }

    @Override
    public void playVideo(int position) {
        mView.play(position, false);
    }

    @Override
    public void setList(ArrayList oldList) {
        mOldList = oldList;
    }

    @Override
    public void preload(int position) {
        if (position < getList().size()) {
            Object o = getList().get(position);
            if (o instanceof MediaInfo) {
                MediaInfo mediaInfo = (MediaInfo) o;
            }
        }
    }

    @Override
    public boolean upHasMoreData() {
        return false;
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
        // Releases the feed and text ad helpers if they were created.
        if (mLittleAd != null) mLittleAd.destroy();
        if (mLittleExtra != null) mLittleExtra.destroy();
    }

    @Override
    public boolean hasMoreData() {
        return mLittleModel.getListPageInfo().hasMore();
    }

    @Override
    public void loadData(boolean pullUp, boolean isVisible) {

        // In CP detail mode a pull-up resets the list to the old items and the view refreshes
        // before the CP query; pullUp is passed for both flags.
        if (pageFrom.equals("CpDetailActivity")) {
            if (pullUp) {
                mList.clear();
                if (null != mOldList) {
                    mList.addAll(mOldList);
                }
            }
            mView.notifyDataChanged();
            mLittleModel.getCpData(cpId, pullUp, pullUp);
        } else {
            // A visible reload drops the remembered ads, so the next ad requests start without a
            // previous ad.
            if (isVisible) {
                lastAd = null;
                lastMVideoAd = null;
            }
            mLittleModel.query(pullUp, isVisible);
        }
    }


    @Override
    public void upLoadData() {
    }

    @Override
    public void onAlbumDataLoaded(int mode, List<MediaInfo> data) {

    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

    }

    /**
     * 请求信息流、文字、冷启动和魔法视频广告
     */
    @Override
    public void requestFeedAd(boolean firstRequest) {
        // Skipped for KSLittleVideoFragment views and CP detail mode; each helper is created on
        // first use, and the feed and magic-video requests get the current position and previous
        // ad and return the new last ad.
        if (!(mView instanceof KSLittleVideoFragment) && !pageFrom.equals("CpDetailActivity")) {
            if (mLittleAd == null) {
                mLittleAd = new LittleAd();
            }
            lastAd = mLittleAd.request(mAdListener, mActivity, getList(), mView.getCurrentPosition(), lastAd);
            if (mLittleExtra == null) {
                mLittleExtra = new LittleExtraAd();
            }
            // The text and cold-start requests take firstRequest and work on the same list the
            // listener later edits.
            mLittleExtra.request(mAdListener, mActivity, "little_text", getList(), firstRequest);
            if (littleCoolAd == null) {
                littleCoolAd = new LittleCoolAd();
            }
            littleCoolAd.request(mAdListener, mActivity, "little_cool", getList(), firstRequest);

            if (mLittleMVideoAd == null) {
                mLittleMVideoAd = new LittleMVideoAd();
            }
            lastMVideoAd = mLittleMVideoAd.request(mAdListener, mActivity, getList(), mView.getCurrentPosition(), lastMVideoAd);
        }
    }

    @Override
    public void requestFeedAd(AdEntity adEntity) {
        // Requests a single given ad, creating the feed helper first if needed; the text and
        // cold-start variants below follow the same pattern.
        if (mLittleAd == null) {
            mLittleAd = new LittleAd();
        }
        mLittleAd.requestAd(adEntity);
    }

    @Override
    public void requestTextAd(AdEntity adEntity) {
        if (mLittleExtra == null) {
            mLittleExtra = new LittleExtraAd();
        }
        mLittleExtra.requestAd(adEntity);
    }

    @Override
    public void requestVerticalCoolAd(AdEntity adEntity) {
        if (littleCoolAd == null) {
            littleCoolAd = new LittleCoolAd();
        }
        littleCoolAd.requestAd(adEntity);
    }

    @Override
    public List getList() {
        // Recreated when null, so callers always get a list.
        if (mList == null) {
            mList = new ArrayList();
        }
        return mList;
    }


    public void followClick(MediaInfo mediaInfo, int position) {
        // Follow is ignored when the provider or its id is missing.
        if (mediaInfo.getProvider() == null || TextUtils.isEmpty(mediaInfo.getProvider().getId())) return;
        mLittleModel.follow(mediaInfo.getProvider(), position);
    }

}
