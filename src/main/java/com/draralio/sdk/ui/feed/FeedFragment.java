/*
 * Shows one channel's feed of media items and ad entries in a RecyclerView, with pull-to-refresh,
 * a load-more footer and inline playback of content videos and video ads. The Channel passed to
 * newInstance is read back in onActivityCreated, which builds a FeedPresenter. That presenter owns
 * the list that the MultiAdapter (wrapped by LoadMoreAdapter) displays, and it calls back through
 * notifyDataChanged, notifyItemChange and showError. Content playback uses mPlayerModel plus
 * preEngine and postEngine for ads before and after a video, list video ads use mPlayerAdModel,
 * and interstEngine requests interstitials by adapter position. Lifecycle, visibility-hint and
 * hidden callbacks feed isPageShow, which decides pause and resume. A download receiver registered
 * in onCreateView and unregistered in onDestroyView pushes download progress and state into ad
 * rows.
 */
package com.draralio.sdk.ui.feed;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.draralio.sdk.common.download.Download;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.entity.Channel;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.player.UserCallback;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.report.UserEvent;
import com.draralio.sdk.report.UserPage;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.core.feed.AdOnCreateViewHolderListener;
import com.draralio.sdk.ui.ad.core.feed.AdViewHolder;
import com.draralio.sdk.ui.ad.core.feed.FeedBottomVideoHolder;
import com.draralio.sdk.ui.ad.core.feed.FeedLeftImageHolder;
import com.draralio.sdk.ui.ad.core.relate.PlayerAdModel;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.mt.ExtraData;
import com.draralio.sdk.ui.ad.entity.mt.MTAdConfig;
import com.draralio.sdk.ui.ad.ylad.AdEngineFactory;
import com.draralio.sdk.ui.ad.ylad.YLAdSimpleListener;
import com.draralio.sdk.ui.ad.ylad.engine.IYLAdEngine;
import com.draralio.sdk.ui.ad.ylad.view.AdRelativeLayout;
import com.draralio.sdk.ui.configs.FeedConfig;
import com.draralio.sdk.ui.configs.FeedScrollListener;
import com.draralio.sdk.ui.download.DownLoadBroadcast;
import com.draralio.sdk.uibase.ui.BaseFragment;
import com.draralio.sdk.uibase.ui.adapter.LoadMoreAdapter;
import com.draralio.sdk.uibase.ui.adapter.LoadMoreView;
import com.draralio.sdk.uibase.ui.adapter.MultiAdapter;
import com.draralio.sdk.uibase.ui.widget.LoadingView;

import java.util.List;

/**
 * 推荐列表 FeedFragment
 */
public class FeedFragment extends BaseFragment implements FeedContract.View, MultiAdapter.OnViewWindowListener {
    /**
     * Built during construction, so posted tasks run on that thread's looper; setUserVisibleHint
     * uses it to defer the first load until the current callback has returned.
     */
    private Handler mHandler = new Handler();
    /**
     * Starts true, so a fragment that never receives a visibility hint still counts as visible in
     * isPageShow.
     */
    private boolean isVisibleToUser = true;
    /**
     * Guards the first load, which either setUserVisibleHint or onActivityCreated may start;
     * onDestroyView clears it so a recreated view loads again.
     */
    private boolean mIsDataInited;
    private boolean mIsHidden;
    private boolean isResume;
    /**
     * Running count of scrolls that came to rest, sent as the last argument of each swipe report.
     */
    private int swipeNum = 0;
    /**
     * Highest adapter position that has requested an interstitial; a position only requests when
     * it is above this value, and the shown code never lowers it.
     */
    private int numAd = 0;
    /**
     * Uptime in milliseconds of the last accepted play tap, used for the 500 ms debounce.
     */
    private long lastClickTime = 0;
    //---layout
    private LoadingView mLoadingView;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;

    //---Adapter
    private MultiAdapter mAdapter;
    private LinearLayoutManager mManager;
    private LoadMoreAdapter mLoadMoreAdapter;
    private LoadMoreView mLoadMoreView;
    private MediaViewHolder mMediaViewHolder;


    //---Channel

    public String mChannelId;

    //---Player Video
    private PlayerModel mPlayerModel;
    public Channel channel;

    private FeedContract.Presenter mPresenter;
    private static final String BUNDLE_CATEGORY = "category";

    private Context mContext;
    private PlayerAdModel mPlayerAdModel;
    /**
     * Row chosen for content playback; the ads before and after the video are requested into its
     * adContainer, and playHolder does nothing while it is null.
     */
    private InnerViewHolder needPlayHolder;//needPlayHolder
    private DownLoadBroadcast downLoadBroadcast;

    /**
     * The channel must survive in the arguments because onActivityCreated reads it back under
     * BUNDLE_CATEGORY; without it no presenter is ever built.
     */
    public static FeedFragment newInstance(Channel category) {
        FeedFragment fragment = new FeedFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_CATEGORY, category);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;


        //Fragment可见，设置切换，初次加载数据
        if (isVisibleToUser && isVisible() && !mIsDataInited) {
            // Posted rather than called directly so the presenter's first load runs after this
            // callback; the flag is set at once so onActivityCreated cannot start a second load.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPresenter.onCreate();
                }
            });
            mIsDataInited = true;
        }
        //Fragment页面切换，视频播放的状态控制
        if (!isPageShow()) {
            // isPageShow also needs onResume to have run and the fragment to be shown, so a true
            // hint while paused or hidden still leaves every player paused.
            pausePlayer();
            pauseAdPlayer();
        } else {
            resumePlayer();
            resumeAdPlayer();
        }
        //Fragment页面可见，上报可见 item event
        if (isVisibleToUser && mManager != null) {
            // Both values are -1 when nothing is laid out, which the range check below rejects.
            int start = mManager.findFirstVisibleItemPosition();
            int end = mManager.findLastVisibleItemPosition();
            if (start >= 0 && end >= 0 && start <= end) {
                // Layout positions can run past the presenter list, so the loop also stops at its
                // size; with rows 3 to 6 visible and a list of 5, only entries 3 and 4 are
                // reported.
                for (int i = start; i <= end && i < mPresenter.getList().size(); i++) {
                    if (mPresenter.getList().get(i) instanceof MediaInfo) {
                        MediaInfo data = (MediaInfo) mPresenter.getList().get(i);
                        YLReport.instance().reportVideoShow(data);
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yl_fragment_feed, container, false);
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(), FeedConfig.getInstance().getFeedBackgroundColor()));
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        // Applies a value that setSwipeRefreshEnable may have stored before the view existed.
        mRefreshLayout.setEnabled(refreshEnable);
        mRecyclerView = view.findViewById(R.id.rv_video);
        mLoadingView = view.findViewById(R.id.loading_view);
        mLoadingView.setBackgroundColor(ContextCompat.getColor(view.getContext(), FeedConfig.getInstance().getFeedBackgroundColor()));
        mLoadingView.dismiss();
        mAdapter = new MultiAdapter();
        // A holder supplied by FeedConfig takes precedence, and the default MediaViewHolder is
        // used only when none is set.
        mMediaViewHolder = FeedConfig.getInstance().getViewHolder();
        if (mMediaViewHolder == null) {
            mMediaViewHolder = new MediaViewHolder();
        }
        // The cast holds because onActivityCreated only ever assigns a FeedPresenter.
        mMediaViewHolder.setLikeListener(new MediaViewHolder.LikeListener() {
            @Override
            public void likeVideo(MediaInfo mediaInfo) {
                ((FeedPresenter)mPresenter).likeVideo(mediaInfo);
            }
        });
        mAdapter.register(mMediaViewHolder);
        mLoadMoreView = new LoadMoreView(mContext);
        mLoadMoreAdapter = new LoadMoreAdapter(mAdapter, mLoadMoreView);
        mLoadMoreAdapter.setPreLoadNum(2);
        initListeners();
        // Created once per fragment and reused across view recreations; each onCreateView
        // registers it and onDestroyView unregisters it, under the same getActivity check.
        if (downLoadBroadcast == null) {
            downLoadBroadcast = new DownLoadBroadcast() {
                @Override
                public void updateProgress(Download download, String channel, String materialID) {
                    updateAdHolder(download, channel, materialID);
                }

                @Override
                public void updateState(AdEntity.Material material, String channelId) {
                    updateAdState(material, channelId);
                }
            };
        }
        if (getActivity() != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(DownLoadBroadcast.updateAction);
            intentFilter.addAction(DownLoadBroadcast.state);
            getActivity().registerReceiver(downLoadBroadcast, intentFilter);
        }
        // A fresh interstitial engine per view; onDestroyView destroys it.
        interstEngine = AdEngineFactory.getInstance().createEngine(AdConstants.AdName.FEED_INTERSTITIAL);
        return view;
    }

    /**
     * Walks the whole list, not just visible rows, so the index equals each entry's adapter
     * position. An ad matches when its first material has the broadcast material's memory ID. The
     * five download flags are copied onto the list's own material, so a later bind shows the new
     * state even if the row is off screen now. Exceptions are swallowed and printed only when
     * FSLogcat.DEBUG is set.
     */
    private void updateAdState(AdEntity.Material material, String channel) {
        if (this.channel == null || mManager == null || mPresenter.getList() == null) {
            return;
        }
        try {
            int index = 0;
            for (Object data : mPresenter.getList()) {
                if (data instanceof AdEntity) {
                    if (((AdEntity) data).getMaterials() != null && !((AdEntity) data).getMaterials().isEmpty()) {
                        AdEntity.Material materialEntity = ((AdEntity) data).getMaterials().get(0);
                        if (materialEntity.getMemoryID().equals(material.getMemoryID())) {
                            ExtraData.Download newDownLoad = material.getDownload();
                            ExtraData.Download oldDownLoad = materialEntity.getDownload();
                            if (oldDownLoad != null && newDownLoad != null) {
                                oldDownLoad.setIsFinish(newDownLoad.isFinish());
                                oldDownLoad.setIsInstall(newDownLoad.isInstall());
                                oldDownLoad.setIsReady_install(newDownLoad.isReady_install());
                                oldDownLoad.setIsActive(newDownLoad.isActive());
                                oldDownLoad.setIsBegin(newDownLoad.isBegin());
                            }
                            // Returns null for rows that are not laid out; the copied flags then
                            // take effect on the next bind.
                            RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(index);
                            if (viewHolder instanceof AdViewHolder) {
                                ((AdViewHolder) viewHolder).updateState();
                            }
                        }
                    }
                }
                index++;
            }
        } catch (Exception e) {
            if (FSLogcat.DEBUG) e.printStackTrace();
        }
    }

    /**
     * 广告变化时 -》 holder中更新
     */
    private void updateAdHolder(Download download, String channel, String materialID) {
        // Only broadcasts for this fragment's channel are handled, and only visible rows are
        // scanned. An ad matches when the download task ID equals its down_hash and its first
        // material's memory ID equals materialID. Progress is pushed straight into the bound
        // holder without notifying the adapter.
        if (this.channel == null) {
            return;
        }
        if (mManager == null) {
            return;
        }
        if (channel.equals(this.channel.getId())) {
            //根据当前channel获取manager
            if (mPresenter.getList() != null) {
                int firstVisibleItemPosition = mManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = mManager.findLastVisibleItemPosition();
                // Both visible bounds must lie inside the list; with 10 entries and rows 7 to 10
                // visible, row 10 fails the check and no progress is shown.
                if (firstVisibleItemPosition < mPresenter.getList().size() && lastVisibleItemPosition < mPresenter.getList().size()) {
                    for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                        Object o = mPresenter.getList().get(i);
                        if (o instanceof AdEntity && download.getTaskID().equals(((AdEntity) o).getExtraData().getConf().getDown_hash()) && ((AdEntity) o).getMaterials() != null) {
                            if (!((AdEntity) o).getMaterials().isEmpty()
                                    && ((AdEntity) o).getMaterials().get(0).getMemoryID().equals(materialID)) {
                                RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(i);
                                if (viewHolder instanceof AdViewHolder) {
                                    ((AdViewHolder) viewHolder).updateProgress(download);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout manager is only created here, so mManager stays null until now; the download
        // handlers and setUserVisibleHint check for that.
        Bundle bundle = getArguments();
        if (bundle != null) {
            Channel category = (Channel) bundle.getSerializable(BUNDLE_CATEGORY);
            if (category == null) return;
            this.channel = category;
            mChannelId = category.getId();
            // The context saved in onAttach must be an Activity for this cast to succeed.
            mPresenter = new FeedPresenter((Activity) mContext, this, category);
            mManager = new LinearLayoutManager(mContext);
            mRecyclerView.setLayoutManager(mManager);
            // The adapter is given the presenter's own list object, which the presenter fills; the
            // fragment only sends change notifications.
            mAdapter.set(mPresenter.getList());
            mRecyclerView.setAdapter(mLoadMoreAdapter);
            // Handles a visibility hint that was already true before the view existed, which
            // setUserVisibleHint could not act on because isVisible() was still false.
            if (!mIsDataInited && getUserVisibleHint()) {
                mPresenter.onCreate();
                mIsDataInited = true;
            }
        }
    }

    /**
     * Swipe-direction state. lastTop is 0 after a forward move, 1 after a backward move, and
     * otherwise holds the last top offset in pixels of the last visible row.
     */
    private int lastPosition = 0;
    private int lastTop = 0;

    /**
     * Runs from onCreateView before mManager exists; the listeners only read it when events arrive
     * after onActivityCreated.
     */
    private void initListeners() {
        mAdapter.setViewWindowListener(this);
        mMediaViewHolder.setOnPlayerListener(new MediaViewHolder.PlayerOnClickListener() {
            @Override
            public void play(InnerViewHolder innerViewHolder) {
                // uptimeMillis does not jump with wall-clock changes. The time is stored only for
                // accepted taps, so taps at 0, 300 and 600 ms give one rejection (300) and two
                // plays (0 and 600).
                long diffTime = SystemClock.uptimeMillis() - lastClickTime;
                if (diffTime >= 500) {
                    if(innerViewHolder.mMediaInfo != null){
                        YLReport.instance().reportUserEvent(UserPage.FEED, UserEvent.CLICK_PLAYER, "", "", innerViewHolder.mMediaInfo.getVideo_id(), 0);
                    }
                    // Player style 1 plays inline in the row; any other style hands the item to
                    // FeedConfig.jump instead.
                    if (FeedConfig.getInstance().getPlayerStyle() == 1) {
                        FeedFragment.this.play(innerViewHolder);
                    } else {
                        FeedConfig.jump(mContext, innerViewHolder.mMediaInfo);
                    }
                    lastClickTime = SystemClock.uptimeMillis();
                }
            }
        });
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();

            }
        });
        mLoadMoreView.setClickLisener(new LoadMoreView.ClickListener() {
            @Override
            public void onClick() {
                // Retry from the footer after a failed page; the empty-screen retry and
                // pull-to-refresh below pass different flag pairs to loadData.
                mLoadMoreView.show(LoadMoreView.Type.LOADING);
                mPresenter.loadData(false, false);
            }
        });
        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                mLoadingView.show();
                mPresenter.loadData(true, true);
            }
        });
        mLoadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                mPresenter.loadData(false, false);
            }

            @Override
            public boolean hasMoreData() {
                return mPresenter.hasMoreData();
            }

            @Override
            public boolean noData() {
                return mPresenter.getList() == null || mPresenter.getList().size() <= 0;
            }

            @Override
            public void load(int status) {
                // Status 1 shows loading, 2 shows no more data and 3 hides the footer; any other
                // value leaves the footer unchanged.
                switch (status) {
                    case 1:
                        mLoadMoreView.show(LoadMoreView.Type.LOADING);
                        break;
                    case 2:
                        mLoadMoreView.show(LoadMoreView.Type.NODATA);
                        break;
                    case 3:
                        mLoadMoreView.dismiss();
                        break;
                }
            }
        });
        // Gives ad holder creation access to the presenter's list and to FeedBottomVideoHolder as
        // the default holder.
        AdOnCreateViewHolderListener onCreateViewHolderListener = new AdOnCreateViewHolderListener() {
            @Override
            public List getList() {
                return mPresenter.getList();
            }

            @Override
            public RecyclerView.ViewHolder createDefaultHolder(ViewGroup parent) {
                return FeedBottomVideoHolder.createViewHolder(parent);
            }
        };
        mAdapter.setOnCreateHolderListener(onCreateViewHolderListener);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Scroll callbacks that arrive while idle, such as those after a layout change,
                // are ignored.
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                } else {
                    //到达顶部
                    if (!mRecyclerView.canScrollVertically(-1)) {
                        if (getOnFeedScrollListener() != null)
                            getOnFeedScrollListener().onScrollTop();
                    } else {
                        //到达底部
                        if (!mRecyclerView.canScrollVertically(1)) {
                            if (getOnFeedScrollListener() != null)
                                getOnFeedScrollListener().onScrollBottom();
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    //停止滑动
                    case RecyclerView.SCROLL_STATE_IDLE:
                        //检查广告是否能播放
                        checkVideoPlay();

                        // Runs after checkVideoPlay, so a list video ad and a content video may
                        // both start on the same stop.
                        tryToPlay();
                        swipeNum++;
                        //上报滑动事件
                        int lastPositionItem = mManager.findLastVisibleItemPosition();
                        //下一个
                        UserEvent eventType;
                        // Direction comes from the last visible position: going from 4 to 6
                        // reports SWIPE_NEXT and sets lastTop to 0.
                        if (lastPositionItem > lastPosition) {
                            eventType = UserEvent.SWIPE_NEXT;
                            lastTop = 0;
                        } else if (lastPositionItem < lastPosition) {
                            //上一个
                            eventType = UserEvent.SWIPE_PRE;
                            lastTop = 1;
                        } else {
                            // When the last visible row is unchanged, its top offset decides the
                            // direction; a lastTop of 0 always reports NEXT. With lastTop 1 after
                            // a backward swipe, a top of 30 reports PRE and a top of -20 reports
                            // NEXT.
                            View firstView = mManager.findViewByPosition(lastPositionItem);
                            if (firstView == null) {
                                // If that row is not laid out, no report is sent and lastPosition
                                // keeps its old value, but swipeNum has already been incremented.
                                return;
                            }
                            int currentTop = firstView.getTop();
                            if (currentTop > lastTop) {
                                eventType = UserEvent.SWIPE_PRE;
                            } else {
                                eventType = UserEvent.SWIPE_NEXT;
                            }
                            if(lastTop == 0){
                                eventType = UserEvent.SWIPE_NEXT;
                            }
                            lastTop = currentTop;
                        }
                        lastPosition = lastPositionItem;
                        YLReport.instance().reportUserEvent(UserPage.FEED, eventType, "", "", "", swipeNum);
                        break;
                    //开始滑动中
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        break;
                    //为最后手指离开之后，由惯性滑动产生。
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 尝试播放
     */
    private void tryToPlay() {
        // Works only with inline style and auto-play on. It aims at the middle fully visible row:
        // first 2 and last 5 give row 3. If that row is an ad, the row above (2) is tried, then
        // the row below (4), each only if it is fully visible. With first and last both 2, neither
        // neighbour qualifies and nothing plays.
        if (FeedConfig.getInstance().getPlayerStyle() != 1 || !FeedConfig.getInstance().getFeedPlayAuto()) {
            return;
        }
        int lastVideo = mManager.findLastCompletelyVisibleItemPosition();
        int firstVideo = mManager.findFirstCompletelyVisibleItemPosition();
        int focusPosition = (lastVideo + firstVideo) / 2;
        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(focusPosition);
        if (viewHolder == null) {
            return;
        }
        if (!(viewHolder instanceof InnerViewHolder)) {
            //如果是广告 判断上一个和下一个是不是视频
            int i = --focusPosition;

            if (i >= firstVideo && i <= lastVideo) {
                viewHolder = mRecyclerView.findViewHolderForAdapterPosition(i);
            } else {
                i = i + 2;
                if (i >= firstVideo && i <= lastVideo) {
                    viewHolder = mRecyclerView.findViewHolderForAdapterPosition(i);
                } else {
                    return;
                }
            }
        }
        if (viewHolder instanceof InnerViewHolder) {
            play((InnerViewHolder) viewHolder);
        }
    }


    //---Presenter

    @Override
    public void notifyDataChanged() {
        // Does nothing before the view exists. The adapter notification is posted to the
        // RecyclerView so it runs after any layout already under way.
        if (mLoadingView == null || mLoadMoreAdapter == null) {
            return;
        }
        mRefreshLayout.setVisibility(View.VISIBLE);
        mLoadingView.dismiss();
        mRefreshLayout.setRefreshing(false);
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mLoadMoreAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void notifyItemChange(final int position) {
        if (mRecyclerView == null) {
            return;
        }
        // RecyclerView throws if it is notified while computing a layout, so in that case the
        // change is posted to run afterwards.
        if (!mRecyclerView.isComputingLayout())
            mLoadMoreAdapter.notifyItemChanged(position);
        else {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mLoadMoreAdapter.notifyItemChanged(position);
                }
            });
        }
    }

    @Override
    public void showError(LoadingView.Type type) {
        mRefreshLayout.setRefreshing(false);
        if (mLoadingView == null || mPresenter == null) {
            return;
        }
        //没有数据，首页隐藏
        if (mPresenter.getList() == null || mPresenter.getList().isEmpty()) {
            mRefreshLayout.setVisibility(View.GONE);
            mLoadingView.show(type == null ? LoadingView.Type.NONET : type);
        } else {
            //有数据，加载更多处理
            mRefreshLayout.setVisibility(View.VISIBLE);
            mLoadingView.dismiss();
            mLoadMoreView.show(LoadMoreView.Type.NONET);
        }
    }

    /**
     * The presenter is built in onActivityCreated, not taken from here.
     */
    @Override
    public void setPresenter(FeedContract.Presenter presenter) {

    }


    /**
     * 刷新
     */
    public void refresh() {
        mPresenter.loadData(false, true);
    }

    @Override
    public void scrollToTop() {
        if (mRecyclerView != null)
            mRecyclerView.scrollToPosition(0);
    }

    /**
     * 开始播放
     */
    private void play(InnerViewHolder innerViewHolder) {
        if (needPlayHolder != innerViewHolder) {
            releasePlayer();
            //需要play的holder
            needPlayHolder = innerViewHolder;
            if (preEngine == null) {
                preEngine = AdEngineFactory.getInstance().createPrePlayerEngine();
                preEngine.setAdListener(new YLAdSimpleListener() {
                    @Override
                    public void onError(int errorCode, AdEntity adEntity, String error) {
                        playHolder();
                    }

                    @Override
                    public void onAdEmpty(int nameCode, boolean preload, AdEntity adEntity) {
                        playHolder();
                    }

                    @Override
                    public void onSkip(int nameCode, boolean cacheOK, AdEntity adEntity) {
                        playHolder();
                    }

                    @Override
                    public void onTimeOver(int nameCode, boolean cacheOK, AdEntity adEntity) {
                        playHolder();
                    }

                    @Override
                    public void onShow(int nameCode, boolean cacheOK, AdEntity adEntity) {
                        super.onShow(nameCode, cacheOK, adEntity);
                    }
                });

            }
            if (innerViewHolder != null && innerViewHolder.mMediaInfo != null) {
                if (innerViewHolder.mMediaInfo.isPreAD) {
                    playHolder();
                } else {
                    preEngine.reset();
                    preEngine.request(innerViewHolder.adContainer);
                }
                innerViewHolder.mMediaInfo.isPreAD = true;
            }
        }
    }

    /**
     * Builds a new PlayerModel in the selected row's layouts on every call. It does nothing when
     * the row was detached meanwhile, such as when a pre-roll finishes after the row scrolled
     * away.
     */
    public void playHolder() {
        if (needPlayHolder != null) {
            mPlayerModel = new PlayerModel(needPlayHolder.mPlayerLayout, needPlayHolder.mStillLayout);
            // The fragment's callback is added so event 6 can trigger the ad after the video.
            mPlayerModel.play(needPlayHolder.mMediaInfo, FeedConfig.getInstance().getCallback());
            mPlayerModel.addUserCallBack(callback);
        }
    }

    private void playAd(FeedBottomVideoHolder feedBottomVideoHolder) {
        // Selecting the ad that is already playing keeps it running instead of restarting it.
        if (mPlayerAdModel != null && mPlayerAdModel.isPlaying(feedBottomVideoHolder.adEntity)) {//正在播放
            return;
        }
        // The previous ad player is released before a new PlayerAdModel is created.
        //播放前确保释放
        releaseAdPlayer();
        mPlayerAdModel = new PlayerAdModel(feedBottomVideoHolder.layoutPlayer, feedBottomVideoHolder.layoutStub, feedBottomVideoHolder.layoutStill);
        mPlayerAdModel.play(feedBottomVideoHolder.adEntity, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // isResume feeds isPageShow, so only the content video's resume depends on the fragment
        // being resumed; resumeAdPlayer resumes the list ad without that check.
        isResume = false;
        pausePlayer();
        pauseAdPlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
        resumePlayer();
        resumeAdPlayer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the next view created for this fragment loads its data again.
        mIsDataInited = false;
        releasePlayer();
        releaseAdPlayer();
        //列表页面广告数据重置
        if (mPresenter.getList() != null) {
            // Every ad entry in the list is destroyed, not only those whose rows are attached.
            for (Object data : mPresenter.getList()) {
                if (data instanceof AdEntity) {
                    ((AdEntity) data).destroy();
                }
            }
        }
        if(getActivity() != null){
            getActivity().unregisterReceiver(downLoadBroadcast);
        }
        if(interstEngine != null){
            interstEngine.onDestroy();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Saved for isPageShow so later resumes also respect the hidden state.
        mIsHidden = hidden;
        //不可见且视频播放
        if (hidden) {
            pausePlayer();
            pauseAdPlayer();
        } else {
            resumePlayer();
            resumeAdPlayer();
        }
    }

    /**
     * Pauses the content video together with both of its ad engines, so none of them keeps playing
     * on its own.
     */
    private void pausePlayer() {
        if (mPlayerModel != null) {
            mPlayerModel.pause();
        }
        if (preEngine != null) {
            preEngine.onPause();
        }
        if (postEngine != null) {
            postEngine.onPause();
        }
    }

    private void pauseAdPlayer() {
        if (mPlayerAdModel != null) {
            mPlayerAdModel.pause();
        }
    }

    /**
     * Only resumes when the page is fully shown, so a resume while hidden or with the hint off
     * changes nothing.
     */
    private void resumePlayer() {
        if (isPageShow()) {
            if (mPlayerModel != null) {
                mPlayerModel.resume();
            }
            if (preEngine != null) {
                preEngine.onResume();
            }
            if (postEngine != null) {
                postEngine.onResume();
            }
        }
    }

    private void resumeAdPlayer() {
        if (mPlayerAdModel != null) {
            mPlayerAdModel.resume();
        }
    }

    /**
     * The engines are destroyed but their references are kept, and later plays reset and reuse
     * them. needPlayHolder is cleared so a late pre-roll callback cannot start playback.
     */
    private void releasePlayer() {
        if (mPlayerModel != null) {
            mPlayerModel.release();
        }
        if (preEngine != null) {
            preEngine.onDestroy();
        }
        if (postEngine != null) {
            postEngine.onDestroy();
        }
        needPlayHolder = null;
    }

    private void releaseAdPlayer() {
        if (mPlayerAdModel != null) {
            mPlayerAdModel.release();
        }
    }

    /**
     * True only when resumed, visible by hint, attached and shown, and not hidden.
     */
    private boolean isPageShow() {
        return isResume && isVisibleToUser && isVisible() && !mIsHidden;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        // Media rows report a show and prefetch nearby ads. A row at list index 3 requests the ad
        // entry at 4 if there is one, and rows at index 0 or 1 also request entry 0. When the row
        // at adapter position 0 attaches, tryToPlay is posted, because a first load has no scroll
        // stop to trigger auto-play.
        if (viewHolder instanceof InnerViewHolder) {
            InnerViewHolder innerFeedViewHolder = (InnerViewHolder) viewHolder;
            if (isVisibleToUser) YLReport.instance().reportVideoShow(innerFeedViewHolder.mMediaInfo);
            //定位到当前的 index
            int index = mPresenter.getList().indexOf(innerFeedViewHolder.mMediaInfo);
            //预请求pre
            if (index <= 1) requestNextAd(0);
            //预请求next
            requestNextAd(index + 1);
            if (viewHolder.getAdapterPosition() == 0) {
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        tryToPlay();
                    }
                });
            }
        }
        //广告请求时机
        if (viewHolder instanceof AdViewHolder) {
            // Both ad holder types ask the presenter for feed ads. A video ad among the first two
            // list entries starts at once, since no scroll stop has happened yet to run
            // checkVideoPlay.
            if (viewHolder instanceof FeedBottomVideoHolder) {
                mPresenter.requestFeedAd(false);
                FeedBottomVideoHolder adHoler = (FeedBottomVideoHolder) viewHolder;
                //首个数据刚刷新的时候进行播放检查
                if (mPresenter.getList().indexOf(adHoler.adEntity) <= 1) {
                    playAd(adHoler);
                }
            } else if (viewHolder instanceof FeedLeftImageHolder) {
                mPresenter.requestFeedAd(false);
            }
        }

        /** --------------------------------------------------
         * -------------------插屏广告--------------------
         */
        int pos = viewHolder.getAdapterPosition();
        MTAdConfig.PageConfig pageConfig = interstEngine.getPageConfig();
        if(pageConfig == null || pos < 0){
            return;
        }

        int first = pageConfig.getFirst_pos();
        first = first < 1 ? 1 : first;
        int interval = pageConfig.getInterval_num();
        interval = interval < 1 ? 1 : interval;
        // One blank View per fragment serves as the interstitial engine's container.
        if(adView == null){
            adView = new View(getActivity());
        }
        if(pos == pageConfig.getFirst_pos() && numAd < pos){
            interstEngine.reset();
            numAd = pos;
            interstEngine.request(adView);
        }else if((pos - first) % (interval+1) == 0 && numAd < pos){
            //请求广告
            interstEngine.reset();
            numAd = pos;
            interstEngine.request(adView);
        }
    }
    private View adView;
    private IYLAdEngine interstEngine;

    /**
     * Ad engines for before and after the content video. The pre-roll engine is created on the
     * first play and the post-roll engine on the first event 6, and both follow the content
     * player's pause, resume and release.
     */
    private IYLAdEngine<AdRelativeLayout> preEngine;
    private IYLAdEngine<AdRelativeLayout> postEngine;

    /**
     * 检查播放情况
     */
    private void checkVideoPlay() {
        // Returns as soon as any attached video ad row's ad is already playing. Otherwise each row
        // whose top is on screen with its upper half above the bottom edge goes to playAd, in
        // child order: on a 1920 px screen a 600 px row needs a top between 1 and 1619. Because
        // playAd releases the previous player, the last qualifying row ends up playing.
        int count = mRecyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mRecyclerView.getChildAt(i);
            RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(child);
            if (holder instanceof FeedBottomVideoHolder) {
                FeedBottomVideoHolder feedBottomVideoHolder = (FeedBottomVideoHolder) holder;
                if (mPlayerAdModel != null && mPlayerAdModel.isPlaying(feedBottomVideoHolder.adEntity)) {
                    return;
                } else {
                    //可操作的条件
                    int[] location = new int[2];
                    child.getLocationOnScreen(location);
                    int y = location[1];//距离顶部的距离
                    int half = child.getHeight() / 2;
                    if (y > 0 && y < FSScreen.getScreenHeight(getContext()) - half) {
                        playAd(feedBottomVideoHolder);
                    }
                }
            }
        }
    }


    /**
     * 上滑预载下一个的广告，首次需要预加载上一个(用做自动播放)，下一个
     */
    private void requestNextAd(int i) {
        // Out-of-range indexes, including -1, are ignored, and only AdEntity entries are
        // requested.
        if (i < mPresenter.getList().size() && i >= 0) {
            Object object = mPresenter.getList().get(i);
            if (object != null && object instanceof AdEntity) {
                mPresenter.requestFeedAd((AdEntity) object);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
        // Stops the content video only if it is playing this row's video. If the row was the
        // selected one, the selection is cleared and both ad engines reset, so a pending pre-roll
        // callback cannot start playback in a recycled row.
        if (viewHolder instanceof InnerViewHolder) {
            InnerViewHolder innerFeedViewHolder = (InnerViewHolder) viewHolder;
            if (mPlayerModel != null && mPlayerModel.checkPlaying(innerFeedViewHolder.mMediaInfo.getVideo_id())) {
                mPlayerModel.release();
            }
            if (viewHolder == needPlayHolder) {
                needPlayHolder = null;
                if (preEngine != null) {
                    preEngine.reset();
                }
                if (postEngine != null) {
                    postEngine.reset();
                }
            }
        }
        if (viewHolder instanceof FeedBottomVideoHolder) {
            FeedBottomVideoHolder adHolder = (FeedBottomVideoHolder) viewHolder;
            // The list video ad is released only when it belongs to this row.
            if (mPlayerAdModel != null && mPlayerAdModel.isPlaying(adHolder.adEntity)) {
                mPlayerAdModel.release();
            }
        }
    }

    /**
     * True while no content player has been created; otherwise the player decides.
     */
    public boolean canBack() {
        return mPlayerModel == null ? true : mPlayerModel.canBack();
    }

    public PlayerModel getPlayerModel() {
        return mPlayerModel;
    }

    /**
     * On event 6 for a selected row, the post-roll engine is created if needed and the ad is
     * requested once per media item, guarded by isPostAD. Every event returns true.
     */
    private UserCallback callback = new UserCallback() {
        @Override
        public boolean event(int event, PlayData data, int hash) {
            switch (event) {
                case 6:
                    if(needPlayHolder != null){
                        if(postEngine == null){
                            postEngine = AdEngineFactory.getInstance().createPostPlayerEngine();
                        }
                        if(needPlayHolder.mMediaInfo == null || needPlayHolder.mMediaInfo.isPostAD){
                            break;
                        }
                        postEngine.reset();
                        postEngine.request(needPlayHolder.adContainer);
                        needPlayHolder.mMediaInfo.isPostAD = true;
                        break;
                    }
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Optional listener; onScrolled checks it for null before each use.
     */
    FeedScrollListener feedScrollListener;

    public FeedScrollListener getOnFeedScrollListener() {
        return feedScrollListener;
    }

    public void setOnFeedScrollListener(FeedScrollListener l) {
        this.feedScrollListener = l;
    }

    private boolean refreshEnable = true;

    /**
     * Stores the flag for onCreateView, and when the view already exists applies it at once and
     * shows a toast with the new value.
     */
    public void setSwipeRefreshEnable(boolean enable) {
        refreshEnable = enable;
        if(mRefreshLayout != null){
            Toast.makeText(mRefreshLayout.getContext(), "下拉刷新：" + refreshEnable, Toast.LENGTH_SHORT).show();
            mRefreshLayout.setEnabled(enable);
        }
    }
    public boolean getSwipeRefreshEnable(){
        return this.refreshEnable;
    }
}
