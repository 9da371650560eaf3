/*
 * Binds MediaInfo items into short-video list rows. onCreateViewHolder inflates each row once,
 * wires its click handlers and registers a MemoryCache listener. onBindViewHolder fills the text,
 * like state, an optional corner ad and an album entry every time a holder is reused.
 * ItemOnClickListener reads the bound MediaInfo back from each clicked view's tag, so a row's
 * clicks only act after binding has set those tags. Hosts plug in behavior through the
 * setter-installed listeners and the album state. User actions, ad shows and clicks, and album
 * shows and clicks are reported to YLReport.
 */
package com.galvetor.moduleshort;

import android.annotation.SuppressLint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralio.sdk.common.ui.listener.OnTimeClickListener;
import com.draralio.sdk.common.util.CacheListener;
import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.common.util.MemoryCache;
import com.draralio.sdk.common.util.YLMathUtil;
import com.draralio.sdk.entity.MediaAlbumInfo;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.report.AdReportBody;
import com.draralio.sdk.report.UserEvent;
import com.draralio.sdk.report.UserPage;
import com.draralio.sdk.report.VideoFeedBackBody;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.Adjump;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.report.AdReport;
import com.draralio.sdk.ui.ad.ylad.engine.IYLAdEngine;
import com.draralio.sdk.ui.ad.ylad.engine.MagicEngine;
import com.draralio.sdk.ui.ad.ylad.view.AdFrameLayout;
import com.draralio.sdk.ui.configs.FeedConfig;
import com.draralio.sdk.ui.configs.LittleVideoConfig;
import com.draralio.sdk.ui.littlevideo.album.AlbumOperationListener;
import com.draralio.sdk.ui.littlevideo.album.AlbumView;
import com.draralio.sdk.ui.littlevideo.album.AlbumViewBottom;
import com.draralio.sdk.ui.littlevideo.album.LittleAlbumActivity;
import com.draralio.sdk.ui.view.LittleVideoUiView;
import com.draralio.sdk.uibase.ui.adapter.OnViewAttachListener;
import com.draralio.sdk.uibase.ui.adapter.viewholder.ItemViewHolder;
import com.draralio.sdk.uibase.ui.widget.LikeView;
import com.draralio.sdk.user.YLUser;

public class LittleVideoViewHolder extends ItemViewHolder<MediaInfo, LittleVideoViewHolder.InnerViewHolder> {
    /**
     * When set, taps on either album view are handed to it instead of opening LittleAlbumActivity
     * and reporting the click.
     */
    private AlbumOperationListener mAlbumOperationListener;
    /**
     * Defaults to 2 and is passed to AlbumView.setState only while a row is being bound, so
     * setAlbumState affects rows bound afterward and not rows already on screen.
     */
    private int mAlbumState = 2;

    @Override
    public InnerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        View view = inflater.inflate(R.layout.yl_item_videoview, parent, false);
        final InnerViewHolder holder = new InnerViewHolder(view);

        // One listener instance serves all four views. It tells them apart by view id and takes
        // the item from the view's tag, so it never needs rewiring on rebind.
        ItemOnClickListener itemOnClickListener = new ItemOnClickListener(holder);
        holder.commentContainer.setOnClickListener(itemOnClickListener);
        holder.share.setOnClickListener(itemOnClickListener);
        holder.heart.setOnClickListener(itemOnClickListener);
        // The avatar area only gets a listener when FeedConfig allows it. Otherwise the rl_head
        // branch of ItemOnClickListener is never reached.
        if (FeedConfig.getInstance().getAvatarClickable())
            holder.headContainer.setOnClickListener(itemOnClickListener);

        holder.follow.setOnClickListener(new OnTimeClickListener() {
            @Override
            public void onTimeClick(View v) {
                // Follow taps bypass ItemOnClickListener. They pass holder.mediaInfo and the
                // current adapter position, which is RecyclerView.NO_POSITION (-1) while the row
                // is being removed.
                if (followListener != null)
                    followListener.onFollowClick(holder.mediaInfo, holder.getAdapterPosition());
            }
        });
        // Keeps a visible row in step with like changes published to MemoryCache elsewhere. The
        // row's bound item is read from the comment container's tag, which is null until the first
        // bind, so the instanceof check skips unbound rows.
        holder.cacheListener = new CacheListener() {
            @Override
            public void onCacheMediaChange(MediaInfo mediaInfo) {
                Object item = holder.commentContainer.getTag();
                if (item instanceof MediaInfo) {
                    // The identity check skips the case where the cached object is the bound item
                    // itself. The id match limits the update to the row showing that video. Only
                    // the like count and flag are copied into the bound item, but updateInfo
                    // receives the cached object, so the comment count shown also comes from it.
                    if (mediaInfo != item && mediaInfo.getVideo_id().equals(((MediaInfo) item).getVideo_id())) {
                        ((MediaInfo) item).setLike_num(mediaInfo.getLike_num());
                        ((MediaInfo) item).setIsLike(mediaInfo.getIsLike());
                        holder.updateInfo(mediaInfo);
                    }
                }
            }
        };
        // Registered once per created holder rather than per bind, so a single listener follows
        // the holder across all its rebinds.
        MemoryCache.getInstance().addListener(holder.cacheListener);

        return holder;
    }

    @Override
    public void onBindViewHolder(final InnerViewHolder holder, int position, MediaInfo item) {
        // A null item leaves the row showing whatever it was last bound to.
        if (item != null) {
            holder.mediaInfo = item;
            // For logged-out users, the like flag is taken from MemoryCache when it holds the same
            // video id, so a like made earlier overrides the flag on a freshly loaded item.
            // Logged-in users keep the item's own flag.
            if (!YLUser.getInstance().isLogin()) {
                if (MemoryCache.getInstance().getMediaInfo(item.getVideo_id()) != null)
                    item.setIsLike(MemoryCache.getInstance().getMediaInfo(item.getVideo_id()).getIsLike());
            }
            holder.title.setText(item.getTitle());
            // Resource 0 clears the image, so a recycled holder does not keep showing the previous
            // row's cover.
            holder.cover.setImageResource(0);
            holder.mediaInfo.getImage().replace("!open_still", "");
            if (item.getProvider() != null) {
                holder.cpName.setVisibility(View.VISIBLE);
                String prefix = "";
                // Only the right-side style prefixes the provider name: for example, "@Name" there
                // versus "Name" in every other style.
                if (LittleVideoConfig.getInstance().getLittleVideoStyle() == LittleVideoConfig.LittleVideoStyle.STYLE_RIGHT) {
                    prefix = "@";
                }

                holder.cpName.setText(prefix + item.getProvider().getName());
            } else
                holder.cpName.setVisibility(View.GONE);

            // These tags are what the click handlers read. The comment container's tag also
            // identifies the row for cache updates, and the heart's tag feeds the double-tap like.
            holder.commentContainer.setTag(item);
            holder.heart.setTag(item);
            holder.share.setTag(item);
            holder.headContainer.setTag(item);
            holder.likeCount.setText(YLMathUtil.toRoundString(item.getLike_num()));
            holder.littleVideoUiView.setLike(item.isLike());

            // Hidden first so a recycled row drops any previous corner ad. It is shown again only
            // for a successful AdEntity with at least one material.
            holder.adCoolImage.setVisibility(View.GONE);
            if (item.getCoolEntity() instanceof AdEntity) {
                final AdEntity coolEntity = (AdEntity) item.getCoolEntity();
                if (coolEntity.isSuccess() && coolEntity.getMaterials() != null && !coolEntity.getMaterials().isEmpty()) {
                    holder.adCoolImage.setVisibility(View.VISIBLE);
                    // Width and height come from the ad's cool data in dp and are converted to
                    // pixels. A new LayoutParams is built on each bind, so rules from an earlier
                    // bind do not carry over.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(FSScreen.dip2px(holder.adCoolImage.getContext(), coolEntity.getExtraData().getCool().w), FSScreen.dip2px(holder.adCoolImage.getContext(), coolEntity.getExtraData().getCool().h));

                    int left = 0;
                    int right = 0;
                    int top = 0;
                    int bottom = 0;
                    // p picks the anchor: 1 places the ad top-left with x and y as left and top
                    // margins, 2 places it top-right with x as the right margin, and 3 places it
                    // bottom-left with y as the bottom margin. Any other value leaves it top-left
                    // with all margins at 0. For example, p=2, x=10, y=20 gives ALIGN_PARENT_RIGHT
                    // with a 10dp right margin and a 20dp top margin, both in pixels.
                    if (coolEntity.getExtraData().getCool().p == 1) {
                        left = FSScreen.dip2px(holder.adCoolImage.getContext(), coolEntity.getExtraData().getCool().x);
                        top = FSScreen.dip2px(holder.adCoolImage.getContext(), coolEntity.getExtraData().getCool().y);
                    } else if (coolEntity.getExtraData().getCool().p == 2) {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        right = FSScreen.dip2px(holder.adCoolImage.getContext(), coolEntity.getExtraData().getCool().x);
                        top = FSScreen.dip2px(holder.adCoolImage.getContext(), coolEntity.getExtraData().getCool().y);
                    } else if (coolEntity.getExtraData().getCool().p == 3) {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        left = FSScreen.dip2px(holder.adCoolImage.getContext(), coolEntity.getExtraData().getCool().x);
                        bottom = FSScreen.dip2px(holder.adCoolImage.getContext(), coolEntity.getExtraData().getCool().y);
                    }
                    layoutParams.setMargins(left, top, right, bottom);
                    holder.adCoolImage.setLayoutParams(layoutParams);

                    // The YLReport show event is sent only while the show report state is below 1.
                    // reportShowOld runs on every bind that reaches this point.
                    if (coolEntity.getReportEvent().getShow().getState() < 1) {
                        AdReportBody adReportBody = new AdReportBody();
                        adReportBody.setAd_id(coolEntity.getAdSlotId());
                        adReportBody.setAd_source(String.valueOf(202));
                        adReportBody.setAd_type(coolEntity.getAdPos());
                        adReportBody.setPos(coolEntity.getPosition());
                        adReportBody.setBuffer(1);
                        adReportBody.setReq_id(coolEntity.getReqId());
                        YLReport.instance().report(YLReport.EVENT.AD_SHOW, adReportBody);
                    }
                    AdReport.getInstance().reportShowOld(coolEntity, holder.adCoolImage);
                    // A new listener is set on each bind, capturing this bind's coolEntity, so a
                    // tap always acts on the ad the row currently shows.
                    holder.adCoolImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The same state guard as the show report, applied to click reporting.
                            // The jump itself runs on every tap.
                            if (coolEntity.getReportEvent().getClick().getState() < 1) {
                                AdReportBody adReportBody = new AdReportBody();
                                adReportBody.setAd_id(coolEntity.getAdSlotId());
                                adReportBody.setAd_source(String.valueOf(202));
                                adReportBody.setAd_type(coolEntity.getAdPos());
                                adReportBody.setPos(coolEntity.getPosition());
                                adReportBody.setBuffer(1);
                                adReportBody.setReq_id(coolEntity.getReqId());
                                YLReport.instance().report(YLReport.EVENT.AD_CLICK, adReportBody);
                            }
                            Adjump.jumpOld(v.getContext(), v, coolEntity, holder.adCoolImage);
                        }
                    });
                }
            }

            // The album entry is refreshed last, and only for non-null items.
            updateAlbumView(holder, item);
        }
    }

    @SuppressLint("WrongConstant")
    private void updateAlbumView(InnerViewHolder viewHolder, final MediaInfo item) {
        final MediaAlbumInfo albumInfo = item.getAlbumInfo();
        // Both album views are hidden first, so a recycled row whose item has no album info shows
        // neither.
        viewHolder.albumView.setVisibility(View.GONE);
        viewHolder.albumBottomView.setVisibility(View.GONE);
        if (null == albumInfo) {
            return;
        }
        // An order_num above 0 shows the right-side AlbumView, which also gets mAlbumState. Zero
        // or below shows the bottom bar, which gets no state. For example, order_num 3 shows
        // albumView and order_num 0 shows albumBottomView.
        int index = albumInfo.getOrder_num();
        //  右边
        if (index > 0) {
            viewHolder.albumView.setVisibility(View.VISIBLE);
            viewHolder.albumView.setAlbumTitle(item.getAlbumInfo().getDisplay());
            viewHolder.albumView.loadIcon(item.getAlbumInfo().getIcon());
            viewHolder.albumView.setState(mAlbumState);
            viewHolder.albumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With an operation listener set, the tap is handed over. Neither the activity
                    // start nor the click report happens here.
                    if (mAlbumOperationListener != null) {
                        mAlbumOperationListener.onAlbumClicked();
                    } else {
                        // The listener captures this bind's holder and item and is replaced on
                        // each bind, so the album opened is always the one currently shown.
                        LittleAlbumActivity.start(viewHolder.itemView.getContext(), item);
                        YLReport.instance().reportAlbumEvent(UserPage.PPLAY, UserEvent.ALBUM_CLICK, albumInfo.getAlbum_id(), item.getVideo_id(), albumInfo.getOrder_num());
                    }
                }
            });
        } else {
            viewHolder.albumBottomView.setVisibility(View.VISIBLE);
            viewHolder.albumBottomView.setAlbumTitle(item.getAlbumInfo().getDisplay());
            viewHolder.albumBottomView.loadIcon(item.getAlbumInfo().getIcon());
            viewHolder.albumBottomView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAlbumOperationListener != null) {
                        mAlbumOperationListener.onAlbumClicked();
                    } else {
                        LittleAlbumActivity.start(viewHolder.itemView.getContext(), item);
                        YLReport.instance().reportAlbumEvent(UserPage.PPLAY, UserEvent.ALBUM_CLICK, albumInfo.getAlbum_id(), item.getVideo_id(), albumInfo.getOrder_num());
                    }
                }
            });
        }
        // The show event is reported on every bind of an item with album info, whichever of the
        // two views is visible.
        YLReport.instance().reportAlbumEvent(UserPage.PPLAY, UserEvent.ALBUM_SHOW, albumInfo.getAlbum_id(), item.getVideo_id(), albumInfo.getOrder_num());
    }

    /**
     * Holds its holder only to pass the holder and its adapter position to the like listener.
     * Every branch otherwise works from the clicked view's tag.
     */
    class ItemOnClickListener implements View.OnClickListener {
        private final InnerViewHolder holder;

        ItemOnClickListener(InnerViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Tags are set in onBindViewHolder. Before the first bind the item is null, and no
            // branch below does anything.
            MediaInfo item = (MediaInfo) v.getTag();
            // Each branch below falls back to an empty cpID when the item has no provider, before
            // reporting.
            String cpID = "";
            if (v.getId() == R.id.ll_comment && item != null) {
                if (mCommentListener != null)
                    mCommentListener.onClickComment(item);

                if (item.getProvider() == null)
                    cpID = "";
                else
                    cpID = item.getProvider().getId();
                YLReport.instance().reportUserEvent(UserPage.PPLAY, UserEvent.CLICK_COMMENT,
                        item.getTaskID(), cpID, item.getVideo_id(), 0);
            } else if (v.getId() == R.id.ic_share && item != null) {
                if (item.getProvider() == null)
                    cpID = "";
                else
                    cpID = item.getProvider().getId();
                YLReport.instance().reportUserEvent(UserPage.PPLAY, UserEvent.CLICK_SHARE,
                        item.getTaskID(), cpID, item.getVideo_id(), 0);
                // The host share callback runs only when LittleVideoConfig has one. The share
                // report above is sent either way.
                if (LittleVideoConfig.getInstance().getShareCallback() != null)
                    LittleVideoConfig.getInstance().getShareCallback().onShare(v.getContext(), item);
            } else if (v.getId() == R.id.ic_like && item != null) {
                VideoFeedBackBody backBody = new VideoFeedBackBody();
                // The action reflects the state before the tap: an item already liked reports
                // "cancel", otherwise "like". The like flag is not changed here; mLikeListener
                // receives the item, holder and position to handle that.
                if (item.isLike())
                    backBody.setAction("cancel");
                else
                    backBody.setAction("like");
                backBody.setVideoid(item.getVideo_id());
                YLReport.instance().report(YLReport.EVENT.VIDEO_LIKE, backBody);
                if (mLikeListener != null) {
                    mLikeListener.onClickLike(item, this.holder, holder.getAdapterPosition());
                }

                if (item.getProvider() == null)
                    cpID = "";
                else
                    cpID = item.getProvider().getId();

                YLReport.instance().reportUserEvent(UserPage.PPLAY, UserEvent.CLICK_LIKE,
                        item.getTaskID(), cpID, item.getVideo_id(), 0);
            } else if (v.getId() == R.id.rl_head && item != null) {

                // The host's avatar callback runs before the CP detail screen is started with the
                // item's provider.
                if (LittleVideoConfig.getInstance().getOnAvatarClickListener() != null)
                    LittleVideoConfig.getInstance().getOnAvatarClickListener().onAvatarClick();

                CpDetailActivity.start(v.getContext(), item.getProvider(), 0);

                if (item.getProvider() == null)
                    cpID = "";
                else
                    cpID = item.getProvider().getId();

                YLReport.instance().reportUserEvent(UserPage.PPLAY, UserEvent.CLICK_CP,
                        item.getTaskID(), cpID, item.getVideo_id(), 0);

            } else if (v.getId() == R.id.iv_follow) {

            }
        }
    }

    /**
     * Holds the row's views, the bound MediaInfo, the cache listener registered in
     * onCreateViewHolder and an ad engine supplied by the host.
     */
    public class InnerViewHolder extends RecyclerView.ViewHolder implements OnViewAttachListener {
        public ImageView avatar;
        public ImageView heart;
        public LikeView likeView;
        public ImageView play;
        public TextView title;
        public TextView commentText;
        public TextView likeCount;
        public ImageView cover;
        public ViewGroup playerLayout;
        public ViewGroup stillLayout;
        public MediaInfo mediaInfo;
        public TextView cpName;
        public LinearLayout commentContainer;
        public LinearLayout likeContainer;
        public RelativeLayout headContainer;
        public ImageView share;
        public ImageView comment;
        public ImageView follow;
        public ImageView adCoolImage;
        public LittleVideoUiView littleVideoUiView;
        public CacheListener cacheListener;
        public AlbumView albumView;
        public AlbumViewBottom albumBottomView;
        private IYLAdEngine<AdFrameLayout> engine;
        public AdFrameLayout goodAdContainer;
        public InnerViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            avatar = itemView.findViewById(R.id.ic_head);
            likeContainer = itemView.findViewById(R.id.ll_like);
            heart = itemView.findViewById(R.id.ic_like);

            likeView = itemView.findViewById(R.id.like_view);

            cover = itemView.findViewById(R.id.cover);
            playerLayout = itemView.findViewById(R.id.layout_player);
            stillLayout = itemView.findViewById(R.id.layout_content);
            play = itemView.findViewById(R.id.ic_play);
            cpName = itemView.findViewById(R.id.cpname);
            comment = itemView.findViewById(R.id.ic_comment);
            commentText = itemView.findViewById(R.id.tv_comment);
            commentContainer = itemView.findViewById(R.id.ll_comment);
            share = itemView.findViewById(R.id.ic_share);
            likeCount = itemView.findViewById(R.id.tv_like);

            headContainer = itemView.findViewById(R.id.rl_head);
            littleVideoUiView = itemView.findViewById(R.id.lv_ui);
            // The UI overlay and the ad container get the same configured bottom padding,
            // converted from dp, so both sit at the same offset.
            littleVideoUiView.setPadding(0, 0, 0, FSScreen.dip2px(itemView.getContext(), LittleVideoConfig.getInstance().getDpTitleBottom()));
            goodAdContainer = itemView.findViewById(R.id.ad_good_container);
            goodAdContainer.setPadding(0, 0, 0, FSScreen.dip2px(itemView.getContext(), LittleVideoConfig.getInstance().getDpTitleBottom()));
            follow = itemView.findViewById(R.id.iv_follow);
            adCoolImage = itemView.findViewById(R.id.ad_cool_image);
            albumView = itemView.findViewById(R.id.album_view);
            albumBottomView = itemView.findViewById(R.id.album_bottom_view);

            // A single tap forwards the holder and position. A double tap always reports "like",
            // never "cancel", for the item in the heart's tag, then forwards. Before the first
            // bind that tag is null and a double tap does nothing.
            likeView.setOnGestureListener(new LikeView.OnGestureListener() {
                @Override
                public void onSingleClick() {
                    if (onGestureListener != null)
                        onGestureListener.onSingleClick(InnerViewHolder.this, getAdapterPosition());
                }

                @Override
                public void onDoubleClick() {
                    if (heart.getTag() != null) {
                        MediaInfo item = (MediaInfo) heart.getTag();
                        VideoFeedBackBody backBody = new VideoFeedBackBody();
                        backBody.setAction("like");
                        backBody.setVideoid(item.getVideo_id());
                        YLReport.instance().report(YLReport.EVENT.VIDEO_LIKE, backBody);
                        if (onGestureListener != null)
                            onGestureListener.onDoubleClick(item, InnerViewHolder.this, getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public void onViewAttachedToWindow() {
            // Runs on each attach, so follow state, login state and ad changes made while the row
            // was off screen are applied when it reappears.
            updateFollow();
            updateAdView();
        }

        private void updateAdView() {
            // Uses the mediaInfo set during bind. Only a vertical-box AdEntity is shown. If its
            // load is already a View, it goes to setAdView; otherwise the entity is set and the ad
            // view is cleared. Any other extra clears both.
            if (mediaInfo.getExtraEntity() instanceof AdEntity
                    && AdConstants.AdName.VERTICAL_BOX.value.equals(((AdEntity) mediaInfo.getExtraEntity()).getAdPos())) {
                AdEntity adEntity = (AdEntity) mediaInfo.getExtraEntity();
                Object load = adEntity.getLoad();
                if (load instanceof View) {
                    littleVideoUiView.setAdView(adEntity);
                } else {
                    littleVideoUiView.setAdEntity(adEntity);
                    littleVideoUiView.setAdView((AdEntity) null);
                }
            } else {
                littleVideoUiView.setAdEntity((AdEntity) null);
                littleVideoUiView.setAdView((AdEntity) null);
            }

        }

        public void updateFollow() {
            // The button is hidden when the provider is already followed. Otherwise it is shown
            // only when FeedConfig enables follow and the user is logged in. A null mediaInfo or
            // provider falls through to that second check.
            if (mediaInfo != null && mediaInfo.getProvider() != null && mediaInfo.getProvider().isFollowd())
                follow.setVisibility(View.GONE);
            else {
                if (FeedConfig.getInstance().getFollowShow() && YLUser.getInstance().isLogin())
                    follow.setVisibility(View.VISIBLE);
                else
                    follow.setVisibility(View.GONE);
            }
        }


        @Override
        public void onViewDetachedFromWindow() {


        }

        @Override
        public boolean isViewAttach() {
            return false;
        }

        /**
         * Called by the cache listener with the cached item. Beyond like state and count, it also
         * refreshes the comment count and the follow button.
         */
        public void updateInfo(MediaInfo item) {
            littleVideoUiView.setLike(item.isLike());
            likeCount.setText(YLMathUtil.toRoundString(item.getLike_num()));
            commentText.setText(YLMathUtil.toRoundString(item.getComment_num()));

            updateFollow();
        }

        //是否是数据场景
        public void isMobileShow(boolean isShow) {
            // Passing true makes likeView GONE, so its single and double taps stop reaching
            // onGestureListener. Passing false restores them.
            if (isShow)
                likeView.setVisibility(View.GONE);
            else
                likeView.setVisibility(View.VISIBLE);
        }

        public void upAdToImage() {
            // Acts only when the engine set through setEngine is a MagicEngine. With any other
            // engine, or none, it does nothing.
            if (engine instanceof MagicEngine) {
                ((MagicEngine) engine).textUpToImage();
            }
        }

        public void setEngine(IYLAdEngine<AdFrameLayout> engine) {
            this.engine = engine;
        }

        public IYLAdEngine<AdFrameLayout> getEngine() {
            return engine;
        }
    }

    /**
     * Optional listener that ItemOnClickListener calls on comment taps, before reporting.
     */
    private LittleVideoCommentListener mCommentListener;

    public void setCommentListener(LittleVideoCommentListener commentListener) {
        this.mCommentListener = commentListener;
    }

    public void setHeartListener(LittleVideoLikeListener heartListener) {
        this.mLikeListener = heartListener;
    }


    /**
     * Optional listener that receives like taps with the holder and adapter position, after the
     * like feedback report.
     */
    private LittleVideoLikeListener mLikeListener;

    /**
     * Public and also settable through setFollowListener. It is null-checked on each follow tap.
     */
    public LittleVideoFollowListener followListener;

    public interface LittleVideoCommentListener {
        void onClickComment(MediaInfo mediaInfo);
    }


    public interface LittleVideoLikeListener {
        void onClickLike(MediaInfo mediaInfo, InnerViewHolder holder, int position);
    }

    public interface LittleVideoFollowListener {
        void onFollowClick(MediaInfo mediaInfo, int position);
    }


    /**
     * Null-checked in both gesture callbacks, so with no listener a single tap does nothing and a
     * double tap only reports.
     */
    private OnLikeViewListener onGestureListener;

    public interface OnLikeViewListener {
        void onDoubleClick(MediaInfo mediaInfo, InnerViewHolder holder, int position);

        void onSingleClick(RecyclerView.ViewHolder holder, int position);
    }

    /**
     * 设置专辑入口更多弹层操作监听接口
     */
    public void setAlbumOperationListener(AlbumOperationListener mAlbumOperationListener) {
        this.mAlbumOperationListener = mAlbumOperationListener;
    }

    /**
     * 外部控制专辑入口状态
     */
    public void setAlbumState(int albumState) {
        // Takes effect at the next bind of each row, through updateAlbumView.
        this.mAlbumState = albumState;
    }


    public void setOnLikeViewListener(OnLikeViewListener onLikeViewListener) {
        this.onGestureListener = onLikeViewListener;
    }

    private LinearLayoutManager mManger;

    public void setLayoutManager(LinearLayoutManager manger) {
        this.mManger = manger;
    }

    public void setFollowListener(LittleVideoFollowListener followListener) {
        this.followListener = followListener;
    }
}
