/*
 * Shows one video page: a player at the top, a header with title, provider, like, share and
 * comment actions, an optional album row, and a list of related media and ad rows below it.
 * VideoPresenter holds the current MediaInfo and the related list; the fragment reads both from it
 * and redraws when the presenter calls the notify and update methods. Six ad engines are created
 * in onCreateView, given listeners and first requests in initViews, reset and re-requested by
 * onNewIntent, and destroyed in onDestroyView. The main video is never started directly; it starts
 * only from the pre-roll engine's skip, timeout, empty or error callbacks. Switching to another
 * video happens in place through onNewIntent, from related rows, album events or the player's own
 * related list.
 */
package com.draralio.sdk.ui.video.normal;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.sdk.common.event.ThreadMode;
import com.draralio.sdk.common.event.YLEventEngine;
import com.draralio.sdk.common.event.YLSubscribe;
import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.common.util.MemoryCache;
import com.draralio.sdk.common.util.YLMathUtil;
import com.draralio.sdk.common.util.YLUIUtil;
import com.draralio.sdk.entity.MediaAlbumInfo;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.Provider;
import com.draralio.sdk.entity.comment.VideoCommentEntity;
import com.draralio.sdk.player.PlayerView;
import com.draralio.sdk.player.UserCallback;
import com.draralio.sdk.player.controller.IBusiness;
import com.draralio.sdk.player.core.HttpProxy;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.report.UserEvent;
import com.draralio.sdk.report.UserPage;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.core.feed.AdOnCreateViewHolderListener;
import com.draralio.sdk.ui.ad.core.feed.FeedBottomVideoHolder;
import com.draralio.sdk.ui.ad.core.feed.FeedLeftImageHolder;
import com.draralio.sdk.ui.ad.core.relate.PlayerAdModel;
import com.draralio.sdk.ui.ad.core.relate.RelateAdViewHolder;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.ylad.AdEngineFactory;
import com.draralio.sdk.ui.ad.ylad.YLAdSimpleListener;
import com.draralio.sdk.ui.ad.ylad.engine.IYLAdEngine;
import com.draralio.sdk.ui.ad.ylad.engine.YLAdEngine;
import com.draralio.sdk.ui.ad.ylad.view.AdFrameLayout;
import com.draralio.sdk.ui.ad.ylad.view.AdRelativeLayout;
import com.draralio.sdk.ui.comment.CommentManagerHelper;
import com.draralio.sdk.ui.comment.CommentUtil;
import com.draralio.sdk.ui.comment.FragmentUtil;
import com.draralio.sdk.ui.comment.list.CommentFragment;
import com.draralio.sdk.ui.configs.FeedConfig;
import com.draralio.sdk.ui.configs.PlayerConfig;
import com.draralio.sdk.ui.cp.CpDetailActivity;
import com.draralio.sdk.ui.littlevideo.album.AlbumItemClickEvent;
import com.draralio.sdk.ui.littlevideo.album.LittleAlbumFragment;
import com.draralio.sdk.ui.video.BaseVideoFragment;
import com.draralio.sdk.uibase.ui.adapter.HeaderAndFooterAdapter;
import com.draralio.sdk.uibase.ui.adapter.LoadMoreAdapter;
import com.draralio.sdk.uibase.ui.adapter.LoadMoreView;
import com.draralio.sdk.uibase.ui.adapter.MultiAdapter;
import com.draralio.sdk.uibase.ui.widget.LoadingView;
import com.draralio.sdk.uibase.ui.widget.TryCatchLinearLayoutManager;
import com.draralio.sdk.uibase.util.ImageLoader;
import com.draralio.sdk.user.YLUser;

import java.io.Serializable;
import java.util.List;

/**
 * Serves as the view for VideoPresenter and as the click and attach-to-window listener of the
 * related list's MultiAdapter, so list events come back through onItemClick,
 * onViewAttachedToWindow and onViewDetachedFromWindow.
 */
public class VideoFragment extends BaseVideoFragment implements MultiAdapter.OnItemClickListener, MultiAdapter.OnViewWindowListener {

    private TextView mTvTitle;
    private TextView mTvCp;
    private TextView mTvPraise;
    private ImageView mCpImage;
    private RecyclerView mRecyclerViewRelation;
    private LoadMoreAdapter mAdapter;
    private PlayerView mPlayerView;
    private ImageView mIvPraise;
    private LoadingView mRelateLoading;
    private Button btFollow;

    /**
     * Created in onActivityCreated, so it is null until then; onNewIntent checks for null, but
     * most other methods assume it is set.
     */
    protected VideoPresenter mPresenter;
    //页面根布局
    private View mView;
    /**
     * Wraps the MultiAdapter with the relate header and, if present, the album header;
     * getHeaderCount reads its header count.
     */
    private HeaderAndFooterAdapter mHeaderAdapter;
    /**
     * Created on the first album open and reused afterwards; onBackPress hides it while it is
     * visible.
     */
    private LittleAlbumFragment mAlbumFragment;
    private View albumView;
    private View relateView;

    private YLAdEngine<ImageView> coolAdEngine;      //图片广告
    private ImageView imgCoolAd;

    /**
     * Its listener starts the main video, so the main player stays idle until this engine skips,
     * times out, comes back empty or fails.
     */
    private YLAdEngine<AdRelativeLayout> prePlayerEngine;      //视频前贴片
    private IYLAdEngine<AdFrameLayout> bannerEngine; //banner
    /**
     * Requested at most once, guarded by the static interstOK flag in onCreateView.
     */
    private IYLAdEngine interstEngine;  //插屏
    private IYLAdEngine pauseEngine;  //暂停
    private YLAdEngine<AdRelativeLayout> postPlayerEngine;       //视频后帖片
    private LoadMoreView mLoadMoreView;

    private AdFrameLayout adBannerContainer;//banner广告容器
    private AdRelativeLayout videoAdContainer;//视频前view

    /**
     * Static, so it is shared by every VideoFragment in the process: only the first fragment to
     * reach onCreateView requests the interstitial, and later ones skip it while the class stays
     * loaded.
     */
    private static boolean interstOK = false; //插屏是否已请求
    /**
     * One of the three conditions combined in isPageShow.
     */
    private boolean isVisibleToUser = true;
    /**
     * Holds the single in-list video ad that is playing; playAd releases the old one before making
     * a new one, so at most one plays through this field.
     */
    private PlayerAdModel mPlayerAdModel;

    /**
     * Set in onResume and cleared in onPause; resumePlayer checks it through isPageShow.
     */
    private boolean isResume;

    public static VideoFragment newInstance() {
        return new VideoFragment();
    }

    /**
     * Copies the MediaInfo from the "data" argument into the presenter. For a guest user, the like
     * flag is taken from the memory cache entry with the same video id, so a like made earlier in
     * the session shows again. Missing arguments or a value that is not a MediaInfo leave the
     * presenter's media unchanged. Needs mPresenter to exist, so it runs after the presenter is
     * created.
     */
    protected void getData(Bundle arguments) {
        if (arguments != null) {
            Serializable serializable = arguments.getSerializable("data");
            if (serializable != null && serializable instanceof MediaInfo) {
                MediaInfo mediaInfo = (MediaInfo) serializable;
                if (!YLUser.getInstance().isLogin() && MemoryCache.getInstance().getMediaInfo(mediaInfo.getVideo_id()) != null) {
                    mediaInfo.setIsLike(MemoryCache.getInstance().getMediaInfo(mediaInfo.getVideo_id()).getIsLike());
                }

                mPresenter.setMediaInfo(mediaInfo);
            }
        }
    }

    /**
     * Switches the page to another video without a new fragment: pauses playback, ends the old
     * pre- and post-roll ads, asks the presenter for fresh data, then re-requests the image ad,
     * pre-roll and banner. Playback of the new video starts later from the pre-roll listener. Does
     * nothing before onActivityCreated has created the presenter.
     */
    @Override
    public void onNewIntent(MediaInfo info) {
        if (mPresenter != null) {
            mPresenter.setMediaInfo(info);
            if (mPlayerView != null) {
                mPlayerView.pause();
            }
            // Destroys the previous video's roll ads first, so the reset and request below start
            // from an empty state.
            prePlayerEngine.onDestroy();
            postPlayerEngine.onDestroy();
            mPresenter.requestData(true, true);
            coolAdEngine.request(imgCoolAd);
            postPlayerEngine.reset();
            prePlayerEngine.reset();
            prePlayerEngine.request(videoAdContainer);
            bannerEngine.reset();
            bannerEngine.request(adBannerContainer);
        }
    }


    /**
     * Inflates the page and creates all ad engines. They must exist before onActivityCreated,
     * because initViews sets listeners on them and requests them.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //承载详情页的容器
        mView = inflater.inflate(R.layout.yl_fragment_video, container, false);
        coolAdEngine = AdEngineFactory.getInstance().createEngine(AdConstants.AdName.COLL);
        prePlayerEngine = AdEngineFactory.getInstance().createEngine(AdConstants.AdName.PRE_PLAYER);
        postPlayerEngine = AdEngineFactory.getInstance().createEngine(AdConstants.AdName.POST_PLAYER);
        bannerEngine = AdEngineFactory.getInstance().createEngine(AdConstants.AdName.EXPRESS_BANNER);
        interstEngine = AdEngineFactory.getInstance().createEngine(AdConstants.AdName.PLAYER_INTERSTITIAL);
        pauseEngine = AdEngineFactory.getInstance().createEngine(AdConstants.AdName.PLAYER_PAUSE);
        // When the pause ad loads, it shows the player's ad parent. The ad is requested into the
        // player's ad container by event 3 in initListeners.
        pauseEngine.setAdListener(new YLAdSimpleListener() {
            @Override
            public void onSuccess(int source, boolean isCache, View targetView, AdEntity adEntity) {
                super.onSuccess(source, isCache, targetView, adEntity);
                if (mPlayerView != null && mPlayerView.getAdParent() != null) {
                    mPlayerView.getAdParent().setVisibility(View.VISIBLE);
                }
            }
        });

        // Gives the interstitial a new detached View as its target instead of a layout container,
        // then sets the static flag so no later fragment requests it again.
        if (!interstOK) {   //首次进入才请求
            interstEngine.reset();
            interstEngine.request(new View(getActivity()));
            interstOK = true;
        }
        return mView;
    }

    /**
     * Order matters: the presenter must exist before getData stores the media, initViews reads
     * that media to decide on the album header, and the event bus is registered before the first
     * data request.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPresenter = new VideoPresenter(getContext(), this);
        mPresenter.onCreate();
        getData(getArguments());

        initViews();//实例化控件
        initListeners();
        YLEventEngine.getDefault().register(this);
        mPresenter.requestData(true, true);
    }


    /**
     * Binds the player and ad containers, sets the pre-roll listener and then requests the
     * pre-roll, builds the related list, and requests the banner into its container.
     */
    private void initViews() {

        mPlayerView = mView.findViewById(R.id.ui_player);
        mPlayerView.setControllerStyle(6);
        mPlayerView.setShareShow(FeedConfig.getInstance().isShareShow());

        adBannerContainer = mView.findViewById(R.id.ad_banner_container);
        videoAdContainer = mView.findViewById(R.id.video_ad_container);
        // Each ending of the pre-roll (skip, time over, empty, error) plays the presenter's
        // current media. onShow only preloads that media through HttpProxy while the ad is on
        // screen.
        prePlayerEngine.setAdListener(new YLAdSimpleListener() {
            @Override
            public void onSkip(int source, boolean isCache, AdEntity adEntity) {
                super.onSkip(source, isCache, adEntity);
                mPlayerView.play(mPresenter.getMediaInfo());
            }

            @Override
            public void onTimeOver(int source, boolean isCache, AdEntity adEntity) {
                super.onTimeOver(source, isCache, adEntity);
                mPlayerView.play(mPresenter.getMediaInfo());
            }

            @Override
            public void onAdEmpty(int source, boolean isCache, AdEntity adEntity) {
                super.onAdEmpty(source, isCache, adEntity);
                mPlayerView.play(mPresenter.getMediaInfo());
            }

            @Override
            public void onError(int source, AdEntity adEntity, String msg) {
                super.onError(source, adEntity, msg);
                mPlayerView.play(mPresenter.getMediaInfo());
            }

            @Override
            public void onShow(int source, boolean isCache, AdEntity adEntity) {
                super.onShow(source, isCache, adEntity);
                HttpProxy.getInstance().preLoad(mPresenter.getMediaInfo());
            }
        });
        prePlayerEngine.request(videoAdContainer);
        initRelationRecycler();

        bannerEngine.reset();
        bannerEngine.request(adBannerContainer);


    }

    /**
     * 初始化相关推荐区域
     */
    private void initRelationRecycler() {
        // Adapters are stacked: MultiAdapter for rows, HeaderAndFooterAdapter for the headers,
        // LoadMoreAdapter for the footer. Positions given to mAdapter therefore count header rows
        // first.
        mRelateLoading = mView.findViewById(R.id.ui_relate_loading);
        mRecyclerViewRelation = mView.findViewById(R.id.ui_recycler_relation);
        TryCatchLinearLayoutManager linearLayoutManager =
                new TryCatchLinearLayoutManager(getContext());
        mRecyclerViewRelation.setLayoutManager(linearLayoutManager);
        mRecyclerViewRelation.setHasFixedSize(true);
        MultiAdapter multiAdapter = new MultiAdapter();
        // Gives holders the presenter's list, turns off the play icon, and falls back to a
        // left-image feed holder for items no registered holder claims.
        multiAdapter.setOnCreateHolderListener(new AdOnCreateViewHolderListener() {
            @Override
            public List getList() {
                return mPresenter.getList();
            }

            @Override
            public boolean needPlayIcon() {
                return false;
            }

            @Override
            public RecyclerView.ViewHolder createDefaultHolder(ViewGroup parent) {
                return FeedLeftImageHolder.createViewHolder(parent);
            }


        });
        multiAdapter.register(new MediaDetailViewHolder());
        multiAdapter.register(new RelateAdViewHolder());

        // The adapter is filled from the presenter's list; later changes reach the screen only
        // through the notify methods below.
        multiAdapter.set(mPresenter.getList());
        multiAdapter.setOnItemClickListener(this);
        multiAdapter.setViewWindowListener(this);
        mHeaderAdapter = new HeaderAndFooterAdapter(multiAdapter);
        mHeaderAdapter.addHeaderView(getRelateHeader());
        // The album header is added only if the media known at this point has album info. Later
        // switches through onNewIntent never add or remove it; only updateAlbumInfo refreshes its
        // text.
        if (mPresenter.getMediaInfo() != null && mPresenter.getMediaInfo().getAlbumInfo() != null) {
            mHeaderAdapter.addHeaderView(getAlbumHeader());
        }
        mLoadMoreView = new LoadMoreView(getContext());
        mAdapter = new LoadMoreAdapter(mHeaderAdapter, mLoadMoreView);
        mAdapter.setPreLoadNum(2);
        mRecyclerViewRelation.setAdapter(mAdapter);
        // When scrolling stops, checkVideoPlay looks for a video ad row that has come into view
        // and starts it.
        mRecyclerViewRelation.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkVideoPlay();
                }
            }
        });
    }

    /**
     * 获取相关推荐头部，视频下方布局
     */
    private View getRelateHeader() {
        // Counts the enabled actions: like shown, share shown, comment type above 0. With fewer
        // than three it uses the second layout. Example: like shown, share hidden, comment type 0
        // gives num 1, so yl_activity_video_header2 is used.
        int layoutId = R.layout.yl_activity_video_header;
        int num = 0;
        if (FeedConfig.getInstance().isLikeShow()) {
            num++;
        }
        if (FeedConfig.getInstance().isShareShow()) {
            num++;
        }
        if (PlayerConfig.getInstance().getCommentType() > 0) {
            num++;
        }
        if (num < 3) {
            layoutId = R.layout.yl_activity_video_header2;
        }

        relateView = LayoutInflater.from(getContext()).inflate(layoutId, null);
        mTvTitle = relateView.findViewById(R.id.ui_video_title);
        mTvCp = relateView.findViewById(R.id.ui_video_cp_name);
        mCpImage = relateView.findViewById(R.id.ui_video_cp_h);
        // The image ad's view lives in this header, so the image ad is first requested here and
        // not in initViews.
        imgCoolAd = relateView.findViewById(R.id.image_cool_ad);
        if (FeedConfig.getInstance().getAvatarClickable()) {
            mCpImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CpDetailActivity.start(getContext(), mPresenter.getMediaInfo().getProvider(), 1);
                }
            });
        }
        btFollow = relateView.findViewById(R.id.bt_video_follow);
        // Hidden until updateFollow decides, after the presenter has provider data.
        btFollow.setVisibility(View.GONE);
        coolAdEngine.request(imgCoolAd);
        View commentView = relateView.findViewById(R.id.layout_comment);
        CommentUtil.check(commentView, 1);
        mTvPraise = relateView.findViewById(R.id.tv_video_praise);
        mIvPraise = relateView.findViewById(R.id.iv_video_praise);
        btFollow.setOnClickListener(new View.OnClickListener() {
            // lastTime belongs to this listener, so taps within 1200 ms are ignored. Example: a
            // tap at 5000 ms passes (5000 - 0 > 1200), one at 5800 ms is dropped, one at 6300 ms
            // passes.
            long lastTime = 0;

            @Override
            public void onClick(View v) {

                if (System.currentTimeMillis() - lastTime > 1200) {
                    mPresenter.followCp();
                    lastTime = System.currentTimeMillis();
                }

            }
        });
        // Calls the host's onCommentClick first, then lets onCommentShow take over: if it returns
        // true the host handles comments and nothing opens here. Otherwise the parent_comment
        // container is shown and filled with a CommentFragment for the current video id.
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FeedConfig.getInstance().getCommentCallback() != null) {
                    if (mPresenter.getMediaInfo() != null) {
                        FeedConfig.getInstance().getCommentCallback().onCommentClick(mPresenter.getMediaInfo().getVideo_id());
                    }
                }
                if (FeedConfig.getInstance().getCommentCallback() != null) {//如果没有监听或者监听返回false，使用原来的评论
                    if (mPresenter.getMediaInfo() != null) {
                        if (FeedConfig.getInstance().getCommentCallback().onCommentShow(mPresenter.getMediaInfo().getVideo_id())) {
                            //返回true说明需要拦截，需要自己处理评论。
                            return;
                        }
                    }
                }
                mView.findViewById(R.id.parent_comment).setVisibility(View.VISIBLE);
                CommentFragment fragment = CommentFragment.newInstance(mPresenter.getMediaInfo().getVideo_id(), 0);
                fragment.setCommentType(PlayerConfig.getInstance().getCommentType());
                FragmentUtil.replace(R.id.parent_comment, getFragmentManager(), fragment);
            }
        });

        // The host's like callback gets the state after the toggle, the opposite of the current
        // isLike; for example, a liked video reports false. presenter.praise is called after that.
        View view = relateView.findViewById(R.id.layout_praise);
        if (!FeedConfig.getInstance().isLikeShow()) {
            view.setVisibility(View.GONE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FeedConfig.getInstance().getLikeCallback() != null) {
                    if (mPresenter.getMediaInfo() != null) {
                        FeedConfig.getInstance().getLikeCallback().onLike(mPresenter.getMediaInfo().getVideo_id(), !mPresenter.getMediaInfo().isLike());
                    }
                }
                mPresenter.praise();
            }
        });
        // Visibility follows FeedConfig. A click only calls PlayerConfig's share callback, so with
        // no callback the share button does nothing.
        View share = relateView.findViewById(R.id.layout_share);
        if (FeedConfig.getInstance().isShareShow()) {
            share.setVisibility(View.VISIBLE);
        } else {
            share.setVisibility(View.GONE);
        }
        relateView.findViewById(R.id.layout_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PlayerConfig.getInstance().getShareCallback() != null) {
                    PlayerConfig.getInstance().getShareCallback().onShare(getContext(), mPresenter.getMediaInfo());
                }
            }
        });

        return relateView;
    }

    /**
     * Builds the album row with fixed translucent backgrounds, the album icon and a grey heart. A
     * click opens the album list. Callers must make sure the current media has album info, because
     * it is read without a null check.
     */
    private View getAlbumHeader() {

        MediaAlbumInfo albumInfo = mPresenter.getMediaInfo().getAlbumInfo();
        albumView = LayoutInflater.from(getContext()).inflate(R.layout.yl_activity_video_album, null);
        //为动态加入的view设置背景色
        View titleRoot = albumView.findViewById(R.id.album_bottom_root);
        titleRoot.setBackgroundColor(Color.parseColor("#44999999"));
        View itemRoot = albumView.findViewById(R.id.item_root);
        itemRoot.setBackgroundColor(Color.parseColor("#22999999"));

        ImageView albumIcon = albumView.findViewById(R.id.img_album);
        ImageLoader.load(albumIcon, albumInfo.getIcon());

        ImageView imgHeart = albumView.findViewById(R.id.img_item_heart);
        imgHeart.setImageResource(R.drawable.yl_icon_herat_gry);
        albumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateOpenAlbumList();

            }
        });
        updateAlbumInfo(albumInfo);
        return albumView;
    }

    /**
     * Does nothing before the album header exists or when albumInfo is null. The title comes from
     * albumInfo, but the image, description suffix, duration and like count come from the
     * presenter's current media, so the presenter must already hold the new video;
     * onAlbumItemClicked calls onNewIntent first for this reason.
     */
    private void updateAlbumInfo(MediaAlbumInfo albumInfo) {
        if (albumView == null) return;
        if(albumInfo==null)return;
        TextView albumTitle = albumView.findViewById(R.id.text_album_title);  //album
        albumTitle.setTextColor(getResources().getColor(R.color.yl_color_3));
        albumTitle.setText(albumInfo.getDisplay());

        ImageView albumImg = albumView.findViewById(R.id.img_album_item);   //图 120*68
        ViewGroup.LayoutParams lp = albumImg.getLayoutParams();
        // Sizes the thumbnail to 120 by 68 dp, changed in place on its existing layout params.
        lp.width = FSScreen.dip2px(getContext(), 120);
        lp.height = FSScreen.dip2px(getContext(), 68);
        ImageLoader.loadRound(albumImg, mPresenter.getMediaInfo().getImage(), FSScreen.dip2px(getContext(),3));

        TextView albumDesc = albumView.findViewById(R.id.item_album_title);
        albumDesc.setTextColor(getResources().getColor(R.color.yl_color_3));
        // The description is the album's order text joined directly to the video title, with no
        // separator.
        albumDesc.setText(albumInfo.getOrder_desc() + mPresenter.getMediaInfo().getTitle());  //描述

        TextView time = albumView.findViewById(R.id.item_album_time);
        time.setTextColor(getResources().getColor(R.color.yl_color_9));
        time.setText(YLMathUtil.secondTimeToString(mPresenter.getMediaInfo().getDuration())); //时间

        TextView likeNum = albumView.findViewById(R.id.item_album_likenum);
        likeNum.setTextColor(getResources().getColor(R.color.yl_color_9));
        likeNum.setText(YLMathUtil.toRoundString(mPresenter.getMediaInfo().getLike_num()));
    }

    /**
     * 打开合集列表
     */
    private void animateOpenAlbumList() {
        //自己管理 albumFragment 才有动画
        MediaInfo mediaInfo = mPresenter.getMediaInfo();
        // Returns without opening anything if there is no media or the media is not part of an
        // album.
        if (mediaInfo == null) return;
        if (mediaInfo.getAlbumInfo() == null) return;
        // The first open creates the album fragment with the current media and adds it to
        // album_frag_content through the child fragment manager with a bottom animation. Later
        // opens only show the same instance again.
        if (mAlbumFragment == null) {
            mAlbumFragment = LittleAlbumFragment.newInstance(1, mPresenter.getMediaInfo());
            YLUIUtil.FragmentOperate.with(getChildFragmentManager())
                    .bottomAnimation()
                    .replace(R.id.album_frag_content, mAlbumFragment);
        } else {
            YLUIUtil.FragmentOperate.with(getChildFragmentManager()).bottomAnimation().show(mAlbumFragment);
        }

        //合集列表打开
        YLReport.instance().reportAlbumEvent(UserPage.FEED, UserEvent.ALBUM_CLICK
                , mediaInfo.getAlbumInfo().getAlbum_id()
                , mediaInfo.getVideo_id()
                , mediaInfo.getAlbumInfo().getOrder_num()
        );
    }


    /**
     * Wires the retry button, player events, 16:9 sizing, the player's related list, row show
     * reporting and load-more footer states.
     */
    private void initListeners() {
        mRelateLoading.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                mPresenter.requestData(true, true);
            }
        });

        // FeedConfig's callback sees every player message first; if it returns true the message is
        // consumed and none of the cases below run.
        mPlayerView.addUserCallback(new UserCallback() {
            @Override
            public boolean event(int msg, PlayData playData, int playerHash) {
                boolean result = false;
                boolean ret = false;
                if (FeedConfig.getInstance().getCallback() != null) {
                    ret = FeedConfig.getInstance().getCallback().event(msg, playData, playerHash);
                }
                if (ret) {
                    result = true;
                    return result;
                }
                switch (msg) {
                    // If no CommentFragment was open to remove, it releases the player and
                    // finishes the activity. If one was removed, it only tells the comment
                    // callback that comments were hidden, and only for a non-empty video id.
                    case 401:
                        if (!FragmentUtil.remove(getFragmentManager(), CommentFragment.class.getSimpleName())) {
                            if (getActivity() != null) {
                                if (mPlayerView != null) {
                                    mPlayerView.release();
                                }
                                getActivity().finish();
                            }

                        } else {
                            if (mPresenter.getMediaInfo() == null) {
                                break;
                            }
                            String id = mPresenter.getMediaInfo().getVideo_id();
                            if (TextUtils.isEmpty(id)) {
                                break;
                            }
                            if (FeedConfig.getInstance().getCommentCallback() != null) {
                                FeedConfig.getInstance().getCommentCallback().onCommentHide(mPresenter.getMediaInfo().getVideo_id());
                            }
                        }
                        break;
                    case 404:
                        Activity activity = getActivity();
                        if (mPresenter.getMediaInfo() == null || activity == null) {
                            break;
                        }
                        FeedConfig.getInstance().onShare(activity, mPresenter.getMediaInfo());
                        break;
                    // A pause ad that has already loaded is only made visible again. Otherwise it
                    // is requested into the player's ad container, and the pause listener set in
                    // onCreateView reveals it on success.
                    case 3:
                        if (pauseEngine != null && mPlayerView.getAdParent() != null && mPlayerView.getAdContainer() != null) {
                            if(pauseEngine.isSuccess()){
                                mPlayerView.getAdParent().setVisibility(View.VISIBLE);
                            }else{
                                pauseEngine.request(mPlayerView.getAdContainer());
                            }

                        }

                        break;
                    case 6://视频播放完后的操作
                        postPlayerEngine.request(videoAdContainer);
                        break;
                    default:
                        break;
                }


                // Still false after the internal handling, so the player is told the message was
                // consumed only when the host callback said so.
                return result;
            }
        });

        // Runs once: it sets the height to 9/16 of the measured width using integer math (1080
        // wide gives 9720 / 16 = 607), then removes itself so the layout change it causes does not
        // trigger it again.
        mPlayerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int mTargetWidth = mPlayerView.getMeasuredWidth();
                ViewGroup.LayoutParams layoutParams = mPlayerView.getLayoutParams();
                layoutParams.width = mTargetWidth;
                layoutParams.height = layoutParams.width * 9 / 16;
                mPlayerView.setLayoutParams(layoutParams);
                mPlayerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // The player takes its related list from the presenter, or null before the presenter
        // exists. Choosing a related item builds a MediaInfo with only the video id and switches
        // to it through onNewIntent.
        mPlayerView.setRelateListener(new IBusiness.RelateListener() {
            @Override
            public List<PlayData> getRelate() {
                return mPresenter == null ? null : mPresenter.getRelatePlayData();
            }

            @Override
            public void play(PlayData playData) {
                MediaInfo mediaInfo = new MediaInfo();
                mediaInfo.setVideo_id(playData.getVideoId());
                onNewIntent(mediaInfo);
            }
        });

        // Reports a show event every time a media row is attached to the window, so a row that
        // scrolls back into view is reported again.
        mRecyclerViewRelation.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                RecyclerView.ViewHolder holder = mRecyclerViewRelation.getChildViewHolder(view);
                if (holder instanceof InnerViewHolder) {
                    YLReport.instance().reportVideoShow(((InnerViewHolder) holder).mMediaInfo);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {

            }
        });
        // Loading is not started from here. The footer only reflects the type passed to load: 1
        // shows loading, 2 shows no data, 3 hides it.
        mAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {

            }

            @Override
            public boolean hasMoreData() {
                return mPresenter.hasMoreData();
            }

            @Override
            public boolean noData() {
                return false;
            }

            @Override
            public void load(int type) {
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

    /**
     * Returns false after telling the comment callback about the hide when
     * CommentManagerHelper.canBack is false. Otherwise it returns whatever the player's canBack
     * reports, or false if there is no player.
     */
    @Override
    public boolean canBack() {
        boolean translucent = false;
        if (!CommentManagerHelper.canBack(getFragmentManager())) {
            if (FeedConfig.getInstance().getCommentCallback() != null) {
                if (mPresenter.getMediaInfo() != null) {
                    FeedConfig.getInstance().getCommentCallback().onCommentHide(mPresenter.getMediaInfo().getVideo_id());
                }
            }

        } else if (mPlayerView != null && mPlayerView.canBack()) {
            translucent = true;
        }
        return translucent;
    }

    @Override
    public void updateCpViews(MediaInfo mediaInfo) {
        updateTitle(mediaInfo);
    }

    /**
     * Hides the loading view, then notifies. RecyclerView throws if notified while it computes a
     * layout, so in that case the call is posted to run after the current pass. The same pattern
     * is used in the methods below.
     */
    @Override
    public void notifyDataSetChanged() {
        mRelateLoading.dismiss();
        if (!mRecyclerViewRelation.isComputingLayout()) {
            mAdapter.notifyDataSetChanged();
        } else {
            mRecyclerViewRelation.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * The position goes straight to the outermost adapter, so it must already include the header
     * rows.
     */
    public void notifyItemChange(final int position) {
        if (!mRecyclerViewRelation.isComputingLayout()) {
            mAdapter.notifyItemChanged(position);
        } else {
            mRecyclerViewRelation.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyItemChanged(position);
                }
            });
        }
    }

    @Override
    public void notifyItemInsert(final int start) {
        if (!mRecyclerViewRelation.isComputingLayout()) {
            mAdapter.notifyItemInserted(start);
        } else {
            mRecyclerViewRelation.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyItemInserted(start);
                }
            });
        }
    }

    @Override
    public void notifyItemInsert(final int start, final int count) {
        if (!mRecyclerViewRelation.isComputingLayout()) {
            mAdapter.notifyItemRangeInserted(start, count);
        } else {
            mRecyclerViewRelation.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyItemRangeInserted(start, count);
                }
            });
        }
    }


    @Override
    public ViewGroup getBannerView() {
        // Returns the ui_banner view, which is a different container from ad_banner_container used
        // by the banner engine.
        return mView.findViewById(R.id.ui_banner);
    }

    @Override
    public void showError(LoadingView.Type type) {
        mRelateLoading.show(type);
    }

    /**
     * Returns early if the relate header has not been built yet, because the like views live in
     * it.
     */
    @Override
    public void setPraised(MediaInfo info) {
        if (mTvPraise == null) {
            return;
        }
        mTvPraise.setText(String.valueOf(YLMathUtil.toRoundString(info.getLike_num())));
        if (info.isLike()) {
            mIvPraise.setImageResource(R.drawable.yl_ui_ic_video_praised);
        } else {
            mIvPraise.setImageResource(R.drawable.yl_ui_ic_video_praise);
        }

    }

    /**
     * Shows the title, and either the provider's name and avatar or neither. The like count comes
     * from the argument, but the liked icon follows the presenter's current media.
     */
    public void updateTitle(MediaInfo mediaInfo) {

        if (mediaInfo != null) {
            mTvTitle.setText(TextUtils.isEmpty(mediaInfo.getTitle()) ? "" : mediaInfo.getTitle());
            if (mediaInfo.getProvider() != null) {
                mTvCp.setVisibility(View.VISIBLE);
                mTvCp.setText(TextUtils.isEmpty(mediaInfo.getProvider().getName()) ? "" : mediaInfo.getProvider().getName());
                mCpImage.setVisibility(View.VISIBLE);

                ImageLoader.loadCpRound(mCpImage, mediaInfo.getProvider().getAvatar());
            } else {
                mTvCp.setText("");
                mTvCp.setVisibility(View.GONE);
                mCpImage.setVisibility(View.GONE);
            }

            mTvPraise.setText(String.valueOf(YLMathUtil.toRoundString(mediaInfo.getLike_num())));
            if (mPresenter.getMediaInfo().isLike()) {
                mIvPraise.setImageResource(R.drawable.yl_ui_ic_video_praised);
            } else {
                mIvPraise.setImageResource(R.drawable.yl_ui_ic_video_praise);
            }
        }


    }

    /**
     * Only media rows react: the page switches to that video, then the host's related-video
     * listener gets its id. Ad rows and headers do nothing here.
     */
    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof InnerViewHolder) {
            InnerViewHolder innerViewHolder = (InnerViewHolder) holder;
            if (innerViewHolder.mMediaInfo != null) {
                onNewIntent(innerViewHolder.mMediaInfo);
                if (FeedConfig.getInstance().getOnRelateVideoListener() != null) {
                    FeedConfig.getInstance().getOnRelateVideoListener().onRelateClick(innerViewHolder.mMediaInfo.getVideo_id());
                }
            }
        }

    }

    /**
     * Called on the main thread through the event bus, registered in onActivityCreated. It
     * switches to the chosen album item first, then refreshes the album row so that row reads the
     * new media.
     */
    @YLSubscribe(threadMode = ThreadMode.MAIN)
    public void onAlbumItemClicked(AlbumItemClickEvent event) {
        if (event.getMediaInfo() != null) {
            onNewIntent(event.getMediaInfo());
            updateAlbumInfo(event.getMediaInfo().getAlbumInfo());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is cleared before pausing, so isPageShow stays false until the next onResume.
        isResume = false;
        pausePlayer();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before resumePlayer, which would otherwise find isPageShow false and resume nothing.
        isResume = true;
        resumePlayer();
    }

    /**
     * Tears down all six ad engines and both players, and unregisters from the event bus so album
     * events stop reaching a fragment without a view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        coolAdEngine.onDestroy();
        prePlayerEngine.onDestroy();
        postPlayerEngine.onDestroy();
        interstEngine.onDestroy();
        bannerEngine.onDestroy();
        pauseEngine.onDestroy();
        releasePlayer();
        YLEventEngine.getDefault().unregister(this);
    }

    @Override
    public void notifyDataDel(int index, VideoCommentEntity entity) {
        // Adds one to the list index before notifying the outer adapter; the entity is not used.
        mAdapter.notifyItemRemoved(index + 1);
    }

    /**
     * When a media row at list index i appears, the ad at i + 1 is requested early; rows at index
     * 1 or less also request index 0. Example: a media row at index 1 requests ads at 0 and 2. A
     * row not found in the list gets -1 and requests index 0 twice. A video ad row at index 1 or
     * less starts playing at once.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof InnerViewHolder) {
            InnerViewHolder innerViewHolder = (InnerViewHolder) holder;
            int index = mPresenter.getList().indexOf(innerViewHolder.mMediaInfo);
            if (index <= 1) {
                requestNextAd(0);
            }
            requestNextAd(index + 1);
        }
        if (holder instanceof FeedBottomVideoHolder) {
            FeedBottomVideoHolder adHoler = (FeedBottomVideoHolder) holder;
            int index = mPresenter.getList().indexOf(adHoler.adEntity);
            if (index <= 1) {
                playAd(adHoler);
            }
        }

    }

    /**
     * Out-of-range indexes and entries that are not AdEntity are ignored.
     */
    private void requestNextAd(int index) {
        if (index < mPresenter.getList().size() && index >= 0) {
            Object next = mPresenter.getList().get(index);
            if (next != null && next instanceof AdEntity) {
                mPresenter.requestAd((AdEntity) next);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {

        // Stops the list video ad only if the detached row is the one playing, so other rows
        // scrolling away leave it running.
        if (holder instanceof FeedBottomVideoHolder) {
            FeedBottomVideoHolder adHolder = (FeedBottomVideoHolder) holder;
            if (mPlayerAdModel != null && mPlayerAdModel.isPlaying(adHolder.adEntity)) {
                mPlayerAdModel.release();
            }
        }
    }

    /**
     * 广告表示视频播放
     *
     * @param innerFeedViewHolder
     */
    private void playAd(FeedBottomVideoHolder innerFeedViewHolder) {
        // Does nothing if this row's ad is already playing. Otherwise it releases any other ad and
        // builds a new model on this row's player, stub and still views.
        if (mPlayerAdModel != null && mPlayerAdModel.isPlaying(innerFeedViewHolder.adEntity)) {
            return;
        }
        if (mPlayerAdModel != null) {
            mPlayerAdModel.release();
        }
        mPlayerAdModel = new PlayerAdModel(innerFeedViewHolder.layoutPlayer, innerFeedViewHolder.layoutStub, innerFeedViewHolder.layoutStill);
        mPlayerAdModel.play(innerFeedViewHolder.adEntity, true);

    }

    /**
     * Unlike resumePlayer, this always pauses, whether or not the page is shown.
     */
    public void pausePlayer() {
        if (mPlayerAdModel != null) {
            mPlayerAdModel.pause();
        }
        if (mPlayerView != null) {
            mPlayerView.pause();
        }
        prePlayerEngine.onPause();
        postPlayerEngine.onPause();
    }

    /**
     * Resumes only while isPageShow holds, so a resume while the fragment is hidden does not
     * restart sound or ads.
     */
    public void resumePlayer() {
        if (isPageShow()) {
            if (mPlayerAdModel != null) {
                mPlayerAdModel.resume();
            }
            if (mPlayerView != null) {
                mPlayerView.resume();
            }
            prePlayerEngine.onResume();
            postPlayerEngine.onResume();
        }
    }

    /**
     * Releases both players but leaves the ad model field set.
     */
    private void releasePlayer() {
        if (mPlayerAdModel != null) {
            mPlayerAdModel.release();
        }
        if (mPlayerView != null) {
            mPlayerView.release();
        }
    }

    /**
     * Requires that the fragment has been resumed, that the flag is still true, and that
     * Fragment.isVisible is true.
     */
    private boolean isPageShow() {
        return isResume && isVisibleToUser && isVisible();
    }


    /**
     * Scans the attached rows. The first video ad row that is already playing ends the scan, so
     * the current ad keeps playing. Any other video ad row whose top is below 0 and above screen
     * height minus half its own height is played. Example: screen 1920, row height 400, limit
     * 1720; a top of 1500 plays, a top of 1800 does not.
     */
    private void checkVideoPlay() {

        int count = mRecyclerViewRelation.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mRecyclerViewRelation.getChildAt(i);
            RecyclerView.ViewHolder viewHolder = mRecyclerViewRelation.getChildViewHolder(view);
            if (viewHolder instanceof FeedBottomVideoHolder) {
                FeedBottomVideoHolder adViewHolder = (FeedBottomVideoHolder) viewHolder;
                if (mPlayerAdModel != null && mPlayerAdModel.isPlaying(adViewHolder.adEntity)) {
                    return;
                }
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int top = location[1];
                int halfHeight = view.getHeight() / 2;
                if (top > 0 && top < FSScreen.getScreenHeight(getContext()) - halfHeight) {
                    playAd(adViewHolder);
                }
            }
        }
    }

    /**
     * The follow button shows only when the user is logged in, a provider exists, FeedConfig
     * allows it, and the provider is not already followed; every other case hides it.
     */
    @Override
    public void updateFollow(Provider provider) {
        if (!YLUser.getInstance().isLogin()) {
            btFollow.setVisibility(View.GONE);
            return;
        }

        if (provider == null) {
            btFollow.setVisibility(View.GONE);
            return;
        }
        if (!FeedConfig.getInstance().getFollowShow()) {
            btFollow.setVisibility(View.GONE);
            return;
        }
        if (!provider.isFollowd()) {
            btFollow.setVisibility(View.VISIBLE);
        } else {
            btFollow.setVisibility(View.GONE);
        }
    }

    /**
     * Returns 0 before initRelationRecycler has built the header adapter.
     */
    @Override
    public int getHeaderCount() {
        return mHeaderAdapter != null ? mHeaderAdapter.getHeadersCount() : 0;
    }

    /**
     * A visible album list takes the back press first: it hides itself and the press is consumed;
     * otherwise the base class decides.
     */
    @Override
    public boolean onBackPress() {
        if (mAlbumFragment != null && mAlbumFragment.isVisible()) {
            mAlbumFragment.hideSelf();
            return true;
        }
        return super.onBackPress();
    }
}
