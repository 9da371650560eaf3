/*
 * Shows one content provider's profile header and a paged list of its videos, and lets a logged-in
 * user follow or unfollow that provider. onCreate builds the RecyclerView stack (a MultiAdapter
 * inside a header adapter inside a load-more adapter) before it reads the intent, because
 * getIntentData and initData write into those views and adapters. initData resets paging and
 * starts three independent requests: a page of videos, the provider details and the follow status.
 * The fields list, pg, isLoading, hasNoMore and loadSeq are shared by the paging callbacks, and
 * loadSeq lets responses for a provider replaced through onNewIntent be dropped. A follow tap
 * changes the state at once, caches it and posts events, and a failed request puts them back.
 */
package com.draralio.sdk.ui.cp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.sdk.common.event.YLEventEngine;
import com.draralio.sdk.common.util.MemoryCache;
import com.draralio.sdk.common.util.YLMathUtil;
import com.draralio.sdk.entity.BaseEntity;
import com.draralio.sdk.entity.CpInfo;
import com.draralio.sdk.entity.CpIsFollowEntity;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.MediaList;
import com.draralio.sdk.entity.Provider;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.request.YLFeedRequest;
import com.draralio.sdk.net.request.YLUserRequest;
import com.draralio.sdk.report.UserEvent;
import com.draralio.sdk.report.UserPage;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.configs.FeedConfig;
import com.draralio.sdk.ui.configs.YLUIConfig;
import com.draralio.sdk.ui.event.FollowEvent;
import com.draralio.sdk.ui.event.FollowListEvent;
import com.draralio.sdk.ui.littlevideo.LittleVideoActivity;
import com.draralio.sdk.uibase.ui.BaseActivity;
import com.draralio.sdk.uibase.ui.adapter.HeaderAndFooterAdapter;
import com.draralio.sdk.uibase.ui.adapter.LoadMoreAdapter;
import com.draralio.sdk.uibase.ui.adapter.LoadMoreView;
import com.draralio.sdk.uibase.ui.adapter.MultiAdapter;
import com.draralio.sdk.uibase.ui.adapter.viewholder.OnCreateHolderListener;
import com.draralio.sdk.uibase.util.ImageLoader;
import com.draralio.sdk.uibase.util.UiUtil;
import com.draralio.sdk.user.YLUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CpDetailActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private GridLayoutManager manager;
    /**
     * Backing data for the MultiAdapter and the span lookups. The header takes adapter position 0,
     * so the item at adapter position p is list.get(p - 1).
     */
    ArrayList<MediaInfo> list = new ArrayList<>();
    private CpVideoViewHolder holder;
    private LoadMoreAdapter mLoadMoreAdapter;
    private LoadMoreView mLoadMoreView;

    private ImageView avatar;
    private TextView cpName, desc, videoNum, followNum, followTv;
    private ImageView imgStyle;
    private Provider provider;
    private boolean isUgc = false;
    /**
     * Counts the idle scroll stops and is sent with every swipe report, so it only grows while the
     * activity lives.
     */
    private int swipeNum = 0;
    /**
     * lastPosition and lastTop remember the previous stop, so the next stop can be classed as a
     * forward or a backward swipe.
     */
    private int lastPosition = 0;
    private int lastTop = 0;
    /**
     * Set once any follow tap happens, so onDestroy posts a final FollowListEvent.
     */
    private boolean isChange = false;

    /**
     * The "Provider" and "Style" extras are read back in getIntentData. Style 0 gives the
     * two-column layout, and any other value gives the one-column PgcViewHolder layout.
     */
    public static void start(Context context, Provider provider, int style) {
        Intent intent = new Intent(context, CpDetailActivity.class);
        intent.putExtra("Provider", provider);
        intent.putExtra("Style", style);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
        setContentView(R.layout.yl_activity_cpdetail);
        initView();
        // Must run after initView, because getIntentData uses holder, imgStyle, mLoadMoreAdapter
        // and the header views that initView creates.
        getIntentData();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        manager = new GridLayoutManager(this, 2);
        // The header (position 0) and the load-more footer (any position past list.size()) span
        // both columns, and videos take one column each. With 6 videos, positions 1 to 6 are one
        // span wide and position 7 is two.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 || position > list.size() ? 2 : 1;
            }
        });
        findViewById(R.id.title_head).setBackgroundColor(ContextCompat.getColor(this, YLUIConfig.getInstance().getCpHeadBackColor()));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // A value of 0 is RecyclerView.SCROLL_STATE_IDLE, so only a finished scroll is
                // reported.
                if (newState == 0) {
                    int nowPosition = manager.findLastVisibleItemPosition();
                    UserEvent event;
                    swipeNum++;
                    // A last visible item further down the list means a forward swipe. For
                    // example, a move from 5 to 7 gives SWIPE_NEXT and resets lastTop to 0.
                    if (nowPosition > lastPosition) {
                        event = UserEvent.SWIPE_NEXT;
                        lastTop = 0;
                    } else if (nowPosition < lastPosition) {
                        event = UserEvent.SWIPE_PRE;
                        lastTop = 1;
                    } else {
                        View nowView = manager.findViewByPosition(nowPosition);
                        if (nowView == null) {
                            return;
                        }
                        int top = nowView.getTop();
                        if (top > lastTop) {
                            event = UserEvent.SWIPE_PRE;
                        } else {
                            event = UserEvent.SWIPE_NEXT;
                        }
                        if (lastTop == 0) {
                            event = UserEvent.SWIPE_NEXT;
                        }
                        lastTop = top;
                    }
                    lastPosition = nowPosition;
                    YLReport.instance().reportUserEvent(UserPage.CP, event, "", provider.getId(), "", swipeNum);

                }
            }
        });

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Offsets apply only in the two-column style. Because the full-width header sits
                // at 0, odd positions fall in the left column and get 15dp outside and 5dp inside,
                // and even positions mirror that, so the gap between columns totals 10dp.
                if (style == 0) {
                    int position = parent.getChildAdapterPosition(view);
                    if (position > 0) {
                        if (position % 2 != 0) {
                            outRect.left = UiUtil.dip2px(view.getContext(), 15);
                            outRect.right = UiUtil.dip2px(view.getContext(), 5);
                        } else {
                            outRect.left = UiUtil.dip2px(view.getContext(), 5);
                            outRect.right = UiUtil.dip2px(view.getContext(), 15);
                        }
                        outRect.bottom = UiUtil.dip2px(view.getContext(), 10);
                    }
                }
            }
        });
        recyclerView.setLayoutManager(manager);
        MultiAdapter multiAdapter = new MultiAdapter();
        holder = new CpVideoViewHolder();
        multiAdapter.register(holder);
        multiAdapter.set(list);
        multiAdapter.setOnItemClickListener(new MultiAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Position 0 is the header, so only taps on videos are handled.
                if (position > 0) {
                    YLReport.instance().reportUserEvent(UserPage.CP, UserEvent.CLICK_PLAYER, "", provider.getId(), list.get(position - 1).getVideo_id(), 0);
                    if (isUgc) {
                        ArrayList<MediaInfo> l = new ArrayList<>();
                        MediaInfo info = list.get(position - 1);
                        info.setReferpage("cpdetailpage");
                        l.add(info);
                        // The UGC path opens the vertical player on the whole list at the tapped
                        // index, passing pg and the provider id. The other path marks the
                        // referring page and hands the item to FeedConfig.jump.
                        LittleVideoActivity.start(view.getContext(), list, pg, position - 1, "CpDetailActivity", provider.getId());
                    } else {
                        MediaInfo info = list.get(position - 1);
                        info.setReferpage("cpdetailpage");
                        FeedConfig.jump(CpDetailActivity.this, info);
                    }
                }
            }
        });
        multiAdapter.setOnCreateHolderListener(new OnCreateHolderListener() {
            @Override
            public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
                // Type 100 is produced by getType only in style 1 and builds a PgcViewHolder.
                // Other types get null from this listener.
                if (viewType == 100) {
                    return PgcViewHolder.createViewHolder(parent);
                }
                return null;
            }

            @Override
            public boolean onBindHolder(int position, RecyclerView.ViewHolder holder, Object item) {
                if (holder instanceof PgcViewHolder) {
                    ((PgcViewHolder) holder).bindData((MediaInfo) item);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public int getType(int position) {
                int type ;
                // The view type follows the current style field, so a style toggle followed by
                // notifyDataSetChanged rebinds every row with the other holder.
                if (style == 1) {
                    type = 100;
                } else {
                    type = -99;
                }
                return type;

            }
        });
        HeaderAndFooterAdapter mHeaderAdapter = new HeaderAndFooterAdapter(multiAdapter);
        mHeaderAdapter.addHeaderView(getHeadView());
        mLoadMoreView = new LoadMoreView(this);
        mLoadMoreAdapter = new LoadMoreAdapter(mHeaderAdapter, mLoadMoreView);
        // Asks for the next page while the last 4 items are still to be shown.
        mLoadMoreAdapter.setPreLoadNum(4);
        mLoadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {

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
                // Maps the adapter's load states: 1 shows the loading footer, 2 shows the no-data
                // footer, 3 hides the footer, and any other value does nothing.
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
        recyclerView.setAdapter(mLoadMoreAdapter);
        recyclerView.setBackgroundColor(ContextCompat.getColor(this, YLUIConfig.getInstance().getCpContentColor()));
    }

    private View getHeadView() {
        View head = View.inflate(this, R.layout.yl_cpdetail_head, null);
        head.setBackgroundColor(ContextCompat.getColor(this, YLUIConfig.getInstance().getCpHeadBackColor()));
        head.findViewById(R.id.video_head).setBackgroundColor(ContextCompat.getColor(this, YLUIConfig.getInstance().getCpContentColor()));
        avatar = (ImageView) head.findViewById(R.id.iv_header);
        cpName = (TextView) head.findViewById(R.id.nick_name);
        cpName.setTextColor(ContextCompat.getColor(this, YLUIConfig.getInstance().getCpAuthorColor()));
        imgStyle = (ImageView) head.findViewById(R.id.im_list_style);
        desc = (TextView) head.findViewById(R.id.desc);
        desc.setTextColor(ContextCompat.getColor(this, YLUIConfig.getInstance().getCpDescColor()));
        videoNum = (TextView) head.findViewById(R.id.num_video);
        followNum = (TextView) head.findViewById(R.id.num_follow);
        followTv = (TextView) head.findViewById(R.id.tv_follow);
        // The follow button appears only for a logged-in user when the feed config enables it.
        // followCp also checks the login itself.
        if (YLUser.getInstance().isLogin() && FeedConfig.getInstance().getFollowShow()) {
            followTv.setVisibility(View.VISIBLE);
        } else {
            followTv.setVisibility(View.GONE);
        }
        followTv.setOnClickListener(new View.OnClickListener() {
            long lastTime = 0;

            @Override
            public void onClick(View v) {
                // ignore repeated taps within one second
                if (System.currentTimeMillis() - lastTime > 1000) {
                    // followCp runs before the flip, so the request carries the old state: a
                    // followed provider sends is_del 1 (unfollow). The flip, label, cache and
                    // events then update at once, without waiting for the server.
                    followCp(provider);
                    lastTime = System.currentTimeMillis();
                    provider.setFollowd(!provider.isFollowd());
                    updateFollow(provider);
                    MemoryCache.getInstance().put(provider.getId(),provider);
                    FollowEvent event = new FollowEvent();
                    event.setProvider(provider);
                    isChange = true;
                    YLEventEngine.getDefault().post(event);
                    YLEventEngine.getDefault().post(new FollowListEvent());
                }
            }
        });
        imgStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the layout between the grid (0) and the single column (1). isUgc is left
                // unchanged, so the click target still follows the style given in the intent.
                if (style == 0) {
                    style = 1;
                } else {
                    style = 0;
                }
                updateStyle(style);
            }
        });
        ((TextView) head.findViewById(R.id.tv_follow_text)).setTextColor(ContextCompat.getColor(this, YLUIConfig.getInstance().getCpAuthorColor()));
        head.findViewById(R.id.tv_follow_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ((TextView) head.findViewById(R.id.video_container_title)).setTextColor(ContextCompat.getColor(this, YLUIConfig.getInstance().getCpAuthorColor()));
        followNum.setTextColor(ContextCompat.getColor(this, YLUIConfig.getInstance().getCpAuthorColor()));
        followNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return head;
    }


    public void followCp(final Provider provider) {
        if (YLUser.getInstance().isLogin()) {
            // Keeps the state from before the tap, so onError can restore it. In the overall flow,
            // the caller has already flipped provider.
            final boolean followd = provider.isFollowd();
            Map param = new HashMap<>();
            int del = 0;
            if (provider.isFollowd()) {
                del = 1;
            }
            param.put("id", provider.getId());
            param.put("is_del", "" + del);
            param.put("user_hash", YLUser.getInstance().getUserHash());
            YLUserRequest.instance().followCp(param, new NSubscriber<BaseEntity>() {
                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    // The tap's flip is undone: state, cache, label and the follow lists.
                    provider.setFollowd(followd);
                    MemoryCache.getInstance().put(provider.getId(), provider);
                    // The label is redrawn only if this object is still the shown provider.
                    // getCpInfo may have replaced the field with a new object while the request
                    // was running.
                    if (provider == CpDetailActivity.this.provider) {
                        updateFollow(provider);
                    }
                    FollowEvent event = new FollowEvent();
                    event.setProvider(provider);
                    YLEventEngine.getDefault().post(event);
                    YLEventEngine.getDefault().post(new FollowListEvent());
                }

                @Override
                public void onNext(BaseEntity entity) {
                    super.onNext(entity);
                }
            });
        }
    }

    public void checkFollow() {
        // Logged out, the follow state comes only from MemoryCache. Logged in, it is asked from
        // the server, and the first cp entry's islike equal to 1 means followed. An empty result
        // or an error leaves the state unchanged.
        if (!YLUser.getInstance().isLogin()){
            provider.setFollowd(MemoryCache.getInstance().isFollowd(provider.getId()));
            updateFollow(provider);
        }else {
            Map param = new HashMap<>();
            param.put("ids", provider.getId());
            param.put("user_hash", YLUser.getInstance().getUserHash());
            YLUserRequest.instance().checkFollow(param, new NSubscriber<CpIsFollowEntity>() {
                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onNext(CpIsFollowEntity entity) {
                    super.onNext(entity);
                    if (entity.isOk() && entity.getData().cp.size() > 0) {
                        provider.setFollowd(entity.getData().cp.get(0).islike == 1);
                        updateFollow(provider);
                    }
                }
            });
        }
    }

    /**
     * Switches the follow button between its followed and not-followed text, colour and
     * background.
     */
    private void updateFollow(Provider provider) {
        if (provider.isFollowd()) {
            followTv.setText("已关注");
            followTv.setTextColor(followTv.getContext().getResources().getColor(R.color.yl_color_9));
            followTv.setBackgroundResource(R.drawable.yl_ui_bg_cp_followed);
        } else {
            followTv.setText("+ 关注");
            followTv.setTextColor(followTv.getContext().getResources().getColor(R.color.yl_FF5698F5));
            followTv.setBackgroundResource(R.drawable.yl_ui_bg_cp_follow);
        }
    }

    private void updateStyle(int style) {
        if (style == 0) {
            imgStyle.setImageResource(R.drawable.yl_icon_ugc_style);
            // A new SpanSizeLookup is set each time, and notifyDataSetChanged then makes the grid
            // lay out and bind again with the new spans and view types.
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return position == 0 || position > list.size() ? 2 : 1;
                }
            });
        } else {
            imgStyle.setImageResource(R.drawable.yl_icon_pgc_style);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 2;
                }
            });
        }
        mLoadMoreAdapter.notifyDataSetChanged();
    }

    /**
     * Layout mode: 0 is the two-column grid and 1 is the single column. It is set from the intent
     * and then toggled by imgStyle.
     */
    private int style;

    private void getIntentData() {
        Provider p = null;
        Intent intent = getIntent();
        if (intent != null) {
            p = (Provider) intent.getSerializableExtra("Provider");
            // The style defaults to 0 when the intent or the extra is missing.
            style = intent.getIntExtra("Style", 0);
        }
        if (style == 0) {
            isUgc = true;
        } else {
            isUgc = false;
        }
        holder.setUgc(isUgc);
        updateStyle(style);
        // The content reloads only on the first call, or when a new intent brings a provider with
        // a different id. The same provider arriving again keeps the loaded list and paging.
        if (provider == null || (p != null && !p.getId().equals(provider.getId()))) {
            provider = p;
            initData();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent inside getIntentData.
        setIntent(intent);
        getIntentData();
    }

    private void initData() {
        if (provider != null) {
            ImageLoader.loadCpRound(avatar, provider.getAvatar());
            cpName.setText(provider.getName());
            list.clear();
            // Resets paging for a new provider. Raising loadSeq makes any response still pending
            // for the old provider return early in getData's callbacks.
            pg = 1;
            isLoading = false;
            loadSeq++;
            // The adapter is told about the cleared list before new pages arrive, so
            // notifyItemRangeInserted later starts from an empty list.
            mLoadMoreAdapter.notifyDataSetChanged();
            getData();
            getCpInfo();
            checkFollow();
        }
    }

    private void getCpInfo() {
        YLFeedRequest.instance().getCpInfo(provider.getId(), new NSubscriber<CpInfo>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(CpInfo entity) {
                super.onNext(entity);
                if (entity.getData() != null) {
                    // The field is replaced with the server's Provider object. An empty
                    // description falls back to a fixed placeholder text, and the fan and video
                    // counts are formatted by YLMathUtil.toRoundString.
                    provider = entity.getData();
                    desc.setText(provider.getAword());
                    if (TextUtils.isEmpty(provider.getAword())) {
                        desc.setText("这个人很懒，什么都没有留下");
                    }
                    followNum.setText(YLMathUtil.toRoundString(provider.getFans()));
                    videoNum.setText(YLMathUtil.toRoundString(provider.getVideos()));
                }
            }
        });
    }

    private boolean isLoading = false;
    private int loadSeq = 0;
    private int pg = 1;
    private boolean hasNoMore = false;

    public void getData() {
        // The isLoading flag keeps only one page request running at a time. Each callback clears
        // it again, except for stale callbacks, which leave it to the reset in initData.
        if (!isLoading) {
            isLoading = true;
            // A first-page request clears hasNoMore, so a reloaded provider can page again.
            if (pg == 1) {
                hasNoMore = false;
            }
            // Captures the request generation, so results that arrive after initData has bumped
            // loadSeq are discarded.
            final int seq = loadSeq;
            YLFeedRequest.instance().getCpVideos(provider.getId(), pg, new NSubscriber<MediaList>() {
                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    if (seq != loadSeq) {
                        return;
                    }
                    isLoading = false;
                    mLoadMoreView.show(LoadMoreView.Type.NODATA);
                }

                @Override
                public void onNext(MediaList entity) {
                    super.onNext(entity);
                    if (seq != loadSeq) {
                        return;
                    }
                    // position 0 is the header view
                    int s = list.size() + 1;
                    list.addAll(entity.getData());
                    mLoadMoreAdapter.notifyItemRangeInserted(s, entity.getData().size());
                    isLoading = false;
                    pg += 1;
                    // A page shorter than 20 items is taken as the last page. For example, with 20
                    // items held and 12 returned, rows are inserted from position 21 with a count
                    // of 12, pg becomes 3 and no more pages are asked for.
                    if (entity.getData().size() < 20) {
                        hasNoMore = true;
                        mLoadMoreView.show(LoadMoreView.Type.NODATA);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posts one more follow-list update if any follow tap happened while the page was open.
        if (isChange) {
            YLEventEngine.getDefault().post(new FollowListEvent());
        }
    }
}
