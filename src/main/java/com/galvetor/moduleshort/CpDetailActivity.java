/*
 * Shows one content provider's detail screen: a header with name, description, counts and a follow
 * button, above a paged grid of that provider's videos. onCreate builds all views first, then
 * getIntentData reads the provider and style. When the provider is new or different, initData
 * resets paging and fires three requests: the first video page, the provider info and the follow
 * state. The adapters nest as MultiAdapter inside a header adapter inside a load-more adapter, so
 * adapter position 0 is the header and list index i sits at position i+1. A follow click flips the
 * state at once, caches it and posts follow events, and a failed request reverts it.
 */
package com.galvetor.moduleshort;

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
import android.view.Window;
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
import com.draralio.sdk.ui.cp.PgcViewHolder;
import com.draralio.sdk.ui.event.FollowEvent;
import com.draralio.sdk.ui.event.FollowListEvent;
import com.draralio.sdk.ui.littlevideo.LittleVideoActivity;
import com.draralio.sdk.uibase.ui.BaseActivity;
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

/**
 * 达人详情页
 */

public class CpDetailActivity extends BaseActivity {

    private TextView cpName;
    private ImageView imgStyle;
    private TextView desc;
    private TextView videoNum;
    private TextView followNum;
    private TextView followTv;
    private ImageView avatar;
    /**
     * Read by the item decoration at layout time and by getType, so changing it takes effect on
     * the next relayout; at intent time it also decides isUgc.
     */
    private int style; //0表示双列小图的样式  1表示单列大图的样式
    private RecyclerView recyclerView;
    private GridLayoutManager manager;

    /**
     * Backing data handed to the MultiAdapter via set, and also read by the span lookup and the
     * click handler; only cleared in initData and appended in getData.
     */
    ArrayList<MediaInfo> list = new ArrayList<>();
    private CpVideoViewHolder holder;
    private Provider provider;
    private LoadMoreAdapter mLoadMoreAdapter;
    private LoadMoreView mLoadMoreView;
    private boolean isUgc = false;

    /**
     * Counts every scroll stop and is sent with each swipe report.
     */
    private int swipeNum = 0;
    /**
     * Last visible position and a top offset from the previous scroll stop, used to infer the
     * swipe direction.
     */
    private int lastPosition = 0;
    private int lastTop = 0;
    /**
     * Set once the user toggles follow here, so onDestroy posts a FollowListEvent.
     */
    private boolean isChange = false;

    /**
     * The Provider goes in as a Serializable extra and is read back with getSerializableExtra; a
     * missing Style extra is read as 0.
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
        // setStatusBarColor is only available from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.BLACK);
        }
        setContentView(R.layout.yl_activity_cpdetail);
        // initView must run before getIntentData, which uses holder, imgStyle, manager,
        // mLoadMoreAdapter and the header text views it creates.
        initView();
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
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Header and the load-more footer span both columns, videos take one. With 3
                // videos, positions 0 and 4 get 2 and positions 1 to 3 get 1.
                return position == 0 || position > list.size() ? 2 : 1;

            }
        });
        findViewById(R.id.title_head).setBackgroundColor(ContextCompat.getColor(this, YLUIConfig.getInstance().getCpHeadBackColor()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Direction is first taken from movement of the last visible position between
                    // stops.
                    int nowPosition = manager.findLastVisibleItemPosition();

                    swipeNum++;
                    UserEvent event;
                    if (nowPosition > lastPosition) {
                        event = UserEvent.SWIPE_NEXT;
                        // 0 and 1 here are markers rather than pixel offsets; 0 forces the next
                        // same-position stop to count as SWIPE_NEXT.
                        lastTop = 0;
                    } else if (nowPosition < lastPosition) {
                        event = UserEvent.SWIPE_PRE;
                        lastTop = 1;
                    } else {

                        // Same last position as before: fall back to comparing that view's top
                        // offset, where a larger top means the content moved down, i.e. back.
                        View view = manager.findViewByPosition(nowPosition);
                        if (view == null) {
                            return;
                        }
                        int top = view.getTop();
                        if (top > lastTop) {
                            event = UserEvent.SWIPE_PRE;

                        } else {
                            event = UserEvent.SWIPE_NEXT;

                        }
                        // Overrides the comparison, so the first same-position stop after a
                        // forward move, or after start, is always reported as forward.
                        if (lastTop == 0)
                            event = UserEvent.SWIPE_NEXT;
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
                // Padding applies only in two-column style, and position 0 is skipped because the
                // header fills a whole row. Odd positions start each row: position 1 gets 15dp
                // left and 5dp right, position 2 gets 5dp left and 15dp right, both with 10dp
                // below.
                if (style == 0) {
                    int position = parent.getChildAdapterPosition(view);
                    if (position > 0) {

                        if (position % 2 != 0) {
                            //如果是单数 也就是每一行的第一个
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
        // Kept in a field so getIntentData can pass the UGC flag to it later.
        holder = new CpVideoViewHolder();
        multiAdapter.register(holder);
        multiAdapter.set(list);

        multiAdapter.setOnItemClickListener(new MultiAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Position 0 is the header, so the video is list.get(position - 1).
                if (position > 0) {

                    YLReport.instance().reportUserEvent(UserPage.CP, UserEvent.CLICK_PLAYER, "", CpDetailActivity.this.provider.getId(), list.get(position - 1).getVideo_id(), 0);
                    // UGC mode opens the vertical player with the whole list, the current page
                    // counter and the tapped index; otherwise the item goes through
                    // FeedConfig.jump.
                    if (isUgc) {
                        ArrayList l = new ArrayList();
                        MediaInfo mediaInfo = list.get(position - 1);
                        mediaInfo.setReferpage("cpdetailpage");
                        l.add(mediaInfo);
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
                // getType returns 100 only in single-column style, so the large PgcViewHolder is
                // used only there.
                if (viewType == 100) {
                    //pgc的样式
                    return PgcViewHolder.createViewHolder(parent);
                } else {
                    return null;
                }
            }

            @Override
            public boolean onBindHolder(int position, RecyclerView.ViewHolder holder, Object item) {
                // Returns true only when this listener bound the item itself.
                if (holder instanceof PgcViewHolder) {
                    PgcViewHolder viewHolder = (PgcViewHolder) holder;
                    viewHolder.bindData((MediaInfo) item);
                    return true;

                } else {
                    return false;
                }
            }

            @Override
            public int getType(int position) {
                return style == 1 ? 100 : -99;
            }
        });
        HeaderAndFooterAdapter mHeaderAdapter = new HeaderAndFooterAdapter(multiAdapter);
        mHeaderAdapter.addHeaderView(getHeadView());
        mLoadMoreView = new LoadMoreView(this);
        mLoadMoreAdapter = new LoadMoreAdapter(mHeaderAdapter, mLoadMoreView);
        mLoadMoreAdapter.setPreLoadNum(4);
        mLoadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getData();
            }

            @Override
            public boolean hasMoreData() {
                // hasNoMore is set by getData once a short page arrives.
                return !hasNoMore;
            }

            @Override
            public boolean noData() {
                return list.size() > 0 ? false : true;
            }

            @Override
            public void load(int state) {
                // State codes: 1 shows the loading footer, 2 the no-data footer, 3 hides it.
                switch (state) {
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
        recyclerView.setAdapter(mLoadMoreAdapter);
        recyclerView.setBackgroundColor(ContextCompat.getColor(this, YLUIConfig.getInstance().getCpContentColor()));
    }

    /**
     * Called once from initView; it assigns the header view fields that initData, getCpInfo and
     * updateFollow later write to.
     */
    private View getHeadView() {

        View head = View.inflate(this, R.layout.yl_cpdetail_head, null);
        head.setBackgroundColor(ContextCompat.getColor(this, YLUIConfig.getInstance().getCpHeadBackColor()));
        head.findViewById(R.id.video_head).setBackgroundColor(ContextCompat.getColor(this, YLUIConfig.getInstance().getCpContentColor()));
        avatar = head.findViewById(R.id.iv_header);

        cpName = head.findViewById(R.id.nick_name);
        cpName.setTextColor(ContextCompat.getColor(this, YLUIConfig.getInstance().getCpAuthorColor()));

        imgStyle = head.findViewById(R.id.im_list_style);
        desc = head.findViewById(R.id.desc);
        desc.setTextColor(ContextCompat.getColor(this, YLUIConfig.getInstance().getCpDescColor()));

        videoNum = head.findViewById(R.id.num_video);
        followNum = head.findViewById(R.id.num_follow);
        followTv = head.findViewById(R.id.tv_follow);
        // The follow button is shown only for a logged-in user with follow display enabled.
        if (YLUser.getInstance().isLogin() && FeedConfig.getInstance().getFollowShow())
            followTv.setVisibility(View.VISIBLE);
        else
            followTv.setVisibility(View.GONE);
        followTv.setOnClickListener(new View.OnClickListener() {
            // Per-listener timestamp: a click within 1000 ms of the last accepted one is ignored,
            // e.g. accepted at 5000, ignored at 5600, accepted at 6100.
            long lastTime = 0;

            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastTime > 1000) {
                    // Must run before the flip below, because followCp reads the pre-click state
                    // to choose is_del.
                    followCp(provider);

                    lastTime = System.currentTimeMillis();
                    // The flip happens immediately, without waiting for the request, and onError
                    // restores the previous state.
                    provider.setFollowd(!provider.isFollowd());
                    updateFollow(provider);

                    // Caching the new state lets checkFollow and other screens read it without a
                    // request.
                    MemoryCache.getInstance().put(provider.getId(), provider);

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
                // Only the layout toggles here; isUgc keeps the value set from the intent.
                if (style == 0) {
                    style = 1;
                } else {
                    style = 0;
                }
                updateStyle(style);
            }
        });


        ((TextView) head.findViewById(R.id.tv_follow_text)).setTextColor(ContextCompat.getColor(this, YLUIConfig.getInstance().getCpAuthorColor()));
        ((TextView) head.findViewById(R.id.tv_follow_text)).setOnClickListener(new View.OnClickListener() {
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


    /**
     * Does nothing when logged out. is_del is 1 when the CP is currently followed, i.e. the call
     * unfollows. On error the previous follow state is restored, cached and broadcast.
     */
    public void followCp(final Provider provider) {
        // A logged-out user gets no request, but the click handler has already flipped and cached
        // the state.
        if (YLUser.getInstance().isLogin()) {
            Map<String, String> params = new HashMap<>();
            // Captured before the request so the error callback knows which state to restore.
            final int isDel = provider.isFollowd() ? 1 : 0;

            params.put("id", provider.getId());
            params.put("is_del", isDel + "");
            params.put("user_hash", YLUser.getInstance().getUserHash());
            YLUserRequest.instance().followCp(params, new NSubscriber<BaseEntity>() {
                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    provider.setFollowd(isDel == 1);
                    MemoryCache.getInstance().put(provider.getId(), provider);
                    // The field may have been replaced by getCpInfo or a new intent since the
                    // call, so the UI is only updated when the ids still match.
                    Provider current = CpDetailActivity.this.provider;
                    if (current != null && provider.getId().equals(current.getId())) {
                        current.setFollowd(isDel == 1);
                        updateFollow(current);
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

    /**
     * Logged out, the state comes from MemoryCache; logged in, the server is asked about this
     * single id and the first entry's islike == 1 decides. An error or empty answer leaves the
     * current state unchanged.
     */
    public void checkFollow() {
        if (!YLUser.getInstance().isLogin()) {
            provider.setFollowd(MemoryCache.getInstance().isFollowd(provider.getId()));
            updateFollow(provider);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("ids", provider.getId());
            params.put("user_hash", YLUser.getInstance().getUserHash());

            YLUserRequest.instance().checkFollow(params, new NSubscriber<CpIsFollowEntity>() {
                @Override
                public void onError(Throwable e) {

                    e.printStackTrace();
                }

                @Override
                public void onNext(CpIsFollowEntity entity) {

                    super.onNext(entity);
                    if (entity.isOk()) {
                        if (entity.getData().cp.size() > 0) {
                            provider.setFollowd(entity.getData().cp.get(0).islike == 1);
                            updateFollow(provider);
                        }
                    }
                }
            });
        }
    }


    /**
     * Only renders the button; callers set isFollowd beforehand.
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

    /**
     * Swaps the style icon and span lookup, then notifies the outermost adapter so every row is
     * laid out again and the decoration rereads the style field.
     */
    private void updateStyle(int style) {
        if (style == 0) {
            imgStyle.setImageResource(R.drawable.yl_icon_ugc_style);
            // Same rule as the lookup set in initView.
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

                    // Single-column style: every row, header and footer included, spans both
                    // columns.
                    return 2;
                }
            });

        }
        mLoadMoreAdapter.notifyDataSetChanged();
    }

    /**
     * Runs from both onCreate and onNewIntent. Style and isUgc are reset from each intent, but
     * data is reloaded only when no provider is loaded yet or the new id differs; the same id
     * keeps the list and page counter.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        Provider p = null;
        if (intent != null) {
            p = (Provider) intent.getSerializableExtra("Provider");
            style = intent.getIntExtra("Style", 0);
        }
        if (style == 0) {
            isUgc = true;
        } else {
            isUgc = false;
        }
        holder.setUgc(isUgc);
        updateStyle(style);
        if (provider == null || (p != null && !p.getId().equals(provider.getId()))) {
            provider = p;
            initData();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent in getIntentData sees the new extras.
        setIntent(intent);
        getIntentData();


    }

    /**
     * Bumping loadGen makes any in-flight page response for the previous provider be dropped, and
     * clearing isLoading lets the new first page start at once. The list is emptied and the
     * adapter notified before getData appends.
     */
    private void initData() {

        if (provider != null) {
            cpName.setText(provider.getName());
            list.clear();
            pg = 1;
            loadGen++;
            isLoading = false;
            mLoadMoreAdapter.notifyDataSetChanged();
            getData();
            getCpInfo();
            checkFollow();
        }

    }

    /**
     * Fills the description and the fan and video counts from the server.
     */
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
                    // The server's Provider replaces the one from the intent, so later reads use
                    // its fields. The follow state already known is carried over.
                    boolean followd = provider.isFollowd();
                    provider = entity.getData();
                    provider.setFollowd(followd);
                    desc.setText(provider.getAword());
                    if (TextUtils.isEmpty(provider.getAword())) {
                        // Placeholder shown when the description is empty.
                        desc.setText("这个人很懒，什么都没有留下");
                    }
                    followNum.setText(YLMathUtil.toRoundString(provider.getFans()));
                    videoNum.setText(YLMathUtil.toRoundString(provider.getVideos()));
                }
            }
        });

    }

    /**
     * Next page to request, starting at 1 and advanced only after a successful page.
     */
    private int pg = 1;
    /**
     * Allows one page request at a time; onLoadMoreRequested calls while it is set are ignored.
     */
    private boolean isLoading = false;
    private boolean hasNoMore = false;
    /**
     * Generation counter compared by the page callbacks to drop responses issued before the last
     * initData.
     */
    private int loadGen = 0;

    public void getData() {
        if (!isLoading) {
            isLoading = true;
            // Page 1 means a fresh load, so the end-of-list flag is cleared.
            if (pg == 1) {
                hasNoMore = false;
            }
            final int gen = loadGen;
            YLFeedRequest.instance().getCpVideos(provider.getId(), pg, new NSubscriber<MediaList>() {
                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    // A stale response returns without touching isLoading, since initData has
                    // already reset it for the new load.
                    if (gen != loadGen) {
                        return;
                    }
                    isLoading = false;
                    mLoadMoreView.show(LoadMoreView.Type.NODATA);
                }

                @Override
                public void onNext(MediaList entity) {
                    super.onNext(entity);
                    if (gen != loadGen) {
                        return;
                    }
                    // The +1 skips the header. With 20 videos loaded, the next page of 20 is
                    // inserted at positions 21 to 40.
                    int start = list.size() + 1;
                    list.addAll(entity.getData());
                    mLoadMoreAdapter.notifyItemRangeInserted(start, entity.getData().size());
                    isLoading = false;
                    pg++;
                    // Fewer than 20 items is taken as the last page: e.g. 7 items set hasNoMore,
                    // show the no-data footer and make hasMoreData return false.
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
        // Lets follow lists elsewhere refresh once this screen closes, if a follow was toggled.
        if (isChange) {
            YLEventEngine.getDefault().post(new FollowListEvent());
        }
    }
}
