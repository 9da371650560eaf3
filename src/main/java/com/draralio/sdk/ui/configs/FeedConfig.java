/*
 * Process-wide settings for the feed and playback UI: colour and drawable resource ids, visibility
 * and behaviour flags, a player style and optional callbacks, all held on one lazily created
 * instance. Host code configures it through setters, most of which return this for chaining, and
 * UI code reads the values back through getters. jump routes a tapped MediaInfo: the registered
 * OnClickListener can claim the tap first, then the ad configuration's play style can force the
 * web style, and the resulting style selects WebActivity or VideoActivity. Callbacks left unset
 * stay null, and onShare and onClick treat null as nothing to do.
 */
package com.draralio.sdk.ui.configs;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.player.UserCallback;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.entity.AdConfig;
import com.draralio.sdk.ui.feed.MediaViewHolder;
import com.draralio.sdk.ui.video.VideoActivity;
import com.draralio.sdk.ui.web.WebActivity;

/**
 * 自定义播放器样式。
 */
public class FeedConfig {

    /**
     * Only STYLE_WEB changes routing in jump; every other value, including the default 0, opens
     * VideoActivity.
     */
    public static final int STYLE_NATIVE = 0;//预留字段
    public static final int STYLE_FEED_PLAY = 1;//样式播放器
    public static final int STYLE_NATIVE_FEED = 3;//Native播放
    public static final int STYLE_WEB = 4;//web播放
    /**
     * Defaults to 0 (STYLE_NATIVE); jump may overwrite it with STYLE_WEB, and that change remains
     * for later calls.
     */
    private int mPlayerStyle;//设置详情播放器样式

    private boolean likeShow = true;
    private boolean avatarClickable = true; //头像是否可以点击
    private boolean followShow = true;//关注按钮 是否显示
    private boolean followChannelAvailable = true;//是否进入频道页
    private boolean shareShow = true;//分享按钮 是否显示
    private boolean feedPlayAuto = false;//是否自动播放
    private boolean swipeRefreshEnable = true;//是否打开下拉刷新 默认打开

    /**
     * These fields hold colour resource ids, not ARGB values, so pass R.color ids to the setters.
     */
    @ColorRes
    private int titleSelectColor = R.color.yl_3B98FC;
    @ColorRes
    private int titleUnSelectColor = R.color.yl_color_6;
    @ColorRes
    private int feedBackgroundColor = R.color.white;
    @ColorRes
    private int albumBackgroundColor = R.color.yl_color_9;
    @ColorRes
    private int textAuthorColor = R.color.yl_black;
    @ColorRes
    private int textFromColor = R.color.yl_9F9F9F;
    @ColorRes
    private int textNumColor = R.color.yl_color_6;

    /**
     * Drawable resource ids for the share, comment and like icons; likeDrawable and unLikeDrawable
     * cover the two like states.
     */
    @DrawableRes
    private int shareDrawable = R.drawable.yl_ui_ic_video_share;
    @DrawableRes
    private int commentDrawable = R.drawable.yl_ui_ic_video_comment;
    @DrawableRes
    private int likeDrawable = R.drawable.yl_ui_ic_video_praised;
    @DrawableRes
    private int unLikeDrawable = R.drawable.yl_ui_ic_video_praise;

    /**
     * All callbacks are null until set; shareCallBack and mClickListener are checked for null
     * inside onShare and onClick, but the getters return nulls unchanged to callers.
     */
    private OnClickListener mClickListener;
    private ShareCallback shareCallBack;
    private LikeCallback likeCallback;
    private CommentCallback commentCallback;
    private UserCallback mCallback;
    private OnRelateVideoListener onRelateVideoListener;

    /**
     * Double-checked locking on the volatile mInstance declared below, so concurrent first calls
     * share one instance.
     */
    public static FeedConfig getInstance() {
        if (mInstance == null) {
            synchronized (FeedConfig.class) {
                if (mInstance == null) {
                    mInstance = new FeedConfig();
                }
            }
        }
        return mInstance;
    }

    private static volatile FeedConfig mInstance;

    /**
     * Like the colour setters, these return this so calls can be chained on getInstance().
     */
    public FeedConfig setShareDrawable(int shareDrawable) {
        this.shareDrawable = shareDrawable;
        return this;
    }

    public FeedConfig setCommentDrawable(int commentDrawable) {
        this.commentDrawable = commentDrawable;
        return this;
    }

    public FeedConfig setLikeDrawable(int likeDrawable) {
        this.likeDrawable = likeDrawable;
        return this;
    }

    public FeedConfig setUnLikeDrawable(int unLikeDrawable) {
        this.unLikeDrawable = unLikeDrawable;
        return this;
    }

    public int getUnLikeDrawable() {
        return unLikeDrawable;
    }

    public int getShareDrawable() {
        return shareDrawable;
    }

    public int getCommentDrawable() {
        return commentDrawable;
    }

    public int getLikeDrawable() {
        return likeDrawable;
    }


    public FeedConfig setTextNumColor(@ColorRes int textNumColor) {
        this.textNumColor = textNumColor;
        return this;
    }

    public FeedConfig setTextFromColor(@ColorRes int textFromColor) {
        this.textFromColor = textFromColor;
        return this;
    }

    public FeedConfig setFeedBackgroundColor(@ColorRes int feedBackgroundColor) {
        this.feedBackgroundColor = feedBackgroundColor;
        return this;
    }

    public FeedConfig setAlbumBackgroundColor(@ColorRes int albumBackgroundColor) {
        this.albumBackgroundColor = albumBackgroundColor;
        return this;
    }


    public FeedConfig setTextAuthorColor(@ColorRes int textAuthorColor) {
        this.textAuthorColor = textAuthorColor;
        return this;
    }

    public int getTextNumColor() {
        return textNumColor;
    }

    public int getTextFromColor() {
        return textFromColor;
    }


    public int getTextAuthorColor() {
        return textAuthorColor;
    }


    public int getFeedBackgroundColor() {
        return feedBackgroundColor;
    }

    public int getAlbumBackgroundColor() {
        return albumBackgroundColor;
    }

    public int getTitleSelectColor() {
        return titleSelectColor;
    }

    public int getTitleUnSelectColor() {
        return titleUnSelectColor;
    }

    public FeedConfig setTitleSelectColor(@ColorRes int titleSelectColor) {
        this.titleSelectColor = titleSelectColor;
        return this;
    }

    public FeedConfig setTitleUnSelectColor(@ColorRes int titleUnSelectColor) {
        this.titleUnSelectColor = titleUnSelectColor;
        return this;
    }

    public FeedConfig setFeedPlayAuto(boolean feedPlayAuto) {
        this.feedPlayAuto = feedPlayAuto;
        return this;
    }

    public boolean getFeedPlayAuto() {
        return feedPlayAuto;
    }


    /**
     * 设置喜欢按钮是否显示
     *
     * @param likeShow boolean
     */
    public void setShowLike(boolean likeShow) {
        // Returns void, as do the other visibility setters here, so these calls can't be chained
        // with the fluent setters.
        this.likeShow = likeShow;
    }

    public boolean isShareShow() {
        return shareShow;
    }

    /**
     * 设置分享按钮是否显示
     *
     * @param shareShow boolean
     */
    public void setShareShow(boolean shareShow) {
        this.shareShow = shareShow;
    }

    public boolean isLikeShow() {
        return likeShow;
    }

    /**
     * One MediaViewHolder shared by every reader of this instance; null until setViewHolder is
     * called.
     */
    private MediaViewHolder mFeedMediaViewHolder;

    public FeedConfig setViewHolder(MediaViewHolder feedMediaViewHolder) {
        this.mFeedMediaViewHolder = feedMediaViewHolder;
        return this;
    }

    //是否下拉刷新
    public boolean isSwipeRefreshEnable() {
        return swipeRefreshEnable;
    }

    //设置是否下拉刷新
    public void setSwipeRefreshEnable(boolean swipeRefreshEnable) {
        this.swipeRefreshEnable = swipeRefreshEnable;
    }

    public MediaViewHolder getViewHolder() {
        return mFeedMediaViewHolder;
    }

    /**
     * This listener decides, tap by tap, whether jump stops before the SDK opens a screen; see
     * onClick.
     */
    public FeedConfig setOnItemClickListener(OnClickListener onItemClickListener) {
        this.mClickListener = onItemClickListener;
        return this;
    }


    public FeedConfig setShareCallBack(ShareCallback mShareCallBack) {
        this.shareCallBack = mShareCallBack;
        return this;
    }

    public FeedConfig setCommentCallback(CommentCallback commentCallback) {
        this.commentCallback = commentCallback;
        return this;
    }

    public FeedConfig setLikeCallback(LikeCallback likeCallback) {
        this.likeCallback = likeCallback;
        return this;
    }

    public LikeCallback getLikeCallback() {
        return likeCallback;
    }

    public CommentCallback getCommentCallback() {
        return commentCallback;
    }

    public FeedConfig setUserCallback(UserCallback mCallback) {
        this.mCallback = mCallback;
        return this;
    }

    public UserCallback getCallback() {
        return mCallback;
    }

    /**
     * Does nothing when no ShareCallback is set; otherwise passes the context and info on
     * unchanged.
     */
    public void onShare(Context context, MediaInfo info) {
        if (shareCallBack != null) {
            shareCallBack.onShare(context, info);
        }
    }

    //统一跳转方法
    public static void jump(Context mContext, MediaInfo mediaInfo) {
        // A true result means the host handled the tap, and no SDK screen is opened; with no
        // listener set, onClick returns false.
        boolean isDealed = FeedConfig.getInstance().onClick(mContext, mediaInfo);
        if (isDealed) //开发者已处理，sdk 不再处理
            return;

        // This writes to the singleton, so once getNetPlayStyle() returns 2 the web style stays
        // for later jumps even if that value changes.
        if (AdConfig.getInstance().getNetPlayStyle() == 2){//播放样式Web化
            FeedConfig.getInstance().setPlayerStyle(FeedConfig.STYLE_WEB);
        }
        // Example: with the default style 0 and a net play style other than 2, VideoActivity
        // opens; after the override above, WebActivity opens with the item's H5 URL and title.
        switch (FeedConfig.getInstance().getPlayerStyle()) {
            case FeedConfig.STYLE_WEB:
                WebActivity.start(mContext, mediaInfo.getH5_url(), mediaInfo.getTitle());
                break;
            default:
                VideoActivity.start(mContext, mediaInfo);
                break;
        }

    }

    /**
     * Returning true claims the tap and stops jump's own navigation.
     */
    public interface OnClickListener {
        boolean onClick(Context context, MediaInfo mediaInfo);
    }


    public boolean onClick(Context context, MediaInfo mediaInfo) {
        // Short-circuits to false when no listener is registered.
        return mClickListener != null && mClickListener.onClick(context, mediaInfo);
    }


    //详情播放器样式
    public FeedConfig setPlayerStyle(int playerStyle) {
        // No range check: any int is stored, and jump treats every value other than STYLE_WEB as a
        // VideoActivity launch.
        this.mPlayerStyle = playerStyle;
        return this;
    }

    public int getPlayerStyle() {
        return mPlayerStyle;
    }


    public FeedConfig setOnRelateVideoListener(OnRelateVideoListener onRelateVideoListener) {
        this.onRelateVideoListener = onRelateVideoListener;
        return this;

    }

    public OnRelateVideoListener getOnRelateVideoListener() {
        return onRelateVideoListener;
    }

    public void setAvatarClickable(boolean avatarClickable) {
        // Stored for readers; defaults to true, like followShow and followChannelAvailable.
        this.avatarClickable = avatarClickable;
    }

    public boolean getAvatarClickable() {
        return avatarClickable;
    }

    public void setFollowShow(boolean followShow) {
        this.followShow = followShow;
    }

    public boolean getFollowShow() {
        return followShow;
    }

    public void setFollowChannelAvailable(boolean followChannelAvailable) {
        this.followChannelAvailable = followChannelAvailable;
    }

    public boolean getFollowChannelAvailable() {
        return followChannelAvailable;
    }

}
