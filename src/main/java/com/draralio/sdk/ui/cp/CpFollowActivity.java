/*
 * Shows the current user's followed creators as a paged list and lets the user follow or unfollow
 * each one from its row. onCreate registers with YLEventEngine and requests the first page. Later
 * pages are fetched when LoadMoreAdapter asks, 20 items per page, and pg, isLoading and hasNoMore
 * keep the paging in order. A tap on a row's follow icon reaches onClick through FollowViewHolder
 * and sends followCp; on success a FollowEvent is posted, which onFollowChange, here or in any
 * other registered subscriber, uses to refresh the matching row. onDestroy undoes the registration
 * made in onCreate.
 */
package com.draralio.sdk.ui.cp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.draralio.sdk.common.event.ThreadMode;
import com.draralio.sdk.common.event.YLEventEngine;
import com.draralio.sdk.common.event.YLSubscribe;
import com.draralio.sdk.common.util.MemoryCache;
import com.draralio.sdk.entity.BaseEntity;
import com.draralio.sdk.entity.FollowCpListEntity;
import com.draralio.sdk.entity.Provider;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.request.YLUserRequest;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.event.FollowEvent;
import com.draralio.sdk.ui.event.FollowListEvent;
import com.draralio.sdk.uibase.ui.BaseActivity;
import com.draralio.sdk.uibase.ui.adapter.LoadMoreAdapter;
import com.draralio.sdk.uibase.ui.adapter.LoadMoreView;
import com.draralio.sdk.uibase.ui.adapter.MultiAdapter;
import com.draralio.sdk.uibase.ui.adapter.viewholder.OnCreateHolderListener;
import com.draralio.sdk.uibase.ui.widget.TryCatchLinearLayoutManager;
import com.draralio.sdk.user.YLUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 作者关注列表页
 */
public class CpFollowActivity extends BaseActivity implements FollowViewHolder.OnItemViewClickListener {

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the event engine stops delivering
        // FollowEvent to this finished screen.
        YLEventEngine.getDefault().unregister(this);
    }


    /**
     * Opens the list with no extras; the request depends only on the logged-in user's hash.
     */
    public static void start(Context from) {
        Intent intent = new Intent(from, CpFollowActivity.class);
        from.startActivity(intent);
    }

    /**
     * Rows shown by the adapter; it only grows, with each page appended in getData.
     */
    private ArrayList<Provider> list = new ArrayList<>();
    private MultiAdapter adapter;
    private LoadMoreAdapter moreAdapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager manager;
    private LoadMoreView mLoadMoreView;
    /**
     * Next page to request; it starts at 1 and advances after every successful response, even an
     * empty one.
     */
    private int pg = 1;
    /**
     * Set once a page returns fewer than 20 items; after that getData does nothing and the
     * load-more adapter is told there is no more data.
     */
    private boolean hasNoMore = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yl_activity_cpfollow);
        // Registered before the first request so follow changes posted while the page loads still
        // reach onFollowChange.
        YLEventEngine.getDefault().register(this);
        getIntentData();
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CpFollowActivity.this.finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        manager = new TryCatchLinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        adapter = new MultiAdapter();
        adapter.set(list);
        adapter.setOnCreateHolderListener(new OnCreateHolderListener() {
            @Override
            public int getType(int position) {
                // Every row uses the same single view type, so position is ignored.
                return 0;
            }

            @Override
            public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
                // The activity itself receives follow-icon taps through FollowViewHolder's
                // listener; they are handled in onClick below.
                return FollowViewHolder.createViewHolder(parent).setOnClickListener(CpFollowActivity.this);
            }

            @Override
            public boolean onBindHolder(int position, RecyclerView.ViewHolder holder, Object o) {
                if (holder instanceof FollowViewHolder) {
                    ((FollowViewHolder) holder).bindData((Provider) o);
                }
                return true;
            }
        });
        adapter.setOnItemClickListener(new MultiAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View container, RecyclerView.ViewHolder holder, int position) {
                // The adapter position is used directly as an index into list.
                Provider provider = list.get(position);
                // The last argument is the parity of the provider type, 0 for even and 1 for odd;
                // for example, type 3 gives 1.
                CpDetailActivity.start(container.getContext(), provider, provider.getType() % 2);
            }
        });
        mLoadMoreView = new LoadMoreView(this);
        // Wraps the content adapter with a footer view for loading and no-data states; this
        // wrapper, not adapter, is attached to the RecyclerView and receives the change
        // notifications.
        moreAdapter = new LoadMoreAdapter(adapter, mLoadMoreView);
        recyclerView.setAdapter(moreAdapter);
        moreAdapter.setPreLoadNum(5);
        moreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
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
            public void load(int type) {
                // Maps the state code from LoadMoreAdapter onto the footer: 1 shows loading, 2
                // shows no data, 3 hides it, and any other code is ignored.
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

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // The intent carries no data; a non-null intent only triggers the first page load.
            getData();
        } else {
            Toast.makeText(this, "作者信息错误", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * True while a page request is in flight, so repeated load-more callbacks cannot send
     * overlapping requests for the same pg.
     */
    private boolean isLoading = false;

    private void getData() {
        // Skips the call when every page is loaded or a request is already pending.
        if (!(hasNoMore || isLoading)) {
            isLoading = true;
            YLUserRequest.instance().getFollowCps(
                    YLUser.getInstance().getUserHash(), pg, 20,
                    new NSubscriber<FollowCpListEntity>() {
                        @Override
                        public void onError(Throwable t) {
                            // Clears the flag without advancing pg, so the next load-more request
                            // retries the same page.
                            isLoading = false;
                            t.printStackTrace();
                            mLoadMoreView.show(LoadMoreView.Type.NODATA);
                        }

                        @Override
                        public void onNext(FollowCpListEntity fansListEntity) {
                            super.onNext(fansListEntity);
                            isLoading = false;
                            int start = list.size();
                            mLoadMoreView.dismiss();
                            // Each row from this endpoint is a followed creator, so it is marked
                            // followed before display, which makes its icon offer unfollow.
                            if (fansListEntity.getData().cp != null && fansListEntity.getData().cp.size() > 0) {
                                for (Provider provider : fansListEntity.getData().cp) {
                                    provider.setFollowd(true);
                                }
                            }
                            pg++;
                            List<Provider> cps = fansListEntity.getData().cp != null
                                    ? fansListEntity.getData().cp : new ArrayList<Provider>();
                            // The first page triggers a full refresh, and later pages insert only
                            // the new range from the old size; with 20 rows shown and 20 new ones,
                            // 20 items are inserted at 20.
                            if (list.isEmpty()) {
                                list.addAll(cps);
                                moreAdapter.notifyDataSetChanged();
                            } else {
                                list.addAll(cps);
                                moreAdapter.notifyItemRangeInserted(start, cps.size());
                            }
                            // A short page ends paging: with 45 follows, pages 1 and 2 return 20
                            // each, page 3 returns 5 and sets hasNoMore.
                            if (cps.size() < 20) {
                                hasNoMore = true;
                            }
                        }
                    }
            );
        }
    }

    public void follow(final Provider provider, final int pos) {
        Map<String, String> map = new HashMap<>();
        // is_del is 1 when the provider is followed now, which turns the tap into an unfollow, and
        // 0 to follow.
        int del = provider.isFollowd() ? 1 : 0;
        map.put("id", provider.getId());
        map.put("is_del", del + "");
        map.put("user_hash", YLUser.getInstance().getUserHash());

        YLUserRequest.instance().followCp(map, new NSubscriber<BaseEntity>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(BaseEntity ugcFollowEntity) {
                super.onNext(ugcFollowEntity);
                // Local state flips only after the server accepts the change; on error nothing
                // changes, so the icon keeps its old state.
                provider.setFollowd(!provider.isFollowd());
                // Stored under the provider id so other readers of MemoryCache see the new follow
                // state.
                MemoryCache.getInstance().put(provider.getId(), provider);
                FollowEvent event = new FollowEvent();
                event.setProvider(provider);
                YLEventEngine.getDefault().post(event);
                // FollowListEvent carries no data and only signals that the follow list changed.
                YLEventEngine.getDefault().post(new FollowListEvent());
            }
        });
    }

    @YLSubscribe(threadMode = ThreadMode.MAIN)
    public void onFollowChange(FollowEvent event) {
        // Matching is done on the provider id, so events with no provider or an empty id are
        // ignored.
        if (list.isEmpty() ||
                event.getProvider() == null ||
                    TextUtils.isEmpty(event.getProvider().getId()))
            return;
        for (int i = 0; i < list.size(); i++) {
            Provider provider = list.get(i);
            if (event.getProvider().getId().equals(provider.getId())) {
                provider.setFollowd(event.getProvider().isFollowd());
                // Only the first row with the same id is updated, because the loop returns right
                // after it.
                moreAdapter.notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public void onClick(View view, int pos) {
        if (view.getId() == R.id.iv_follow) {
            follow(list.get(pos), pos);
        }
    }
}
