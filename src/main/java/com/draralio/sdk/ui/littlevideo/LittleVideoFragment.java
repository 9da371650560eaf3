package com.draralio.sdk.ui.littlevideo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.common.event.ThreadMode;
import com.draralio.sdk.common.event.YLEventEngine;
import com.draralio.sdk.common.event.YLSubscribe;
import com.draralio.sdk.common.util.MemoryCache;
import com.draralio.sdk.common.util.ToastUtil;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.player.PlayerView;
import com.draralio.sdk.player.UserCallback;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.report.UserEvent;
import com.draralio.sdk.report.UserPage;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.core.littlevideo.LittleVideoAdViewHolder;
import com.draralio.sdk.ui.ad.core.relate.PlayerAdModel;
import com.draralio.sdk.ui.ad.entity.AdConfig;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.comment.CommentManagerHelper;
import com.draralio.sdk.ui.comment.FragmentUtil;
import com.draralio.sdk.ui.comment.list.CommentFragment;
import com.draralio.sdk.ui.configs.CommentCallback;
import com.draralio.sdk.ui.configs.LittleVideoConfig;
import com.draralio.sdk.ui.event.FollowEvent;
import com.draralio.sdk.ui.littlevideo.album.AlbumOperationListener;
import com.draralio.sdk.uibase.ui.BaseFragment;
import com.draralio.sdk.uibase.ui.adapter.MultiAdapter;
import com.draralio.sdk.uibase.ui.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen vertical swipe player of short videos: one item a page, the item on screen plays,
 * pages load more near the end, and the item's like, follow and comment act through the presenter.
 */
public class LittleVideoFragment extends BaseFragment implements LittleVideoContract.View,
        LittleVideoViewHolder.OnLikeViewListener, LittleVideoViewHolder.LittleVideoLikeListener,
        LittleVideoViewHolder.LittleVideoCommentListener, LittleVideoViewHolder.LittleVideoFollowListener,
        LittleVideoModel.LikeCallBack, PlayerView.OnMobileListener {

    private static final String KEY_LIST = "list";
    private static final String KEY_FROM = "from";

    private LittleVideoPresenter mPresenter;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mVideoRv;
    private LinearLayoutManager mLayoutManager;
    private LoadingView mLoadingView;
    private View mCommentContainer;
    private MultiAdapter mAdapter;
    private PlayerModel mPlayerModel;
    private PlayerAdModel mAdPlayer;
    private LittleVideoViewHolder.InnerViewHolder mPlayingHolder;
    private int mCurrentPosition = -1;
    private String mCommentVideoId;

    public static LittleVideoFragment newInstance() {
        return newInstance(null, "");
    }

    public static LittleVideoFragment newInstance(ArrayList list, String fromWhere) {
        LittleVideoFragment fragment = new LittleVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_LIST, list);
        bundle.putString(KEY_FROM, fromWhere);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // the ad-position config places the ads among the videos: the cached one at once, then the server's
        AdConfig.getInstance().requestAdConfig();
        View view = inflater.inflate(R.layout.yl_fragment_little_video, container, false);
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        mVideoRv = view.findViewById(R.id.rv_video);
        mLoadingView = view.findViewById(R.id.loading_view);
        mCommentContainer = view.findViewById(R.id.parent_comment);
        mLoadingView.dismiss();

        mLayoutManager = new LinearLayoutManager(getActivity());
        mVideoRv.setLayoutManager(mLayoutManager);
        new PagerSnapHelper().attachToRecyclerView(mVideoRv);

        LittleVideoViewHolder videoHolder = LittleVideoConfig.getInstance().getViewHolder();
        if (videoHolder == null) {
            videoHolder = new LittleVideoViewHolder();
        }
        videoHolder.setLayoutManager(mLayoutManager);
        videoHolder.setOnLikeViewListener(this);
        videoHolder.setHeartListener(this);
        videoHolder.setCommentListener(this);
        videoHolder.setFollowListener(this);
        if (getActivity() instanceof AlbumOperationListener) {
            videoHolder.setAlbumOperationListener((AlbumOperationListener) getActivity());
        }
        LittleVideoAdViewHolder adHolder = new LittleVideoAdViewHolder();
        adHolder.setOnLikeViewListener(new LittleVideoAdViewHolder.OnLikeViewListener() {
            @Override
            public void onSingleClick(RecyclerView.ViewHolder holder, int position) {
                togglePause(null);
            }

            @Override
            public void onDoubleClick(LittleVideoAdViewHolder.InnerViewHolder holder, int position) {
            }
        });
        adHolder.setOnLookListener(new LittleVideoAdViewHolder.OnLookListener() {
            @Override
            public void onClick(View view, LittleVideoAdViewHolder.InnerViewHolder holder, int position) {
                playAd(holder);
            }
        });
        mAdapter = new MultiAdapter();
        mAdapter.register(videoHolder);
        mAdapter.register(adHolder);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.loadData(false, true);
            }
        });
        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                mLoadingView.show();
                mPresenter.loadData(true, true);
            }
        });
        mVideoRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                mPresenter.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onPageSettled();
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        ArrayList list = args == null ? null : (ArrayList) args.getSerializable(KEY_LIST);
        String from = args == null ? "" : args.getString(KEY_FROM, "");
        if (from == null) from = "";
        mPresenter = (LittleVideoPresenter) VideoPresenterFactory.createLittleVideoPresenter(from, getActivity(), this);
        mPresenter.setPageFrom(from);
        mAdapter.set(mPresenter.getList());
        mVideoRv.setAdapter(mAdapter);
        YLEventEngine.getDefault().register(this);

        boolean cpDetail = "CpDetailActivity".equals(from);
        boolean handed = list != null && !list.isEmpty();
        if (handed) {
            if (cpDetail) {
                mPresenter.setCpId(LittleVideoActivity.cpId);
                mPresenter.setNowPage(LittleVideoActivity.nowPage);
            }
            // the handed list is shown at once, and stays in front of a full reload
            mPresenter.setList(list);
            mPresenter.getList().addAll(list);
            mAdapter.notifyDataSetChanged();
            int start = cpDetail ? Math.min(Math.max(LittleVideoActivity.nowPosition, 0), list.size() - 1) : 0;
            mVideoRv.scrollToPosition(start);
            play(start, true);
        }
        // the album list loads through the album fragment, and a creator's list pages on from where it was
        if (!"AlbumActivity".equals(from) && !(cpDetail && handed)) {
            if (!handed) mLoadingView.show(LoadingView.Type.LOADING);
            mPresenter.loadData(true, true);
        }
    }

    /** The page on screen after a swipe: play it, report the swipe and load more near the end. */
    private void onPageSettled() {
        int position = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        if (position < 0 || position == mCurrentPosition) return;
        Object item = position < mPresenter.getList().size() ? mPresenter.getList().get(position) : null;
        if (item instanceof MediaInfo) {
            MediaInfo info = (MediaInfo) item;
            YLReport.instance().reportUserEvent(UserPage.PPLAY, position > mCurrentPosition ? UserEvent.SWIPE_NEXT : UserEvent.SWIPE_PRE,
                    info.getTaskID(), info.getProvider() == null ? "" : info.getProvider().getId(), info.getVideo_id(), 0);
        }
        play(position, true);
        mPresenter.preload(position + 1);
        if (position >= mPresenter.getList().size() - 2 && mPresenter.hasMoreData()) {
            mPresenter.loadData(false, false);
        }
    }

    @Override
    public void play(final int position, boolean isPlay) {
        mCurrentPosition = position;
        // the ads of this page and the next are asked for before they come on screen
        requestAds(position);
        requestAds(position + 1);
        if (LittleVideoConfig.getInstance().getLittleVideoCallBack() != null) {
            LittleVideoConfig.getInstance().getLittleVideoCallBack().onPositionChange(position);
        }
        // the row is laid out on the next pass
        mVideoRv.post(new Runnable() {
            @Override
            public void run() {
                if (position == mCurrentPosition && isAdded()) playAt(position);
            }
        });
    }

    /** Asks for the ad of the page at position: an ad page's own, or the text and corner ads on its video. */
    private void requestAds(int position) {
        Object item = position < mPresenter.getList().size() ? mPresenter.getList().get(position) : null;
        if (item instanceof AdEntity) {
            mPresenter.requestFeedAd((AdEntity) item);
        } else if (item instanceof MediaInfo) {
            MediaInfo video = (MediaInfo) item;
            if (video.getExtraEntity() instanceof AdEntity) mPresenter.requestTextAd((AdEntity) video.getExtraEntity());
            if (video.getCoolEntity() instanceof AdEntity) mPresenter.requestVerticalCoolAd((AdEntity) video.getCoolEntity());
        }
    }

    private void playAt(int position) {
        RecyclerView.ViewHolder holder = mVideoRv.findViewHolderForAdapterPosition(position);
        if (holder instanceof LittleVideoViewHolder.InnerViewHolder) {
            LittleVideoViewHolder.InnerViewHolder videoHolder = (LittleVideoViewHolder.InnerViewHolder) holder;
            if (videoHolder == mPlayingHolder && mPlayerModel != null
                    && mPlayerModel.getmLastMediaInfo() == videoHolder.mediaInfo) {
                return;
            }
            releasePlayers();
            mPlayingHolder = videoHolder;
            videoHolder.play.setVisibility(View.GONE);
            mPlayerModel = new PlayerModel(videoHolder.playerLayout, videoHolder.stillLayout);
            mPlayerModel.setOnMobileListener(this);
            videoHolder.mediaInfo.setTaskID(mPlayerModel.play(videoHolder.mediaInfo, mPlayerCallback));
            mPresenter.checkLike(videoHolder.mediaInfo, position, this);
        } else if (holder instanceof LittleVideoAdViewHolder.InnerViewHolder) {
            releasePlayers();
            playAd((LittleVideoAdViewHolder.InnerViewHolder) holder);
        }
    }

    private void playAd(final LittleVideoAdViewHolder.InnerViewHolder holder) {
        if (mAdPlayer != null) mAdPlayer.release();
        holder.hideLookUI();
        mAdPlayer = new PlayerAdModel(holder.layoutPlayer, holder.viewStub, holder.viewStill);
        mAdPlayer.setOnPlayerListener(new PlayerAdModel.OnPlayerListener() {
            @Override
            public void onPrepared(long duration) {
                holder.beginAnim();
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onComplete() {
                holder.showLookUI();
            }

            @Override
            public void onTimePosition(long currentPosition, long duration) {
            }
        });
        mAdPlayer.play(holder.adEntity, false);
    }

    private void releasePlayers() {
        if (mPlayerModel != null) mPlayerModel.release();
        if (mAdPlayer != null) mAdPlayer.release();
        mPlayerModel = null;
        mAdPlayer = null;
        mPlayingHolder = null;
    }

    private final UserCallback mPlayerCallback = new UserCallback() {
        @Override
        public boolean event(int event, PlayData data, int position) {
            if (event == 2 && mPlayingHolder != null) {
                mPlayingHolder.stillLayout.setVisibility(View.GONE);
            } else if (event == 6 && mPlayerModel != null) {
                mPlayerModel.replay();
            }
            UserCallback host = LittleVideoConfig.getInstance().getUserCallback();
            return host != null && host.event(event, data, position);
        }
    };

    /** A tap pauses the playing item (the play icon shows), a second tap resumes it. */
    private void togglePause(LittleVideoViewHolder.InnerViewHolder holder) {
        if (mPlayerModel != null && holder != null) {
            if (holder.play.getVisibility() != View.VISIBLE) {
                mPlayerModel.pause();
                holder.play.setVisibility(View.VISIBLE);
            } else {
                mPlayerModel.setNeedPlay(true);
                mPlayerModel.resume();
                holder.play.setVisibility(View.GONE);
            }
        } else if (mAdPlayer != null) {
            if (mAdPlayer.isMediaPlaying()) mAdPlayer.pause();
            else mAdPlayer.resume();
        }
    }

    @Override
    public void onSingleClick(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder == mPlayingHolder) togglePause(mPlayingHolder);
    }

    @Override
    public void onDoubleClick(MediaInfo mediaInfo, LittleVideoViewHolder.InnerViewHolder holder, int position) {
        // a double tap only likes
        if (!mediaInfo.isLike()) mPresenter.likeVideo(mediaInfo, position, this);
    }

    @Override
    public void onClickLike(MediaInfo info, LittleVideoViewHolder.InnerViewHolder holder, int position) {
        mPresenter.likeVideo(info, position, this);
    }

    @Override
    public void onFollowClick(MediaInfo info, int position) {
        mPresenter.followClick(info, position);
    }

    @Override
    public void onClickComment(MediaInfo info) {
        CommentCallback callback = LittleVideoConfig.getInstance().getCommentCallback();
        if (callback != null) {
            callback.onCommentClick(info.getVideo_id());
            if (callback.onCommentShow(info.getVideo_id())) return;
        }
        mCommentVideoId = info.getVideo_id();
        mCommentContainer.setVisibility(View.VISIBLE);
        CommentFragment fragment = CommentFragment.newInstance(info.getVideo_id(), 10);
        fragment.setCommentType(LittleVideoConfig.getInstance().getCommentType().getValue());
        FragmentUtil.replace(R.id.parent_comment, getFragmentManager(), fragment);
    }

    @Override
    public void likeCallBack(int position, MediaInfo info) {
        MemoryCache.getInstance().put(info.getVideo_id(), info);
        RecyclerView.ViewHolder holder = mVideoRv == null ? null : mVideoRv.findViewHolderForAdapterPosition(position);
        if (holder instanceof LittleVideoViewHolder.InnerViewHolder
                && ((LittleVideoViewHolder.InnerViewHolder) holder).mediaInfo == info) {
            ((LittleVideoViewHolder.InnerViewHolder) holder).updateInfo(info);
        }
    }

    @YLSubscribe(threadMode = ThreadMode.MAIN)
    public void onFollowChange(FollowEvent event) {
        if (event.getProvider() == null || mVideoRv == null) return;
        for (int i = 0; i < mVideoRv.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = mVideoRv.getChildViewHolder(mVideoRv.getChildAt(i));
            if (holder instanceof LittleVideoViewHolder.InnerViewHolder) {
                MediaInfo info = ((LittleVideoViewHolder.InnerViewHolder) holder).mediaInfo;
                if (info != null && info.getProvider() != null
                        && TextUtils.equals(info.getProvider().getId(), event.getProvider().getId())) {
                    info.getProvider().setFollowd(event.getProvider().isFollowd());
                    ((LittleVideoViewHolder.InnerViewHolder) holder).updateFollow();
                }
            }
        }
    }

    @Override
    public void isMobileShow(boolean isShow) {
        if (mPlayingHolder != null) mPlayingHolder.isMobileShow(isShow);
    }

    /** Album and video pages hand their list in pieces: type as LittleAlbumModel loads it. */
    public void notifyDataChanged(int refreshType, List<MediaInfo> list) {
        if (mPresenter != null) mPresenter.onAlbumDataLoaded(refreshType, list);
    }

    public void notifyVideoPositionChanged(MediaInfo info) {
        int index = mPresenter == null ? -1 : mPresenter.getList().indexOf(info);
        if (index >= 0) {
            mVideoRv.scrollToPosition(index);
            play(index, true);
        }
    }

    @Override
    public boolean onBackPress() {
        if (!CommentManagerHelper.canBack(getFragmentManager())) {
            CommentCallback callback = LittleVideoConfig.getInstance().getCommentCallback();
            if (callback != null) callback.onCommentHide(mCommentVideoId);
            return true;
        }
        return false;
    }

    @Override
    public void showError(LoadingView.Type type) {
        if (mRefreshLayout == null) return;
        mRefreshLayout.setRefreshing(false);
        if (type == null) type = LoadingView.Type.NONET;
        if (type == LoadingView.Type.DISMISS) {
            mLoadingView.dismiss();
        } else if (mPresenter.getList().isEmpty()) {
            mLoadingView.show(type);
        } else if (type == LoadingView.Type.NONET) {
            ToastUtil.show(getActivity(), R.string.yl_ub_fail_data);
        }
    }

    @Override
    public void onNoAD(AdEntity entity) {
        // an ad slot that stays empty leaves the pager
        int index = mPresenter.getList().indexOf(entity);
        if (index >= 0 && index != mCurrentPosition) {
            mPresenter.getList().remove(index);
            mAdapter.notifyItemRemoved(index);
            if (index < mCurrentPosition) mCurrentPosition--;
        }
    }

    @Override
    public void notifyDataChanged() {
        if (mRefreshLayout == null) return;
        mRefreshLayout.setRefreshing(false);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyItemInsert(int position) {
        notifyItemRangeInsert(position, 1);
    }

    @Override
    public void notifyItemRangeInsert(int positionStart, int itemCount) {
        if (mAdapter == null) return;
        mAdapter.notifyItemRangeInserted(positionStart, itemCount);
        // rows put in front move the playing row down
        if (positionStart <= mCurrentPosition) mCurrentPosition += itemCount;
    }

    @Override
    public void notifyItemChange(int index) {
        if (mAdapter != null) mAdapter.notifyItemChanged(index);
    }

    @Override
    public void scrollToTop() {
        if (mVideoRv != null) mVideoRv.scrollToPosition(0);
    }

    @Override
    public int getCurrentPosition() {
        return Math.max(mCurrentPosition, 0);
    }

    @Override
    public void setPresenter(LittleVideoContract.Presenter presenter) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // the host may call this by hand before the real resume, so it only resumes what is paused
        if (mPlayerModel != null && !mPlayerModel.isPlaying() && mPlayingHolder != null
                && mPlayingHolder.play.getVisibility() != View.VISIBLE) {
            mPlayerModel.setNeedPlay(true);
            mPlayerModel.resume();
        }
        if (mAdPlayer != null) mAdPlayer.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPlayerModel != null) mPlayerModel.pause();
        if (mAdPlayer != null) mAdPlayer.pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releasePlayers();
        YLEventEngine.getDefault().unregister(this);
        if (mPresenter != null) mPresenter.onDestroy();
    }
}
