/*
 * Feed-style video page that lists MediaInfo rows from a presenter in a RecyclerView, plays a
 * tapped row inline and loads more pages near the end. onActivityCreated creates the presenter
 * first, passes it the argument item, builds the adapters on its list and requests the first page.
 * The notify methods and updateCpViews are the view side of the presenter contract; updateCpViews
 * refreshes the list and starts row 0. One PlayerModel at a time holds the playing row. It is
 * released when another row plays, when its row detaches and on destroy, and it pauses and resumes
 * with the fragment.
 */
package com.draralio.sdk.ui.video.feedsytle;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.comment.VideoCommentEntity;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.core.feed.AdOnCreateViewHolderListener;
import com.draralio.sdk.ui.ad.core.relate.RelateAdViewHolder2;
import com.draralio.sdk.ui.configs.FeedConfig;
import com.draralio.sdk.ui.video.BaseVideoFragment;
import com.draralio.sdk.ui.video.VideoPlayerContract;
import com.draralio.sdk.uibase.ui.adapter.LoadMoreAdapter;
import com.draralio.sdk.uibase.ui.adapter.LoadMoreView;
import com.draralio.sdk.uibase.ui.adapter.MultiAdapter;
import com.draralio.sdk.uibase.ui.widget.LoadingView;
import com.draralio.sdk.uibase.ui.widget.TryCatchLinearLayoutManager;

import java.io.Serializable;
import java.util.List;

/**
 * <pre>
 *     desc   : feed 流播放页
 * </pre>
 */

public class VideoFeedFragment extends BaseVideoFragment implements MultiAdapter.OnItemClickListener {

    private RecyclerView mRecyclerView;
    /**
     * Created through getPresenter, which subclasses can override to supply another presenter.
     */
    protected VideoPlayerContract.Presenter mPresenter;
    private View mView;
    private TryCatchLinearLayoutManager mLinearLayoutManager;
    private MultiAdapter mRawAdapter;
    private LoadMoreAdapter mLoadMoreAdapter;
    private LoadMoreView mLoadMoreView;

    public static VideoFeedFragment newInstance() {
        return new VideoFeedFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.yl_fragment_video2, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come first: getData, initViews and initListeners all call the presenter.
        mPresenter = getPresenter();
        getData(getArguments());
        initViews();
        initListeners();
        // The first request passes (true, true), while the load-more paths below pass (false,
        // false).
        mPresenter.requestData(true, true);
    }

    protected void getData(Bundle arguments) {
        if (arguments != null) {
            Serializable data = arguments.getSerializable("data");
            // Only a MediaInfo stored under the key "data" seeds the presenter; other values and
            // missing arguments are ignored.
            if (data != null && data instanceof MediaInfo) {
                MediaInfo mediaInfo = (MediaInfo) data;
                mPresenter.setMediaInfo(mediaInfo);
            }
        }
    }

    protected VideoPlayerContract.Presenter getPresenter() {
        return new VideoFeedPresenter(getContext(), this);
    }

    @Override
    public void onNewIntent(MediaInfo info) {
        if (mPresenter != null) {
            mPresenter.setMediaInfo(info);
            // Replaces the item and repeats the same initial request as onActivityCreated.
            mPresenter.requestData(true, true);
        }
    }

    @Override
    public boolean canBack() {
        // Back is intercepted only while a player model exists and it reports that it can handle
        // back.
        return mPlayerModel != null && mPlayerModel.canBack();
    }

    private void initViews() {
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.ui_recycler);
        mLinearLayoutManager = new TryCatchLinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRawAdapter = new MultiAdapter();
        mRawAdapter.register(new MediaDetailViewHolder());
        mRawAdapter.register(new RelateAdViewHolder2());

        // The adapter gets the presenter's list, and the ad holder listener below asks the
        // presenter again on each call.
        mRawAdapter.set(mPresenter.getList());

        mRawAdapter.setOnCreateHolderListener(new AdOnCreateViewHolderListener() {
            @Override
            public List getList() {
                return mPresenter.getList();
            }
        });

        mLoadMoreView = new LoadMoreView(getContext());
        mLoadMoreAdapter = new LoadMoreAdapter(mRawAdapter, mLoadMoreView);
        mLoadMoreAdapter.setPreLoadNum(2);
        // The RecyclerView uses the wrapping LoadMoreAdapter, so every notification below goes to
        // it rather than to mRawAdapter.
        mRecyclerView.setAdapter(mLoadMoreAdapter);
    }

    private void initListeners() {

        mRawAdapter.setOnItemClickListener(this);

        mView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView
                .OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(view);
                if (holder instanceof InnerFeedViewHolder) {
                    // A show is reported on every attach, so a row scrolled back into view is
                    // reported again.
                    YLReport.instance().reportVideoShow(((InnerFeedViewHolder) holder).mMediaInfo);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(view);
                if (holder instanceof InnerFeedViewHolder) {
                    if (mPlayerModel != null) {
                        InnerFeedViewHolder viewHolder = (InnerFeedViewHolder) holder;
                        // Only the row whose video id matches the playing one releases the player;
                        // detaching any other row leaves playback running.
                        if (mPlayerModel.checkPlaying(viewHolder.mMediaInfo.getVideo_id())) {
                            mPlayerModel.release();
                        }
                    }
                }
            }
        });

        mLoadMoreView.setClickLisener(new LoadMoreView.ClickListener() {
            @Override
            public void onClick() {
                // The retry click shows the loading state at once, before asking for the next
                // page.
                mLoadMoreView.show(LoadMoreView.Type.LOADING);
                mPresenter.requestData(false, false);
            }
        });

        mLoadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                mPresenter.requestData(false, false);
            }

            @Override
            public boolean hasMoreData() {
                return mPresenter.hasMoreData();
            }

            @Override
            public boolean noData() {
                // A null or empty presenter list counts as no data.
                return mPresenter.getList() == null || mPresenter.getList().size() <= 0;
            }

            @Override
            public void load(int type) {
                // Footer codes from LoadMoreAdapter: 1 shows loading, 2 shows NODATA, 3 hides the
                // footer, and any other code does nothing.
                switch (type) {
                    case 1:
                        mLoadMoreView.show(LoadMoreView.Type.LOADING);
                        break;
                    case 2:
                        mLoadMoreView.show(LoadMoreView.Type.NODATA);
                        break;
                    case 3:
                        mLoadMoreView.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /* 更新CP按钮 */
    @Override
    public void updateCpViews(MediaInfo mediaInfo) {
        mLoadMoreAdapter.notifyDataSetChanged();
        // Refreshes the list and then plays row 0. play(int) posts its lookup, so the holder
        // exists by the time it runs.
        play(0);
    }

    @Override
    public void notifyDataSetChanged() {
        // RecyclerView rejects adapter notifications while it computes a layout, so in that case
        // they are posted to run after the pass. Both notifyItemInsert overloads follow the same
        // pattern.
        if (!mRecyclerView.isComputingLayout()) {
            mLoadMoreAdapter.notifyDataSetChanged();
        } else {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mLoadMoreAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void notifyDataDel(int position, VideoCommentEntity entity) {}

    @Override
    public void notifyItemInsert(final int position) {
        if(!mRecyclerView.isComputingLayout()) {
            mLoadMoreAdapter.notifyItemInserted(position);
        } else {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mLoadMoreAdapter.notifyItemInserted(position);
                }
            });
        }
    }

    @Override
    public void notifyItemInsert(final int size, final int total) {
        if(!mRecyclerView.isComputingLayout()){
            // The values go straight through as start position and item count. For example, (10,
            // 5) marks positions 10 to 14 as new.
            mLoadMoreAdapter.notifyItemRangeInserted(size, total);
        } else {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mLoadMoreAdapter.notifyItemRangeInserted(size, total);
                }
            });
        }
    }

    @Override
    public ViewGroup getBannerView() {
        return (ViewGroup) mView.findViewById(R.id.ui_banner);
    }

    @Override
    public void showError(LoadingView.Type type) {

    }

    @Override
    public void setPraised(MediaInfo info) {

    }

    @Override
    public int getHeaderCount() {
        return 0;
    }

    /**
     * Null until the first play. release does not clear it; the object is replaced on the next
     * play.
     */
    protected PlayerModel mPlayerModel;

    // --------------------- 列表点击事件 ---------------------
    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        // Clicks on holders of any other type are ignored.
        if (holder instanceof InnerFeedViewHolder) {
            final InnerFeedViewHolder innerFeedViewHolder = (InnerFeedViewHolder) holder;
            play(innerFeedViewHolder, position);
        }
    }

    private void play(final int position) {
        // 延时到 recyclerview 的 viewholder 创建完毕后再播放
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Returns null if the position has no laid-out holder yet, and then nothing plays.
                RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(position);
                if (viewHolder instanceof InnerFeedViewHolder) {
                    InnerFeedViewHolder innerFeedViewHolder = (InnerFeedViewHolder) viewHolder;
                    play(innerFeedViewHolder, position);
                }
            }
        });

    }

    private void play(InnerFeedViewHolder innerFeedViewHolder, int position) {
        if (mPlayerModel != null) {
            // The old player is released first, so only one row holds a player at a time.
            mPlayerModel.release();
        }
        // Position 0 uses the header containers, matching MediaDetailViewHolder's header bind;
        // every other row uses the body containers.
        if (position == 0) {
            mPlayerModel = new PlayerModel(innerFeedViewHolder.mPlayerLayoutH, innerFeedViewHolder.mCpLayoutH);
        } else {
            mPlayerModel = new PlayerModel(innerFeedViewHolder.mPlayerLayout, innerFeedViewHolder.mCpLayout);
        }
        // The user callback comes from the shared FeedConfig instance.
        mPlayerModel.play(innerFeedViewHolder.mMediaInfo, FeedConfig.getInstance().getCallback());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPlayerModel != null) {
            // Playback pauses with the fragment and resumes in onResume.
            mPlayerModel.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPlayerModel != null) {
            mPlayerModel.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlayerModel != null) {
            // The player is released before the presenter is destroyed.
            mPlayerModel.release();
        }

        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }


}
