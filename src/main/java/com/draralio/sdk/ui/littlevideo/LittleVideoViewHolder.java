/*
 * Binds MediaInfo items into full-page short-video rows: it inflates the row layout, wires clicks
 * for comment, share, like, avatar, follow, an ad overlay and an album entry, and scales the cover
 * to the page size taken from the layout manager. The listener fields set through the outer
 * setters are read only when a click happens, so they may be set after holders exist. Every view
 * that takes a click carries the bound MediaInfo as its tag, and the shared click handler and the
 * cache listener read it from there. Each created holder registers a CacheListener with
 * MemoryCache so that like state changed on another copy of the same video is copied into this
 * row. setLayoutManager must be called before any cover finishes loading, because the image
 * callback reads that manager's width and height.
 */
package com.draralio.sdk.ui.littlevideo;

import android.graphics.drawable.Drawable;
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
import com.draralio.sdk.ui.cp.CpDetailActivity;
import com.draralio.sdk.ui.littlevideo.album.AlbumOperationListener;
import com.draralio.sdk.ui.littlevideo.album.AlbumView;
import com.draralio.sdk.ui.littlevideo.album.AlbumViewBottom;
import com.draralio.sdk.ui.littlevideo.album.LittleAlbumActivity;
import com.draralio.sdk.ui.view.LittleVideoUiView;
import com.draralio.sdk.uibase.ui.adapter.OnViewAttachListener;
import com.draralio.sdk.uibase.ui.adapter.viewholder.ItemViewHolder;
import com.draralio.sdk.uibase.ui.widget.LikeView;
import com.draralio.sdk.uibase.util.ImageLoader;
import com.draralio.sdk.user.YLUser;

public class LittleVideoViewHolder extends ItemViewHolder<MediaInfo, LittleVideoViewHolder.InnerViewHolder> {
    /**
     * Its width and height stand in for the page size when covers are scaled. It is null until
     * setLayoutManager is called, and the image callback dereferences it without a check.
     */
    private LinearLayoutManager mManger;

    public void setLayoutManager(LinearLayoutManager manager) {
        mManger = manager;
    }

    private OnLikeViewListener onGestureListener;
    private LittleVideoCommentListener mCommentListener;
    private LittleVideoLikeListener mLikeListener;
    private AlbumOperationListener mAlbumOperationListener;
    /**
     * Defaults to 2 and is passed to AlbumView.setState only when a row is bound. A later
     * setAlbumState reaches rows only as they are rebound.
     */
    private int mAlbumState = 2;

    @Override
    public InnerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        final View view = inflater.inflate(R.layout.yl_item_videoview, parent, false);
        final InnerViewHolder holder = new InnerViewHolder(view);
        // One listener instance serves four views. It tells them apart by view id and reads the
        // item from the view tag set in onBindViewHolder.
        ItemOnClickListener itemOnClickListener=new ItemOnClickListener(holder);
        holder.commentContainer.setOnClickListener(itemOnClickListener);
        holder.share.setOnClickListener(itemOnClickListener);
        holder.heart.setOnClickListener(itemOnClickListener);
        // The config is checked only when the holder is created, so changing it later does not
        // affect holders that already exist.
        if (FeedConfig.getInstance().getAvatarClickable()){
            holder.headContainer.setOnClickListener(itemOnClickListener);
        }

        holder.follow.setOnClickListener(new OnTimeClickListener() {
            @Override
            public void onTimeClick(View view) {
                // getAdapterPosition is read at click time, so it reflects moves since bind and
                // can be RecyclerView.NO_POSITION (-1).
                if (followListener!=null)followListener.onFollowClick(holder.mediaInfo,holder.getAdapterPosition());
            }
        });
        // Matches on video id but skips the case where the cache holds this very instance. It
        // copies like count and like flag into the bound item, then redraws from the cached info.
        holder.cacheListener = new CacheListener() {
            @Override
            public void onCacheMediaChange(MediaInfo info) {
                Object object = holder.commentContainer.getTag();
                // A null or non-MediaInfo tag fails instanceof, so a holder that has never been
                // bound ignores cache changes.
                if (object instanceof MediaInfo && info != object) {
                    if (info.getVideo_id().equals(((MediaInfo) object).getVideo_id())) {
                        ((MediaInfo) object).setLike_num(info.getLike_num());
                        ((MediaInfo) object).setIsLike(info.getIsLike());
                        holder.updateInfo(info);
                    }
                }
            }
        };
        MemoryCache.getInstance().addListener(holder.cacheListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(final InnerViewHolder holder, final int position, final MediaInfo item) {
        if (item == null) return;
        holder.mediaInfo = item;
        // Only for logged-out users, the like flag is taken from the MemoryCache copy of the same
        // video, so local likes survive rebinding. Logged-in users keep the flag that came with
        // the item.
        if (!YLUser.getInstance().isLogin() && MemoryCache.getInstance().getMediaInfo(item.getVideo_id()) != null) {
            item.setIsLike(MemoryCache.getInstance().getMediaInfo(item.getVideo_id()).getIsLike());
        }
        holder.title.setText(item.getTitle());
        // Clears the image so a recycled row does not show the previous video's cover while the
        // new one loads.
        holder.cover.setImageResource(0);
        // The "!open_still" marker is removed from the URL before loading.
        String url = holder.mediaInfo.getImage().replace("!open_still","");
        ImageLoader.load(holder.cover, url, new ImageLoader.Callback() {
            @Override
            public void ready(Drawable drawable, int imageWidth, int imageHeight) {
                // The pivot is placed at the centre of the layout manager's area, so scaling grows
                // or shrinks around the page centre.
                holder.cover.setPivotX(mManger.getWidth() / 2.0f);
                holder.cover.setPivotY(mManger.getHeight() / 2.0f);
                // Both ratios are height over width. If they are equal, neither branch runs and
                // the cover keeps whatever scale it already had, including scale set during an
                // earlier bind of this holder.
                float imageRadio = imageHeight * 1.0f / imageWidth;
                float screenRadio = mManger.getHeight() * 1.0f / mManger.getWidth();
                if (imageRadio > screenRadio) {
                    // For a 1080x1920 page (ratio 1.78) and a 500x2000 image (ratio 4.0), 1.78 <
                    // 2.0, so scaleX = (1920*500/2000)/1080 ≈ 0.444. For a 1000x2000 image (ratio
                    // 2.0), 1.78 < 1.0 is false, so scaleY = (2000*1080/1000)/1920 = 1.125.
                    if (screenRadio < imageRadio / 2) {
                        final float scaleX = ((mManger.getHeight() * 1.0f * imageWidth / imageHeight) / mManger.getWidth());
                        // Only an infinite result can exceed Float.MAX_VALUE, which happens when a
                        // size is zero. The callback then returns before setting any drawable.
                        if (scaleX > Float.MAX_VALUE) return;
                        holder.cover.setScaleY(1);
                        holder.cover.setScaleX(scaleX);
                    } else {
                        final float scaleY = (imageHeight * 1.0f * mManger.getWidth() / imageWidth) / mManger.getHeight();
                        if (scaleY > Float.MAX_VALUE) return;
                        holder.cover.setScaleX(1);
                        holder.cover.setScaleY(scaleY);
                    }
                } else if (imageRadio < screenRadio) {
                    // For a 1000x1500 image (ratio 1.5) on a 1.78 page, 1.5 > 1.45, so scaleX =
                    // 1000*1920/1500/1080 ≈ 1.185. For a 1920x1080 image (ratio 0.5625), scaleY =
                    // (1080*1080/1920)/1920 ≈ 0.316.
                    if (imageRadio > 1.45) {
                        float scaleX = imageWidth * 1.0f * mManger.getHeight() / imageHeight / mManger.getWidth();
                        if (scaleX > Float.MAX_VALUE) return;
                        holder.cover.setScaleY(1f);
                        holder.cover.setScaleX(scaleX);
                    } else {
                        float scaleY = (mManger.getWidth() * 1.0f * imageHeight / imageWidth) / mManger.getHeight();
                        holder.cover.setScaleX(1f);
                        // Here scaleX is already reset to 1 before the infinity check, unlike in
                        // the other three branches.
                        if (scaleY > Float.MAX_VALUE) return;
                        holder.cover.setScaleY(scaleY);
                    }
                }
                // The drawable is set only after the scale is applied. A null drawable leaves the
                // cover that was cleared above.
                if (drawable != null) holder.cover.setImageDrawable(drawable);
            }
        });
        if (item.getProvider() != null) {
            ImageLoader.loadCpRound(holder.avatar, item.getProvider().getAvatar());
            holder.cpName.setVisibility(View.VISIBLE);
            String text = "";
            // The "@" prefix is added only in the STYLE_RIGHT layout. All other styles show the
            // bare provider name.
            if (LittleVideoConfig.getInstance().getLittleVideoStyle() == LittleVideoConfig.LittleVideoStyle.STYLE_RIGHT)
                text = "@";
            holder.cpName.setText(text + item.getProvider().getName());
        } else {
            holder.cpName.setVisibility(View.GONE);
        }
        // commentContainer's tag is also the object the cache listener compares against, so it
        // must hold the current item.
        holder.commentContainer.setTag(item);
        holder.heart.setTag(item);
        holder.share.setTag(item);
        holder.headContainer.setTag(item);
        holder.likeCount.setText(YLMathUtil.toRoundString(item.getLike_num()));
        holder.littleVideoUiView.setLike(item.isLike());
        // Hidden on every bind so a recycled row cannot keep an overlay from another item. It is
        // shown again below only if this item carries a usable ad.
        holder.adCoolImage.setVisibility(View.GONE);

        //广告 cool
        if (item.getCoolEntity() instanceof AdEntity) {
            final AdEntity coolEntity = (AdEntity) item.getCoolEntity();
            // Shown only for a successful ad that has at least one material. Only the first
            // material's image is loaded.
            if (coolEntity.isSuccess() && coolEntity.getMaterials() != null && !coolEntity.getMaterials().isEmpty()) {
                holder.adCoolImage.setVisibility(View.VISIBLE);
                // Width and height come from the ad's extra data in dp and are converted to
                // pixels.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FSScreen.dip2px(holder.adCoolImage.getContext(), coolEntity.getExtraData().getCool().w), FSScreen.dip2px(holder.adCoolImage.getContext(), coolEntity.getExtraData().getCool().h));
                int left = 0;
                int right = 0;
                int top = 0;
                int bottom = 0;
                // p picks the anchor. 1 is top-left with x and y as the left and top margins. 2 is
                // top-right with x as the right margin. 3 is bottom-left with y as the bottom
                // margin. Any other value leaves the image at top-left with zero margins.
                if (coolEntity.getExtraData().getCool().p == 1) {
                    left = FSScreen.dip2px(holder.adCoolImage.getContext(), coolEntity.getExtraData().getCool().x);
                    top = FSScreen.dip2px(holder.adCoolImage.getContext(), coolEntity.getExtraData().getCool().y);
                } else if (coolEntity.getExtraData().getCool().p == 2) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    right = FSScreen.dip2px(holder.adCoolImage.getContext(), coolEntity.getExtraData().getCool().x);
                    top = FSScreen.dip2px(holder.adCoolImage.getContext(), coolEntity.getExtraData().getCool().y);
                } else if (coolEntity.getExtraData().getCool().p == 3) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    left = FSScreen.dip2px(holder.adCoolImage.getContext(), coolEntity.getExtraData().getCool().x);
                    bottom = FSScreen.dip2px(holder.adCoolImage.getContext(), coolEntity.getExtraData().getCool().y);
                }
                params.setMargins(left, top, right, bottom);
                holder.adCoolImage.setLayoutParams(params);
                // The YLReport show event is sent only while the show state is below 1, but
                // reportShowOld runs on every bind.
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
                // The click listener is replaced on every bind, so it always captures this bind's
                // coolEntity.
                holder.adCoolImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same state rule as the show report applies: the YLReport click event
                        // fires only while the click state is below 1, and the jump runs on every
                        // click.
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
                ImageLoader.load(holder.adCoolImage, coolEntity.getMaterials().get(0).getImg());
            }
        }

        updateAlbumView(holder, item);
    }


    /**
     * Hides both album entries first, then shows at most one. A positive order_num shows the
     * right-side AlbumView with the current mAlbumState; zero or less shows the bottom bar. A
     * click goes to mAlbumOperationListener when one is set. Otherwise it opens
     * LittleAlbumActivity and reports the click. The show event is reported on every bind of an
     * item that has album info, so rebinding the same row reports it again.
     */
    private void updateAlbumView(final InnerViewHolder holder, final MediaInfo item) {
        final MediaAlbumInfo albumInfo = item.getAlbumInfo();
        holder.albumView.setVisibility(View.GONE);
        holder.albumBottomView.setVisibility(View.GONE);
        if (albumInfo != null) {
            //右侧专辑入口
            int order_num = albumInfo.getOrder_num();
            if (order_num > 0) {
                holder.albumView.setVisibility(View.VISIBLE);
                holder.albumView.setAlbumTitle(item.getAlbumInfo().getDisplay());
                holder.albumView.loadIcon(item.getAlbumInfo().getIcon());
                holder.albumView.setState(mAlbumState);
                holder.albumView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAlbumOperationListener != null) {
                            mAlbumOperationListener.onAlbumClicked();
                        } else {
                            LittleAlbumActivity.start(holder.itemView.getContext(), item);
                            YLReport.instance().reportAlbumEvent(UserPage.PPLAY, UserEvent.ALBUM_CLICK, albumInfo.getAlbum_id(), item.getVideo_id(), albumInfo.getOrder_num());
                        }
                    }
                });
            } else {
                holder.albumBottomView.setVisibility(View.VISIBLE);
                holder.albumBottomView.setAlbumTitle(item.getAlbumInfo().getDisplay());
                holder.albumBottomView.loadIcon(item.getAlbumInfo().getIcon());
                holder.albumBottomView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAlbumOperationListener != null) {
                            mAlbumOperationListener.onAlbumClicked();
                        } else {
                            LittleAlbumActivity.start(holder.itemView.getContext(), item);
                            YLReport.instance().reportAlbumEvent(UserPage.PPLAY, UserEvent.ALBUM_CLICK, albumInfo.getAlbum_id(), item.getVideo_id(), albumInfo.getOrder_num());
                        }
                    }
                });
            }
            // Reported on every bind that has album info, whichever entry is shown.
            YLReport.instance().reportAlbumEvent(UserPage.PPLAY, UserEvent.ALBUM_SHOW, albumInfo.getAlbum_id(), item.getVideo_id(), albumInfo.getOrder_num());
        }
    }

    public void setOnLikeViewListener(OnLikeViewListener listener) {
        onGestureListener = listener;
    }

    public void setCommentListener(LittleVideoCommentListener littleVideoCommentListener) {
        mCommentListener = littleVideoCommentListener;
    }

    public void setHeartListener(LittleVideoLikeListener littleVideoLikeListener) {
        mLikeListener = littleVideoLikeListener;
    }

    public void setAlbumOperationListener(AlbumOperationListener albumOperationListener) {
        mAlbumOperationListener = albumOperationListener;
    }

    public void setAlbumState(int state) {
        mAlbumState = state;
    }

    /**
     * Called with the holder and its adapter position at click time, after the like report has
     * been sent.
     */
    public interface LittleVideoLikeListener {
        void onClickLike(MediaInfo info, InnerViewHolder holder, int position);
    }

    public interface LittleVideoCommentListener {
        void onClickComment(MediaInfo info);
    }

    /**
     * Wired to the comment, share, like and (when enabled) avatar views. Each branch needs the
     * view's MediaInfo tag, so clicks on a row that has never been bound do nothing.
     */
    class ItemOnClickListener implements View.OnClickListener {
        private final InnerViewHolder holder ;
        ItemOnClickListener(InnerViewHolder holder){
            this.holder = holder ;
       }

        @Override
        public void onClick(View v) {
            final MediaInfo info = (MediaInfo) v.getTag();
            if (v.getId() == R.id.ll_comment && info != null) {
                //评论点击
                if (mCommentListener != null) {
                    mCommentListener.onClickComment(info);
                }
                String cpID ;
                // The provider id, or "" when there is no provider, goes into the report. This
                // cpID pattern repeats in the branches below.
                if (info.getProvider()==null) cpID = "";
                else cpID = info.getProvider().getId();
                YLReport.instance().reportUserEvent(UserPage.PPLAY, UserEvent.CLICK_COMMENT, info.getTaskID(), cpID, info.getVideo_id(), 0);
            } else if (v.getId() == R.id.ic_share && info != null) {
                String cpID ;
                if (info.getProvider()==null)cpID = "";
                else cpID = info.getProvider().getId();
                YLReport.instance().reportUserEvent(UserPage.PPLAY, UserEvent.CLICK_SHARE, info.getTaskID(), cpID, info.getVideo_id(), 0);

                //分享回调
                if (LittleVideoConfig.getInstance().getShareCallback() != null) {
                    LittleVideoConfig.getInstance().getShareCallback().onShare(v.getContext(), info);
                }
            } else if (v.getId() == R.id.ic_like && info != null) {
                // The action is chosen from the like state before the listener runs, so a liked
                // item reports "cancel". This class never flips the flag itself; that is left to
                // mLikeListener.
                VideoFeedBackBody body = new VideoFeedBackBody();
                if (info.isLike()){
                    body.setAction("cancel");
                }else {
                    body.setAction("like");
                }
                body.setVideoid(info.getVideo_id());
                YLReport.instance().report(YLReport.EVENT.VIDEO_LIKE,body);

                //点赞
                if (mLikeListener != null) {
                    mLikeListener.onClickLike(info, holder, holder.getAdapterPosition());
                }
                String cpID ;
                if (info.getProvider()==null)cpID = "";
                else cpID = info.getProvider().getId();
                YLReport.instance().reportUserEvent(UserPage.PPLAY, UserEvent.CLICK_LIKE, info.getTaskID(), cpID, info.getVideo_id(), 0);
            } else if (v.getId() == R.id.rl_head && info != null) {
                if (LittleVideoConfig.getInstance().getOnAvatarClickListener() != null) {
                    LittleVideoConfig.getInstance().getOnAvatarClickListener().onAvatarClick();
                }
                // The provider is passed on as is, even when it is null.
                CpDetailActivity.start(v.getContext(), info.getProvider(), 0);

                // Despite its name, taskID holds the provider id, or "" when there is no provider.
                String taskID = info.getProvider() == null ? "" : info.getProvider().getId();
                YLReport.instance().reportUserEvent(UserPage.PPLAY, UserEvent.CLICK_CP, info.getTaskID(), taskID, info.getVideo_id(), 0);
            }else if (v.getId() == R.id.iv_follow){

            }
        }
    }


    /**
     * An inner class, so its gesture callbacks read the outer onGestureListener when they fire.
     */
    public class InnerViewHolder extends RecyclerView.ViewHolder implements OnViewAttachListener {
        public ImageView avatar;
        public ImageView heart;
        public ImageView cover;
        public TextView cpName;
        public ImageView play;
        public ImageView comment;
        public TextView commentText;
        public LinearLayout commentContainer;
        public ImageView share;
        public LinearLayout likeContainer;
        public TextView title;
        public ViewGroup playerLayout;
        public ViewGroup stillLayout;
        public TextView likeCount;
        public CacheListener cacheListener;
        public MediaInfo mediaInfo;
        public RelativeLayout headContainer;
        public LittleVideoUiView littleVideoUiView;
        public LikeView likeView;
        public AdFrameLayout goodAdContainer;
        public ImageView adCoolImage;
        private IYLAdEngine<AdFrameLayout> engine;
        public ImageView follow;
        public AlbumView albumView;
        public AlbumViewBottom albumBottomView;

        public InnerViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            avatar = view.findViewById(R.id.ic_head);
            likeContainer = view.findViewById(R.id.ll_like);
            heart = view.findViewById(R.id.ic_like);
            likeView = view.findViewById(R.id.like_view);
            cover = view.findViewById(R.id.cover);
            playerLayout = view.findViewById(R.id.layout_player);
            stillLayout = view.findViewById(R.id.layout_content);
            play = view.findViewById(R.id.ic_play);
            cpName = view.findViewById(R.id.cpname);
            comment = view.findViewById(R.id.ic_comment);
            commentText = view.findViewById(R.id.tv_comment);
            commentContainer = view.findViewById(R.id.ll_comment);
            share = view.findViewById(R.id.ic_share);
            likeCount = view.findViewById(R.id.tv_like);
            headContainer = view.findViewById(R.id.rl_head);

            littleVideoUiView = view.findViewById(R.id.lv_ui);
            // The bottom padding comes from the config in dp and is applied once, when the holder
            // is built; the ad container gets the same padding.
            littleVideoUiView.setPadding(0, 0, 0,
                    FSScreen.dip2px(itemView.getContext(), LittleVideoConfig.getInstance().getDpTitleBottom()));
            goodAdContainer = view.findViewById(R.id.ad_good_container);
            goodAdContainer.setPadding(0, 0, 0,
                    FSScreen.dip2px(itemView.getContext(), LittleVideoConfig.getInstance().getDpTitleBottom()));
            follow = view.findViewById(R.id.iv_follow);
            adCoolImage = view.findViewById(R.id.ad_cool_image);
            albumView = view.findViewById(R.id.album_view);
            albumBottomView = view.findViewById(R.id.album_bottom_view);
            // A single tap only forwards to the listener. A double tap always reports a "like"
            // action, never "cancel", and does nothing until the row has been bound and heart
            // carries a tag.
            likeView.setOnGestureListener(new LikeView.OnGestureListener() {
                @Override
                public void onSingleClick() {
                    if (onGestureListener != null) {
                        onGestureListener.onSingleClick(InnerViewHolder.this, getAdapterPosition());
                    }
                }

                @Override
                public void onDoubleClick() {
                    if (heart.getTag() != null) {
                        MediaInfo info = (MediaInfo) heart.getTag();
                        VideoFeedBackBody body = new VideoFeedBackBody();
                        body.setAction("like");
                        body.setVideoid(info.getVideo_id());
                        YLReport.instance().report(YLReport.EVENT.VIDEO_LIKE,body);
                        if (onGestureListener != null) {
                            onGestureListener.onDoubleClick(info, InnerViewHolder.this, getAdapterPosition());
                        }
                    }

                }
            });
        }

        @Override
        public void onViewAttachedToWindow() {
            updateFollow();
            updateAdView();
        }

        /**
         * Only an ad whose position is VERTICAL_BOX is handed to littleVideoUiView. If its loaded
         * object is already a View it goes to setAdView; otherwise the entity is set and the view
         * cleared. Every other case clears both. mediaInfo is dereferenced without a check, so
         * this needs a bound holder.
         */
        private void updateAdView() {
            if (mediaInfo.getExtraEntity() instanceof AdEntity) {
                if (AdConstants.AdName.VERTICAL_BOX.value.equals(((AdEntity) mediaInfo.getExtraEntity()).getAdPos())) {
                    AdEntity adEntity = (AdEntity) mediaInfo.getExtraEntity();
                    Object object = adEntity.getLoad();
                    if (object instanceof View){
                        littleVideoUiView.setAdView(adEntity);
                    }else {
                        littleVideoUiView.setAdEntity(adEntity);
                        littleVideoUiView.setAdView(null);
                    }
                } else {
                    littleVideoUiView.setAdEntity(null);
                    littleVideoUiView.setAdView(null);
                }
            } else {
                littleVideoUiView.setAdEntity(null);
                littleVideoUiView.setAdView(null);
            }
        }

        /**
         * Hidden when the provider is already followed. Otherwise it is shown only when FeedConfig
         * enables follow and the user is logged in.
         */
        public void updateFollow(){
            if (mediaInfo!=null&&mediaInfo.getProvider()!=null&& mediaInfo.getProvider().isFollowd()){
                follow.setVisibility(View.GONE);
            }else {
                if (FeedConfig.getInstance().getFollowShow()&& YLUser.getInstance().isLogin()){
                    follow.setVisibility(View.VISIBLE);
                }else {
                    follow.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onViewDetachedFromWindow() {

        }

        @Override
        public boolean isViewAttach() {
            // Always reports the view as not attached.
            return false;
        }

        /**
         * Called by the cache listener with the cached info. Unlike onBindViewHolder, it also
         * refreshes the comment count and follow state, but not the title or cover.
         */
        public void updateInfo(MediaInfo info) {
            littleVideoUiView.setLike(info.isLike());
            likeCount.setText(YLMathUtil.toRoundString(info.getLike_num()));
            commentText.setText(YLMathUtil.toRoundString(info.getComment_num()));
            updateFollow();

        }

        /**
         * true hides the gesture layer, which also stops single- and double-tap handling.
         */
        public void isMobileShow(boolean isMobileShow) {
            if (isMobileShow) {
                likeView.setVisibility(View.GONE);
            } else {
                likeView.setVisibility(View.VISIBLE);
            }
        }
        /**
         * Does something only when the engine is a MagicEngine; any other engine, or null, is
         * ignored.
         */
        public void upAdToImage(){
            if (engine instanceof MagicEngine){
                ((MagicEngine)engine).textUpToImage();
            }
        }

        public void setEngine(IYLAdEngine<AdFrameLayout> engine) {
            this.engine = engine;
        }

        public IYLAdEngine<AdFrameLayout> getEngine(){
            return engine;
        }
    }

    /**
     * Receives taps from the row's LikeView. onDoubleClick also gets the tagged MediaInfo, after
     * the like report has been sent.
     */
    public interface OnLikeViewListener {
        void onSingleClick(RecyclerView.ViewHolder viewHolder, int position);

        void onDoubleClick(MediaInfo mediaInfo, InnerViewHolder holder, int position);
    }
    /**
     * Read when the follow view is clicked; if it is null the click does nothing.
     */
    public LittleVideoFollowListener followListener ;

    public void setFollowListener(LittleVideoFollowListener followListener) {
        this.followListener = followListener;
    }
    public interface LittleVideoFollowListener{
        void onFollowClick(MediaInfo info,int position) ;
    }
}
