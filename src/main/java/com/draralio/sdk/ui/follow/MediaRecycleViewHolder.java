/*
 * Binds one video item to a feed cell, showing its cover, title, duration, provider, like and
 * comment counts, and like, comment and share controls. The constructor looks up the child views,
 * wires the click handlers, applies styling from FeedConfig and PlayerConfig, and registers a
 * cache listener with MemoryCache. onBindViewHolder fills the views and stores the bound item as a
 * tag on the provider header layout. The like, comment, share and cache handlers read the item
 * back from that tag, so they always act on the item most recently bound to this recycled cell. A
 * like tap flips the item's flag and count and stores the item in MemoryCache under its video id.
 */
package com.draralio.sdk.ui.follow;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralio.sdk.common.util.CacheListener;
import com.draralio.sdk.common.util.FSString;
import com.draralio.sdk.common.util.MemoryCache;
import com.draralio.sdk.common.util.YLMathUtil;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.configs.FeedConfig;
import com.draralio.sdk.ui.configs.PlayerConfig;
import com.draralio.sdk.ui.cp.CpDetailActivity;
import com.draralio.sdk.ui.feed.MediaViewHolder;
import com.draralio.sdk.ui.littlevideo.LittleVideoActivity;
import com.draralio.sdk.uibase.util.ImageLoader;
import com.draralio.sdk.user.YLUser;

import java.util.ArrayList;

public class MediaRecycleViewHolder extends RecyclerView.ViewHolder {
    public TextView mCpNameTv;
    public TextView mMediaTitleTv;
    public ImageView mMediaCoverIv;
    public TextView mMediaTimeTv;
    public TextView mPlayCountTv;
    public ImageView mPlayIv;
    public RelativeLayout mStillLayout;
    public ImageView mCpHeaderIv;
    public View mInfoLayout;
    public ViewGroup mCpHeaderLayout;
    public ViewGroup mPlayerLayout;
    private TextView mVideoFrom;
    public View mPlayCountDivideView;
    public LinearLayout mVideoCell;

    /**
     * Item last bound by onBindViewHolder; the whole-cell click reads it, and until the first bind
     * it is null, so that click does nothing.
     */
    public MediaInfo mMediaInfo;
    /**
     * Told about each like tap before this holder flips the flag, so it sees the item's state from
     * before the tap; when null, only the local flip happens.
     */
    public MediaViewHolder.LikeListener likeListener;
    public ImageView imageLike;
    public ImageView imageComment;
    public ImageView imageShare;
    public TextView textLike;
    public TextView textComment;
    /**
     * Kept in a field and added to MemoryCache at the end of the constructor; it updates this cell
     * when another copy of the same video changes its like flag.
     */
    public CacheListener cacheListener;
    public ViewGroup likeContainer;
    public ViewGroup commentContainer;

    public MediaRecycleViewHolder(@NonNull View itemView) {
        super(itemView);

        // A provider of type 1 goes through FeedConfig.jump; any other type, or no provider at
        // all, opens LittleVideoActivity with a list that holds just this item.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaInfo != null) {
                    if (mMediaInfo.getProvider()!=null && mMediaInfo.getProvider().getType() == 1) {
                        FeedConfig.jump(v.getContext(), mMediaInfo);
                    } else {
                        ArrayList<MediaInfo> temp = new ArrayList<>();
                        temp.add(mMediaInfo);
                        LittleVideoActivity.start(itemView.getContext(), temp);
                    }
                }
            }
        });

        // Must run before the wiring below, because mCpHeaderLayout, commentContainer,
        // likeContainer and imageShare stay null until initView sets them.
        initView(itemView);
        mCpHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object object = v.getTag(R.id.yl_media);
                if (object instanceof MediaInfo && ((MediaInfo) object).getProvider() != null) {
                    // The provider type is passed modulo 2, so type 3 gives 1 and type 2 gives 0.
                    CpDetailActivity.start(v.getContext(), ((MediaInfo) object).getProvider(), ((MediaInfo) object).getProvider().getType() % 2);
                }
            }
        });
        commentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the tag set in onBindViewHolder; before any bind there is no tag and the
                // tap is ignored.
                Object object = mCpHeaderLayout.getTag(R.id.yl_media);
                if (object instanceof MediaInfo) {
                    FeedConfig.jump(v.getContext(), (MediaInfo) object);
                }
            }
        });
        likeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object object = mCpHeaderLayout.getTag(R.id.yl_media);
                if (object instanceof MediaInfo) {
                    // The listener is called before the toggle below, so it receives the item with
                    // its old like flag.
                    if (likeListener != null) {
                        likeListener.likeVideo((MediaInfo) object);
                    }
                    // Toggles the flag and moves the count by one, for example liked with 12
                    // becomes unliked with 11, and swaps the icon to match.
                    if (((MediaInfo) object).isLike()) {
                        ((MediaInfo) object).setIsLike(0);
                        int num = ((MediaInfo) object).getLike_num() - 1;
                        ((MediaInfo) object).setLike_num(num);
                        imageLike.setImageResource(FeedConfig.getInstance().getUnLikeDrawable());
                    } else {
                        ((MediaInfo) object).setIsLike(1);
                        int num = ((MediaInfo) object).getLike_num() + 1;
                        ((MediaInfo) object).setLike_num(num);
                        imageLike.setImageResource(FeedConfig.getInstance().getLikeDrawable());
                    }
                    textLike.setText(YLMathUtil.toRoundString(((MediaInfo) object).getLike_num()));
                    // Stores the changed item under its video id; onBindViewHolder reads this
                    // cache back when the user is not logged in.
                    MemoryCache.getInstance().put(((MediaInfo) object).getVideo_id(), (MediaInfo) object);
                }
            }
        });
        // Like, comment and share visibility is decided once, when the holder is built, so a
        // recycled cell keeps these settings across binds.
        if (FeedConfig.getInstance().isLikeShow()) {
            likeContainer.setVisibility(View.VISIBLE);
        } else {
            likeContainer.setVisibility(View.GONE);
        }
        // Any comment type of 1 or more shows the comment button; 0 or a negative value hides it.
        if (PlayerConfig.getInstance().getCommentType() >= 1) {
            commentContainer.setVisibility(View.VISIBLE);
        } else {
            commentContainer.setVisibility(View.GONE);
        }
        if (FeedConfig.getInstance().isShareShow()) {
            imageShare.setVisibility(View.VISIBLE);
        } else {
            imageShare.setVisibility(View.GONE);
        }
        imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object object = mCpHeaderLayout.getTag(R.id.yl_media);
                if (object instanceof MediaInfo) {
                    FeedConfig.getInstance().onShare(imageShare.getContext(), (MediaInfo) object);
                }
            }
        });
        cacheListener = new CacheListener() {
            @Override
            public void onCacheMediaChange(MediaInfo newMedia) {
                Object object = mCpHeaderLayout.getTag(R.id.yl_media);
                // Ignores the item this holder already shows, items with a different video id and
                // items that already have the new like flag. The count is moved one step toward
                // the new flag, for example 10 becomes 11 when the change is a like.
                if (object instanceof MediaInfo && newMedia != object && newMedia.getVideo_id().equals(((MediaInfo) object).getVideo_id())) {
                    if (((MediaInfo) object).isLike() == newMedia.isLike()) return;
                    ((MediaInfo) object).setIsLike(newMedia.getIsLike());
                    if (((MediaInfo) object).isLike()) {
                        ((MediaInfo) object).setLike_num(((MediaInfo) object).getLike_num() + 1);
                        imageLike.setImageResource(FeedConfig.getInstance().getLikeDrawable());
                    } else {
                        ((MediaInfo) object).setLike_num(((MediaInfo) object).getLike_num() - 1);
                        imageLike.setImageResource(FeedConfig.getInstance().getUnLikeDrawable());
                    }
                    textLike.setText(YLMathUtil.toRoundString(((MediaInfo) object).getLike_num()));
                }
            }
        };
        // Icons and text colours come from FeedConfig resource ids that are resolved against each
        // view's context.
        imageComment.setImageResource(FeedConfig.getInstance().getCommentDrawable());
        imageShare.setImageResource(FeedConfig.getInstance().getShareDrawable());
        mVideoFrom.setTextColor(ContextCompat.getColor(mVideoFrom.getContext(), FeedConfig.getInstance().getTextFromColor()));
        mCpNameTv.setTextColor(ContextCompat.getColor(mCpNameTv.getContext(), FeedConfig.getInstance().getTextAuthorColor()));
        textLike.setTextColor(ContextCompat.getColor(textLike.getContext(), FeedConfig.getInstance().getTextNumColor()));
        textComment.setTextColor(ContextCompat.getColor(textComment.getContext(), FeedConfig.getInstance().getTextNumColor()));
        MemoryCache.getInstance().addListener(cacheListener);
    }

    public ImageView coverBack;

    /**
     * Looks up every child view by id; a layout that lacks one of these ids leaves that field
     * null, and the constructor calls right after this then fail.
     */
    private void initView(View view) {
        mPlayerLayout = view.findViewById(R.id.layout_player);
        mStillLayout = view.findViewById(R.id.layout_content);
        mCpNameTv = view.findViewById(R.id.tv_cp_name);
        mMediaTitleTv = view.findViewById(R.id.tv_media_title);
        mMediaCoverIv = view.findViewById(R.id.iv_media_cover);
        mMediaTimeTv = view.findViewById(R.id.tv_media_video_time);
        mPlayCountTv = view.findViewById(R.id.tv_media_play_count);
        mPlayIv = view.findViewById(R.id.iv_media_play);
        mCpHeaderIv = view.findViewById(R.id.iv_cp_head);
        mInfoLayout = view.findViewById(R.id.layout_info);
        mCpHeaderLayout = view.findViewById(R.id.layout_cp_header);
        mVideoCell = view.findViewById(R.id.layout_videocell);
        mPlayCountDivideView = view.findViewById(R.id.v_play_count_divide);

        //interaction
        imageLike = view.findViewById(R.id.ic_like);
        imageComment = view.findViewById(R.id.ic_comment);
        imageShare = view.findViewById(R.id.ic_share);
        textLike = view.findViewById(R.id.tv_like);
        textComment = view.findViewById(R.id.tv_comment);
        likeContainer = view.findViewById(R.id.rl_like);
        commentContainer = view.findViewById(R.id.rl_comment);

        coverBack = view.findViewById(R.id.iv_media_back);
        mVideoFrom = view.findViewById(R.id.text_from);
    }

    /**
     * Any object that is not a MediaInfo leaves mMediaInfo as it was, so the views are filled from
     * the previously bound item.
     */
    public void onBindViewHolder(int position, Object object) {
        if (object instanceof MediaInfo) {
            mMediaInfo = (MediaInfo) object;
        }
        // When logged out, only the like flag is copied from a cached item with the same video id.
        // The count still comes from the bound item.
        if (!YLUser.getInstance().isLogin()) {
            if (MemoryCache.getInstance().getMediaInfo(mMediaInfo.getVideo_id()) != null) {
                mMediaInfo.setIsLike(MemoryCache.getInstance().getMediaInfo(mMediaInfo.getVideo_id()).getIsLike());
            }
        }
        mMediaTitleTv.setText(mMediaInfo.getTitle());
        ImageLoader.loadWithDefault(mMediaCoverIv, mMediaInfo.getImage(), R.drawable.yl_ui_bg_video_place_holder);
        mMediaTimeTv.setText(FSString.formatDuration(mMediaInfo.getDuration()));
        // The play count and its divider are hidden on every bind.
        mPlayCountDivideView.setVisibility(View.GONE);
        mPlayCountTv.setVisibility(View.GONE);
        // The provider name and avatar show only when the provider has both a non-empty id and a
        // non-empty name; otherwise both are hidden.
        if (mMediaInfo.getProvider() != null && !TextUtils.isEmpty(mMediaInfo.getProvider().getId()) && !TextUtils.isEmpty(mMediaInfo.getProvider().getName())) {
            mCpNameTv.setVisibility(View.VISIBLE);
            mCpHeaderIv.setVisibility(View.VISIBLE);
            mCpNameTv.setText(mMediaInfo.getProvider().getName());
            ImageLoader.loadCpRound(mCpHeaderIv, mMediaInfo.getProvider().getAvatar());
        } else {
            mCpNameTv.setVisibility(View.GONE);
            mCpHeaderIv.setVisibility(View.GONE);
        }
        if (mMediaInfo.isLike()) {
            imageLike.setImageResource(FeedConfig.getInstance().getLikeDrawable());
        } else {
            imageLike.setImageResource(FeedConfig.getInstance().getUnLikeDrawable());
        }
        // This tag is the item the like, comment, share and cache handlers act on, so it must be
        // reset on every bind for a recycled cell to stay correct.
        mCpHeaderLayout.setTag(R.id.yl_media, mMediaInfo);

        mStillLayout.setVisibility(View.VISIBLE);
        textLike.setText(YLMathUtil.toRoundString(mMediaInfo.getLike_num()));
        textComment.setText(YLMathUtil.toRoundString(mMediaInfo.getComment_num()));
    }

    public void setLikeListener(MediaViewHolder.LikeListener likeListener) {
        this.likeListener = likeListener;
    }

    public interface LikeListener {
        void likeVideo(MediaInfo mediaInfo);
    }
}
