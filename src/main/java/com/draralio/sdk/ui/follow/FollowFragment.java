/*
 * Shows the logged-in user's followed providers in a horizontal header row, above a paged vertical
 * list of their videos. getCpList fills providers for headAdapter, and getData fills list page by
 * page. The video MultiAdapter is wrapped by HeaderAndFooterAdapter, which puts the header at
 * position 0, and that in turn by LoadMoreAdapter, which drives the footer and asks for further
 * pages. refresh and the delayed FollowListEvent handler clear both lists, return to page 1 and
 * bump loadGeneration, so responses to earlier requests are dropped. Both loaders do nothing
 * unless the user is logged in.
 */
package com.draralio.sdk.ui.follow;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.draralio.sdk.common.event.ThreadMode;
import com.draralio.sdk.common.event.YLEventEngine;
import com.draralio.sdk.common.event.YLSubscribe;
import com.draralio.sdk.common.executor.Dispatcher;
import com.draralio.sdk.common.executor.YLCoroutineScope;
import com.draralio.sdk.entity.BaseEntity;
import com.draralio.sdk.entity.FollowCpListEntity;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.MediaList;
import com.draralio.sdk.entity.Provider;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.request.YLFeedRequest;
import com.draralio.sdk.net.request.YLUserRequest;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.cp.CpFollowActivity;
import com.draralio.sdk.ui.event.FollowListEvent;
import com.draralio.sdk.ui.feed.MediaViewHolder;
import com.draralio.sdk.uibase.ui.BaseFragment;
import com.draralio.sdk.uibase.ui.adapter.HeaderAndFooterAdapter;
import com.draralio.sdk.uibase.ui.adapter.LoadMoreAdapter;
import com.draralio.sdk.uibase.ui.adapter.LoadMoreView;
import com.draralio.sdk.uibase.ui.adapter.MultiAdapter;
import com.draralio.sdk.uibase.ui.adapter.viewholder.OnCreateHolderListener;
import com.draralio.sdk.uibase.util.UiUtil;
import com.draralio.sdk.user.YLUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FollowFragment extends BaseFragment {
    private View emptyText;
    /**
     * Video rows. getData appends to this list and notifies by position, getType indexes into it,
     * and noData reports true when it is empty.
     */
    private ArrayList<MediaInfo> list = new ArrayList<>();
    private ArrayList<Provider> providers = new ArrayList<>();
    private RecyclerView recyclerView;
    private RecyclerView recyclerHead;
    private ImageView imageNext;
    private LoadMoreView mLoadMoreView;
    private LoadMoreAdapter adapter;
    /**
     * Next page to request, starting at 1. It advances only after a page from the current
     * generation arrives, so a failed page is requested again.
     */
    private int pg = 1;
    /**
     * Prevents overlapping getData requests. It is cleared by a current-generation response and by
     * every reset.
     */
    private boolean isLoading = false;
    /**
     * Set when a page returns fewer than 10 items, which stops load-more. It is cleared when page
     * 1 is requested.
     */
    private boolean hasNoMore = false;
    private boolean iscpLoading = false;
    /**
     * Bumped by every reset. Each getData callback compares it with the value captured at request
     * time, so a late page cannot append to a freshly cleared list.
     */
    private int loadGeneration = 0;
    private SwipeRefreshLayout refreshLayout;
    private MultiAdapter headAdapter;
    /**
     * Kept so a value passed to setSwipeRefreshEnable before the view exists is applied in
     * initView.
     */
    private boolean refreshEnable = true;
    private YLUser.LoginStateChange listener;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yl_layout_fragment_follow, container, false);
        initView(view);
        // Unregistered in onDestroy, not when the view is destroyed.
        YLEventEngine.getDefault().register(this);
        return view;
    }

    public void initView(View view) {
        emptyText = view.findViewById(R.id.text_empty);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setEnabled(refreshEnable);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_follow);
        recyclerView.setItemAnimator(null);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);

        MultiAdapter adapter = new MultiAdapter();
        adapter.register(new MediaViewHolder());
        adapter.setOnCreateHolderListener(new OnCreateHolderListener() {
            @Override
            public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
                MediaRecycleViewHolder holder = null;
                // 100 and 101 are the values returned by getType below. For any other value holder
                // stays null and no like listener is attached.
                if (viewType == 100) {
                    holder = (MediaRecycleViewHolder) (MediaRecycleHViewHolder.createViewHolder(parent));
                } else if (viewType == 101) {
                    holder = (MediaRecycleViewHolder) MediaRecycleVViewHolder.createViewHolder(parent);
                }
                if (holder != null)
                    holder.setLikeListener(new MediaViewHolder.LikeListener() {
                        @Override
                        public void likeVideo(MediaInfo media) {
                            likeThisVideo(media);
                        }
                    });
                return holder;
            }

            @Override
            public boolean onBindHolder(int position, RecyclerView.ViewHolder holder, Object data) {
                if (holder instanceof MediaRecycleViewHolder) {
                    ((MediaRecycleViewHolder) holder).onBindViewHolder(position, data);
                    return true;
                }
                return false;
            }

            @Override
            public int getType(int position) {
                MediaInfo info = list.get(position);
                // Worked example: a 1080x1920 video gives 1920/1080 ≈ 1.78 > 1.6, so type 101. A
                // 1920x1080 video gives 0.5625, so type 100. A width of 0 skips the division and
                // gives 100.
                int w = info.getVideo_w();
                int h = info.getVideo_h();
                // tall videos get the vertical holder, all others the horizontal one
                return (w > 0 && h * 1f / w > 1.6) ? 101 : 100;
            }
        });
        adapter.set(list);
        // The header takes adapter position 0, which is why getData shifts inserted video
        // positions by one.
        HeaderAndFooterAdapter headerAndFooterAdapter = new HeaderAndFooterAdapter(adapter);
        headerAndFooterAdapter.addHeaderView(getHeadView());

        mLoadMoreView = new LoadMoreView(getActivity());
        this.adapter = new LoadMoreAdapter(headerAndFooterAdapter, mLoadMoreView);
        this.adapter.setPreLoadNum(3);
        // The callbacks connect the footer to this fragment's state: more pages come from getData,
        // and hasMoreData and noData read hasNoMore and list.
        this.adapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getData();
            }

            @Override
            public boolean hasMoreData() {
                return !hasNoMore;
            }

            @Override
            public boolean noData() {
                return list.size() <= 0;
            }

            @Override
            public void load(int state) {
                // 1 shows the loading footer, 2 shows the no-data footer and 3 hides it. Any other
                // state is ignored.
                if (state == 1)
                    mLoadMoreView.show(LoadMoreView.Type.LOADING);
                else if (state == 2)
                    mLoadMoreView.show(LoadMoreView.Type.NODATA);
                else if (state == 3)
                    mLoadMoreView.dismiss();
            }
        });
        recyclerView.setAdapter(this.adapter);
        // The fragment's fields outlive its view, so providers is emptied before a rebuilt view
        // loads the header again.
        providers.clear();
        getCpList();
        getData();
    }

    @YLSubscribe(threadMode = ThreadMode.MAIN)
    public void onFollowChange(FollowListEvent event) {
        // Runs the same reset as refresh, 1000 ms after the event, on the MAIN dispatcher. The
        // only difference is that getCpList starts before the video list is cleared.
        YLCoroutineScope.instance.executeDelay(Dispatcher.MAIN, new Runnable() {
            @Override
            public void run() {
                providers.clear();
                headAdapter.notifyDataSetChanged();
                getCpList();
                list.clear();
                adapter.notifyDataSetChanged();
                mLoadMoreView.show(LoadMoreView.Type.LOADING);
                pg = 1;
                isLoading = false;
                // Makes any in-flight getData callback discard its result, because isLoading has
                // just been cleared and a new page-1 request follows.
                loadGeneration++;
                getData();
            }
        }, 1000);
    }

    private void likeThisVideo(MediaInfo media) {
        if (YLUser.getInstance().isLogin()) {
            // Sends the video id, the user hash and the media's current like flag under is_del.
            // Both callbacks are empty, so the request does not change the local MediaInfo or the
            // row.
            Map map = new HashMap<>();
            map.put("id", media.getVideo_id());
            map.put("is_del", media.getIsLike());
            map.put("user_hash", YLUser.getInstance().getUserHash());
            YLUserRequest.instance().likeUgcVideo(map, new NSubscriber<BaseEntity>() {
                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(BaseEntity entity) {
                }
            });
        }
    }

    private View getHeadView() {
        View headerView = View.inflate(getActivity(), R.layout.yl_layout_fragment_follow_head, null);
        recyclerHead = headerView.findViewById(R.id.recycle_head);
        imageNext = headerView.findViewById(R.id.im_next);
        imageNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CpFollowActivity.start(view.getContext());
            }
        });
        LinearLayoutManager headerManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerHead.setLayoutManager(headerManager);
        // Each header item gets 7dp on each side, so neighbouring avatars end up 14dp apart.
        recyclerHead.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = UiUtil.dip2px(view.getContext(), 7);
                outRect.right = UiUtil.dip2px(view.getContext(), 7);
            }
        });
        headAdapter = new MultiAdapter();
        headAdapter.register(new CpFollowViewHolder());
        // getCpList appends to providers and reports the inserted positions to this adapter.
        headAdapter.set(providers);

        recyclerHead.setAdapter(headAdapter);
        return headerView;
    }

    public void getData() {
        // Without a login, this only stops the refresh spinner and hides the footer. No request is
        // made.
        if (!YLUser.getInstance().isLogin()) {
            refreshLayout.setRefreshing(false);
            mLoadMoreView.dismiss();
            return;
        }
        if (isLoading)
            return;
        isLoading = true;
        // Captured so the callbacks can tell whether a reset happened while the request was
        // running.
        final int generation = loadGeneration;
        if (pg == 1) hasNoMore = false;
        // The page size of 10 must stay equal to the short-page check below. When the last full
        // page has exactly 10 items, one more request is made, returns 0 items and sets hasNoMore.
        YLFeedRequest.instance().getFollowVideos(YLUser.getInstance().getUserHash(), pg, 10, new NSubscriber<MediaList>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // A stale error is ignored. A current one releases the guard and shows the no-data
                // footer without advancing pg.
                if (generation != loadGeneration) return;
                isLoading = false;
                refreshLayout.setRefreshing(false);
                mLoadMoreView.show(LoadMoreView.Type.NODATA);
            }

            @Override
            public void onNext(MediaList entity) {
                super.onNext(entity);
                if (generation != loadGeneration) return;
                // offset by one for the header view
                int start = list.size() + 1;
                list.addAll(entity.getData());
                // Example: with 20 videos already loaded, a new page is reported starting at
                // adapter position 21.
                adapter.notifyItemRangeInserted(start, entity.getData().size());
                isLoading = false;
                pg++;
                // For example, a page of 7 items marks the end. After that, hasMoreData returns
                // false until page 1 is loaded again.
                if (entity.getData().size() < 10) {
                    hasNoMore = true;
                    mLoadMoreView.show(LoadMoreView.Type.NODATA);
                }
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void getCpList() {
        if (!YLUser.getInstance().isLogin())
            return;
        if (iscpLoading)
            return;
        iscpLoading = true;
        // Requests only page 1 with 5 entries, so each load adds at most 5 providers to the
        // header.
        YLUserRequest.instance().getFollowCps(YLUser.getInstance().getUserHash(), 1, 5, new NSubscriber<FollowCpListEntity>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                iscpLoading = false;
            }

            @Override
            public void onNext(FollowCpListEntity entity) {
                // A null or empty provider list adds nothing, but the empty-state check below
                // still runs.
                if (entity.getData().cp != null && entity.getData().cp.size() > 0) {
                    int start = providers.size();
                    providers.addAll(entity.getData().cp);
                    headAdapter.notifyItemRangeInserted(start, entity.getData().cp.size());
                }
                // The empty text depends only on followed providers, not on whether any videos
                // were loaded.
                if (providers.isEmpty()) {
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.GONE);
                }
                iscpLoading = false;
            }
        });
    }

    /**
     * Clearing isLoading and bumping loadGeneration together lets the new page-1 request start at
     * once, while any earlier response is dropped. iscpLoading is not reset, so getCpList returns
     * early while a provider request is still pending.
     */
    public void refresh() {
        providers.clear();
        headAdapter.notifyDataSetChanged();
        list.clear();
        adapter.notifyDataSetChanged();
        mLoadMoreView.show(LoadMoreView.Type.LOADING);
        pg = 1;
        isLoading = false;
        loadGeneration++;
        getCpList();
        getData();
    }

    /**
     * Before the view exists this only stores the value. Once refreshLayout exists it also shows a
     * short toast containing the value and applies it.
     */
    public void setSwipeRefreshEnable(boolean enable) {
        refreshEnable = enable;
        if (refreshLayout != null) {
            Toast.makeText(refreshLayout.getContext(), "关注下拉刷新：" + refreshEnable, Toast.LENGTH_SHORT).show();
            refreshLayout.setEnabled(enable);
        }
    }

    public boolean getSwipeRefreshEnable() {
        return refreshEnable;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        YLEventEngine.getDefault().unregister(this);
    }
}
