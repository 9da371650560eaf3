/*
 * Builds and binds a feed row for one media item: a still cover with title, duration and image, a
 * provider header, like, comment and share controls, and an optional album strip.
 * onCreateViewHolder runs once per holder. It sizes the cover and player areas, applies colors and
 * icons from FeedConfig, and wires every click handler. onBindViewHolder fills the row and stores
 * the bound MediaInfo as a tag on the header; the header, comment, like, share and cache handlers
 * read that tag back to find the current item. Like changes go into MemoryCache, and each holder's
 * CacheListener syncs rows that show the same video. Taps on the cover or the album strip go to
 * the listener set through setOnPlayerListener.
 */
package com.draralio.sdk.ui.feed;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.common.util.CacheListener;
import com.draralio.sdk.common.util.FSString;
import com.draralio.sdk.common.util.MemoryCache;
import com.draralio.sdk.common.util.YLMathUtil;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.report.UserEvent;
import com.draralio.sdk.report.UserPage;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.Constants;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.configs.FeedConfig;
import com.draralio.sdk.ui.configs.PlayerConfig;
import com.draralio.sdk.ui.cp.CpDetailActivity;
import com.draralio.sdk.uibase.ui.adapter.viewholder.ItemViewHolder;
import com.draralio.sdk.uibase.util.ImageLoader;
import com.draralio.sdk.user.YLUser;

public class MediaViewHolder extends ItemViewHolder<MediaInfo, InnerViewHolder> {

    private int width;
    /**
     * Told about each like tap through setLikeListener; it may be null, in which case only the
     * local toggle happens.
     */
    private LikeListener likeListener;
    /**
     * Gets cover and album-strip taps through InnerClassListener; while it is null those taps do
     * nothing.
     */
    private PlayerOnClickListener mPlayerListener;

    @Override
    public InnerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.yl_item_media, parent, false);
        final InnerViewHolder holder = new InnerViewHolder(view);

        // The size is computed once and cached in Constants, so later holders reuse the first
        // width even if the parent's width changes. The height is 16:9 of the width: a 1080-pixel
        // parent gives 1080 * 9 / 16 = 607 after integer division. A stored width of 0 is not
        // final, since the > 0 test computes it again for the next holder.
        final int w = Constants.MEDIA_WIDTH > 0 ? Constants.MEDIA_WIDTH : parent.getWidth();
        final int h = Constants.MEDIA_HEIGHT > 0 ? Constants.MEDIA_HEIGHT : w * 9 / 16;
        Constants.MEDIA_WIDTH = w;
        Constants.MEDIA_HEIGHT = h;
        // The still layout and the player layout get the same w by h size.
        ViewGroup.LayoutParams params1 = holder.mStillLayout.getLayoutParams();
        params1.width = w;
        params1.height = h;
        holder.mStillLayout.setLayoutParams(params1);

        ViewGroup.LayoutParams params2 = holder.mPlayerLayout.getLayoutParams();
        params2.width = w;
        params2.height = h;
        holder.mPlayerLayout.setLayoutParams(params2);

        // The still cover starts playback through the shared InnerClassListener, the same path the
        // album strip uses.
        holder.mStillLayout.setOnClickListener(new InnerClassListener(holder));
        holder.mCpHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header's own tag holds the item set in onBindViewHolder; the instanceof
                // check makes a tap before any bind do nothing.
                Object object = v.getTag(R.id.yl_media);
                if(object instanceof MediaInfo)
                    CpDetailActivity.start(v.getContext(), ((MediaInfo) object).getProvider(), 1);
            }
        });

        // This runs after setOnClickListener because that call makes the view clickable; this line
        // then applies the configured value.
        holder.mCpHeaderLayout.setClickable(FeedConfig.getInstance().getAvatarClickable());

        holder.commentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object object = holder.mCpHeaderLayout.getTag(R.id.yl_media);
                if (object instanceof MediaInfo) {
                    FeedConfig.jump(v.getContext(), (MediaInfo) object);
                }
            }
        });

        if (FeedConfig.getInstance().isLikeShow()) {
            holder.likeContainer.setVisibility(View.VISIBLE);
        } else {
            holder.likeContainer.setVisibility(View.GONE);
        }

        // Comment controls show when the comment type is 1 or more and are hidden otherwise. Like
        // and comment visibility are fixed when the holder is created, while share visibility is
        // set again on each bind.
        if (PlayerConfig.getInstance().getCommentType() >= 1) {
            holder.commentContainer.setVisibility(View.VISIBLE);
        } else {
            holder.commentContainer.setVisibility(View.GONE);
        }

        holder.likeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object object = holder.mCpHeaderLayout.getTag(R.id.yl_media);
                if (object instanceof MediaInfo) {
                    // The external listener is called before the toggle, so it sees the like flag
                    // and count as they were before the tap.
                    if (likeListener != null) {
                        likeListener.likeVideo((MediaInfo) object);
                    }
                    // Flips the like flag and moves the count by one. For example, a liked item
                    // with 12 becomes unliked with 11. The icon and the text then follow the new
                    // state.
                    if (((MediaInfo) object).isLike()) {
                        ((MediaInfo) object).setIsLike(0);
                        ((MediaInfo) object).setLike_num(((MediaInfo) object).getLike_num() - 1);
                        holder.imageLike.setImageResource(FeedConfig.getInstance().getUnLikeDrawable());
                    } else {
                        ((MediaInfo) object).setIsLike(1);
                        ((MediaInfo) object).setLike_num(((MediaInfo) object).getLike_num() + 1);
                        holder.imageLike.setImageResource(FeedConfig.getInstance().getLikeDrawable());
                    }
                    holder.textLike.setText(YLMathUtil.toRoundString(((MediaInfo) object).getLike_num()));
                    // Stores the updated item under its video id; this holder's cache listener
                    // ignores changes whose object is its own item.
                    MemoryCache.getInstance().put(((MediaInfo) object).getVideo_id(), ((MediaInfo) object));
                }
            }
        });
        holder.imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object object = holder.mCpHeaderLayout.getTag(R.id.yl_media);
                if (object instanceof MediaInfo) {
                    FeedConfig.getInstance().onShare(holder.imageShare.getContext(), (MediaInfo) object);
                }
            }
        });
        // Updates this row when a different MediaInfo object with the same video id arrives
        // carrying a different like flag.
        holder.cacheListener = new CacheListener() {
            @Override
            public void onCacheMediaChange(MediaInfo mediaInfo) {
                Object object = holder.mCpHeaderLayout.getTag(R.id.yl_media);
                // The identity check skips this holder's own object, which the like tap has
                // already updated.
                if (object instanceof MediaInfo && mediaInfo != object) {
                    if (mediaInfo.getVideo_id().equals(((MediaInfo) object).getVideo_id())) {
                        // Returning when the flags already match keeps the count from moving twice
                        // for the same change.
                        if (((MediaInfo) object).isLike() == mediaInfo.isLike()) return;
                        ((MediaInfo) object).setIsLike(mediaInfo.getIsLike());
                        // The count moves by one in the direction of the new flag each time the
                        // flag changes.
                        if (((MediaInfo) object).isLike()) {
                            ((MediaInfo) object).setLike_num(((MediaInfo) object).getLike_num() + 1);
                            holder.imageLike.setImageResource(FeedConfig.getInstance().getLikeDrawable());
                        } else {
                            ((MediaInfo) object).setLike_num(((MediaInfo) object).getLike_num() - 1);
                            holder.imageLike.setImageResource(FeedConfig.getInstance().getUnLikeDrawable());
                        }
                        holder.textLike.setText(YLMathUtil.toRoundString(((MediaInfo) object).getLike_num()));
                    }
                }
            }
        };
        // Registered once per created holder, not per bind, so one listener follows whatever item
        // is bound later through the header tag.
        MemoryCache.getInstance().addListener(holder.cacheListener);


        // FeedConfig supplies color resource ids, which are resolved against each view's context
        // through ContextCompat.
        holder.mVideoFrom.setTextColor(
                ContextCompat.getColor(holder.mVideoFrom.getContext(), FeedConfig.getInstance().getTextFromColor()));
        holder.mCpNameTv.setTextColor(
                ContextCompat.getColor(holder.mCpNameTv.getContext(), FeedConfig.getInstance().getTextAuthorColor()));
        holder.textLike.setTextColor(
                ContextCompat.getColor(holder.textLike.getContext(), FeedConfig.getInstance().getTextNumColor()));
        holder.textComment.setTextColor(
                ContextCompat.getColor(holder.textComment.getContext(), FeedConfig.getInstance().getTextNumColor()));

        holder.imageComment.setImageResource(FeedConfig.getInstance().getCommentDrawable());
        holder.imageShare.setImageResource(FeedConfig.getInstance().getShareDrawable());

        // 合辑section
        holder.bottomAlbum.albumTitle.setTextColor(
                ContextCompat.getColor(holder.mCpNameTv.getContext(), FeedConfig.getInstance().getTextAuthorColor()));
        // The album strip starts the same play path as the cover.
        holder.bottomAlbum.setOnClickListener(new InnerClassListener(holder));
        holder.bottomAlbum.setBackgroundColor(ContextCompat.getColor(holder.textComment.getContext(), FeedConfig.getInstance().getAlbumBackgroundColor()));

        return holder;
    }

    @Override
    public void onBindViewHolder(final InnerViewHolder holder, int position, final MediaInfo item) {
        // A null item leaves the holder showing whatever it bound last.
        if (item == null) return;
        // Kept on the holder so code that receives the holder through PlayerOnClickListener.play
        // can reach the item.
        holder.mMediaInfo = item;
        // When no user is logged in, a cached copy of the same video overrides the item's like
        // flag, so a like toggled earlier shows again after rebinding. Only the flag comes from
        // the cache, not the count.
        if (!YLUser.getInstance().isLogin() && MemoryCache.getInstance().getMediaInfo(item.getVideo_id()) != null) {
            item.setIsLike(MemoryCache.getInstance().getMediaInfo(item.getVideo_id()).getIsLike());
        }
        holder.mMediaTitleTv.setText(item.getTitle());
        ImageLoader.loadWithDefault(holder.mMediaCoverIv, item.getImage(), R.drawable.yl_ui_bg_video_place_holder);
        holder.mMediaTimeTv.setText(FSString.formatDuration(item.getDuration()));
        // Play-count views are hidden on every bind.
        holder.mPlayCountDivideView.setVisibility(View.GONE);
        holder.mPlayCountTv.setVisibility(View.GONE);

        // The provider name and avatar show only when the provider exists and has a non-empty id
        // and a non-empty name; otherwise both are hidden.
        if (item.getProvider() != null && !TextUtils.isEmpty(item.getProvider().getId()) && !TextUtils.isEmpty(item.getProvider().getName())) {
            holder.mCpNameTv.setVisibility(View.VISIBLE);
            holder.mCpHeaderIv.setVisibility(View.VISIBLE);
            holder.mCpNameTv.setText(item.getProvider().getName());
            ImageLoader.loadCpRound(holder.mCpHeaderIv, item.getProvider().getAvatar());
        } else {
            holder.mCpNameTv.setVisibility(View.GONE);
            holder.mCpHeaderIv.setVisibility(View.GONE);
        }
        if (FeedConfig.getInstance().isShareShow()) {
            holder.imageShare.setVisibility(View.VISIBLE);
        } else {
            holder.imageShare.setVisibility(View.GONE);
        }
        if (item.isLike()) {
            holder.imageLike.setImageResource(FeedConfig.getInstance().getLikeDrawable());
        } else {
            holder.imageLike.setImageResource(FeedConfig.getInstance().getUnLikeDrawable());
        }
        // The tag is set on every bind so the handlers wired in onCreateViewHolder act on the
        // current item and not on the first one bound.
        holder.mCpHeaderLayout.setTag(R.id.yl_media, item);
        // Set to visible on each bind so a reused holder shows its cover.
        holder.mStillLayout.setVisibility(View.VISIBLE);
        holder.textLike.setText(YLMathUtil.toRoundString(item.getLike_num()));
        holder.textComment.setText(YLMathUtil.toRoundString(item.getComment_num()));

        if (item.getAlbumInfo() != null) {
            holder.bottomAlbum.setVisibility(View.VISIBLE);
            holder.bottomAlbum.setAlbumTitle(item.getAlbumInfo().getDisplay());
            holder.bottomAlbum.loadIcon(item.getAlbumInfo().getIcon());
            // An album show event is reported on every bind of an album item, so binding the same
            // row again reports it again.
            YLReport.instance().reportAlbumEvent(UserPage.PPLAY,
                    UserEvent.ALBUM_SHOW,
                    item.getAlbumInfo().getAlbum_id(), item.getVideo_id(), item.getAlbumInfo().getOrder_num());
        } else {
            holder.bottomAlbum.setVisibility(View.GONE);
        }
    }

    public void setLikeListener(LikeListener likeListener) {
        this.likeListener = likeListener;
    }

    /**
     * Keeps its own holder so the play listener receives the row that was tapped. mPlayerListener
     * is read at tap time, so a listener set after the holder was created still gets the taps.
     */
    private class InnerClassListener implements View.OnClickListener {
        private final InnerViewHolder innerViewHolder;

        InnerClassListener(InnerViewHolder innerViewHolder) {
            this.innerViewHolder = innerViewHolder;
        }

        @Override
        public void onClick(View v) {
            if (mPlayerListener != null)
                mPlayerListener.play(innerViewHolder);
        }
    }

    /**
     * Called with the tapped item before its like flag is flipped locally.
     */
    public interface LikeListener {
        void likeVideo(MediaInfo video);
    }

    public void setOnPlayerListener(PlayerOnClickListener playerListenr) {
        this.mPlayerListener = playerListenr;
    }

    /**
     * Receives the holder whose cover or album strip was tapped.
     */
    public abstract static class PlayerOnClickListener {

        public abstract void play(InnerViewHolder holder);
    }
}
