/*
 * Shows a two-column grid of videos and ads, with pull-to-refresh, a retry screen and a load-more
 * footer, all driven by a LittleVideoPresenter that owns the item list. onCreateView builds the
 * views, the adapters and the listeners. onActivityCreated then creates the presenter, starts the
 * first load, hands the presenter's list to the MultiAdapter and attaches the LoadMoreAdapter that
 * wraps it. The presenter reports results through the View callbacks here, which only pass
 * positions and counts to the adapter. Tapping a video opens LittleVideoActivity with that video
 * and every video after it.
 */
package com.draralio.sdk.ui.littlevideo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.ToastUtil;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.core.littlevideo.KSLittleVideoAdViewHolder;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.uibase.ui.BaseFragment;
import com.draralio.sdk.uibase.ui.adapter.LoadMoreAdapter;
import com.draralio.sdk.uibase.ui.adapter.LoadMoreView;
import com.draralio.sdk.uibase.ui.adapter.MultiAdapter;
import com.draralio.sdk.uibase.ui.widget.LoadingView;
import com.draralio.sdk.uibase.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class KSLittleVideoFragment extends BaseFragment implements LittleVideoContract.View, MultiAdapter.OnViewWindowListener {

    private static final String TAG=KSLittleVideoFragment.class.getSimpleName();
    /**
     * Set in onAttach and cast to Activity when the presenter is created, so the host must be an
     * Activity.
     */
    private Context mContext;
    /**
     * Created in onActivityCreated; notifyDataChanged posts on it, so it relies on that step
     * having run.
     */
    private Handler mHandler;
    private LittleVideoContract.Presenter mPresenter;
    private SwipeRefreshLayout mRefreshLayout;
    private LoadingView mLoadingView;
    private LoadMoreView mLoadMoreView;
    private LoadMoreAdapter mLoadMoreAdapter;
    private MultiAdapter mAdapter;
    private RecyclerView mVideoRv;
    private GridLayoutManager layoutManager;

    public KSLittleVideoFragment() {
    }

    public static KSLittleVideoFragment newInstance() {
        KSLittleVideoFragment fragment = new KSLittleVideoFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yl_fragment_little_video, container, false);

        initViews(view);
        initListener();
        return view;
    }

    private void initViews(View view) {

        this.mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        this.mVideoRv = (RecyclerView) view.findViewById(R.id.rv_video);
        mVideoRv.setHasFixedSize(true);
        //两列网格
        layoutManager = new GridLayoutManager(getActivity(), 2);
        mVideoRv.setLayoutManager(layoutManager);
        // Even adapter positions get a right inset and odd ones a left inset, each half of 5dp, so
        // the two insets form the gap between columns. For example, if 5dp converts to 15 px,
        // integer division gives 7 on each side and a 14 px gap.
        mVideoRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                if (position % 2 == 0) {
                    outRect.right = UiUtil.dip2px(view.getContext(), 5) / 2;
                } else {
                    outRect.left = UiUtil.dip2px(view.getContext(), 5) / 2;
                }
            }
        });
        mLoadingView = view.findViewById(R.id.loading_view);
        // Hidden at start; it only appears on a retry or when showError picks it.
        mLoadingView.dismiss();

        this.mAdapter = new MultiAdapter();
        KSLittleVideoViewHolder normalViewHolder = new KSLittleVideoViewHolder();
        normalViewHolder.setLayoutManager(layoutManager);
        // Two item kinds share the grid, a video cell and a KS ad cell; the layout manager is also
        // handed to the video cell.
        mAdapter.register(normalViewHolder);
        mAdapter.register(new KSLittleVideoAdViewHolder());
        mLoadMoreView = new LoadMoreView(mContext);
        mLoadMoreAdapter = new LoadMoreAdapter(mAdapter, mLoadMoreView);
        mLoadMoreAdapter.setPreLoadNum(2);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHandler = new Handler();
        this.mPresenter = new LittleVideoPresenter((Activity) mContext, this);
        // The first load and a retry both call loadData(true, true), pull-to-refresh calls (false,
        // true), and the footer paths call (false, false).
        mPresenter.loadData(true, true);
        // The adapter is given the presenter's list; the notify callbacks below carry only
        // positions, so the grid shows whatever this list holds.
        mAdapter.set(mPresenter.getList());
        mVideoRv.setAdapter(mLoadMoreAdapter);
    }

    private void initListener() {
        mAdapter.setViewWindowListener(this);
        //pull to refresh
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.loadData(false, true);
            }
        });
        mVideoRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        mLoadMoreView.setClickLisener(new LoadMoreView.ClickListener() {
            @Override
            public void onClick() {
                // A footer tap shows the loading state before asking for the next page.
                mLoadMoreView.show(LoadMoreView.Type.LOADING);
                mPresenter.loadData(false, false);
            }
        });


        //retry to load data
        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                mLoadingView.show();
                mPresenter.loadData(true, true);
            }
        });
        //load more listener
        mLoadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                FSLogcat.e(TAG, "onLoadMoreRequested");
                mPresenter.loadData(false, false);
            }

            @Override
            public boolean hasMoreData() {
                return mPresenter.hasMoreData();
            }

            @Override
            public boolean noData() {
                // Treats a null list the same as an empty one.
                return mPresenter.getList() == null || mPresenter.getList().size() <= 0;
            }

            @Override
            public void load(int LOAD_TYPE) {
                // 1 shows the loading footer, 2 shows the no-data footer and 3 hides it; any other
                // value leaves the footer unchanged.
                switch (LOAD_TYPE) {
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
        mAdapter.setOnItemClickListener(new MultiAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
                if (holder instanceof KSLittleVideoViewHolder.InnerViewHolder) {
                    KSLittleVideoViewHolder.InnerViewHolder innerViewHolder= (KSLittleVideoViewHolder.InnerViewHolder) holder;
                    //点击进入v
                    MediaInfo mediaInfo= innerViewHolder.mediaInfo;
                    if (mediaInfo != null) {
                        List<Object> list = mPresenter.getList();
                        // Returns -1 when the tapped item is no longer in the list, and then
                        // nothing opens.
                        int index = list.indexOf(mediaInfo);
                        if (index != -1) {
                            ArrayList<MediaInfo> medias = new ArrayList<>();
                            // Collects the tapped video and every later MediaInfo, skipping ads;
                            // for [v0, ad, v1, v2], tapping v0 gives [v0, v1, v2] and tapping v1
                            // gives [v1, v2].
                            for (int i = index; i < list.size(); i++) {
                                Object object = list.get(i);
                                if (object instanceof MediaInfo) {
                                    medias.add((MediaInfo) object);
                                }
                            }
                            LittleVideoActivity.start(mContext, medias);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void play(int position, boolean byU) {

    }

    @Override
    public void notifyDataChanged() {
        // Does nothing until the view exists. The refresh spinner stops at once, while the full
        // adapter refresh is posted to run after this call returns.
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLoadMoreAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void showError(LoadingView.Type type) {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
            if (mLoadingView != null) {
                // A null type is treated as no network.
                if (type == null) {
                    type = LoadingView.Type.NONET;
                }
                // If items are already showing, a no-network error goes to the footer so the list
                // stays visible; any other case replaces the content with the full-screen error. A
                // toast appears on every no-network error.
                if (!mPresenter.getList().isEmpty() && LoadingView.Type.NONET == type) {
                    mLoadMoreView.show(LoadMoreView.Type.NONET);
                } else {
                    mLoadingView.show(type);
                }
                if (LoadingView.Type.NONET == type) {
                    ToastUtil.show(mContext, R.string.yl_ub_fail_data);
                }
            }
        }
    }

    @Override
    public void notifyItemChange(final int position) {
        FSLogcat.e("notify", "notify item" + position);
        if (mVideoRv != null) {
            mVideoRv.post(new Runnable() {
                @Override
                public void run() {
                    // Refreshes from position to the second-to-last item, at least one item; a
                    // list of 10 with position 4 gives 5 items, and position 9 gives 0, which is
                    // raised to 1.
                    int count = mPresenter.getList().size() - 1 - position;
                    if (count < 1) {
                        count = 1;
                    }
                    mLoadMoreAdapter.notifyItemRangeChanged(position, count);
                }
            });
        }
    }

    @Override
    public void notifyItemRangeInsert(final int start, final int count) {
        if (mVideoRv != null) {
            // RecyclerView throws if it is notified during a layout pass, so in that case the
            // insert is posted to run after the layout.
            if (!mVideoRv.isComputingLayout()) {
                mLoadMoreAdapter.notifyItemRangeInserted(start, count);
            } else {
                mVideoRv.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadMoreAdapter.notifyItemRangeInserted(start, count);
                    }
                });

            }
        }
    }

    @Override
    public void notifyItemInsert(final int position) {
        if (mVideoRv != null) {

            // Same layout-pass guard as notifyItemRangeInsert, for a single item.
            if (!mVideoRv.isComputingLayout()) {
                mLoadMoreAdapter.notifyItemInserted(position);
            } else {
                mVideoRv.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadMoreAdapter.notifyItemInserted(position);
                    }
                });

            }
        }
    }

    @Override
    public void scrollToTop() {
    }

    /**
     * Always reports position 0.
     */
    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public void onNoAD(final AdEntity adSlot) {
    }

    @Override
    public void setPresenter(LittleVideoContract.Presenter presenter) {

    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {

        // Reports a video view each time a video cell attaches to the window, so scrolling back to
        // it reports it again; ad cells are not reported here.
        if (holder instanceof KSLittleVideoViewHolder.InnerViewHolder) {
            KSLittleVideoViewHolder.InnerViewHolder holder1 = (KSLittleVideoViewHolder.InnerViewHolder) holder;
            //如果是媒资
            YLReport.instance().reportVideoShow(holder1.mediaInfo);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
    }

    /**
     * Does nothing before onActivityCreated has created the presenter; otherwise it shows the
     * spinner and reloads the way the first load does.
     */
    public void refresh() {
        if (mPresenter != null) {
            mRefreshLayout.setRefreshing(true);
            mPresenter.loadData(true, true);
        }
    }

}
