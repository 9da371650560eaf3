/*
 * Keeps the settings for the little-video screen in one lazily created instance that every caller
 * reaches through getInstance. The settings are a group of callbacks, an optional custom view
 * holder, the layout style of the action buttons, like and share visibility, a title bottom
 * offset, an ad size and a comment mode. Fields are plain with no validation: a setter overwrites
 * the value and a getter returns the last value set, which may be null or the field default.
 * YLUIConfig writes into this same instance, so a value set through either class is seen by both.
 * Most setters return this for chaining, but the share, visibility, style and comment-type setters
 * return void.
 */
package com.draralio.sdk.ui.configs;

import com.draralio.sdk.player.UserCallback;
import com.draralio.sdk.ui.littlevideo.LittleVideoViewHolder;

/**
 * <p>
 * Description:小视频ConfigUtils，添加LittleViewHolder，
 */

public class LittleVideoConfig {

    //小视频的样式,评论，喜欢，分享的位置
    public enum LittleVideoStyle {
        /**
         * STYLE_RIGHT is the starting value of the style field until setLittleVideoStyle changes
         * it.
         */
        STYLE_BOTTOM, STYLE_RIGHT
    }

    /**
     * The field is volatile so a thread that skips the lock in getInstance still sees a fully
     * constructed object.
     */
    private static volatile LittleVideoConfig mInstance;

    /**
     * All callback fields start null and are reset to null by the YLUIConfig unregister methods,
     * so readers must handle null.
     */
    private LikeCallback likeCallback;
    private CommentCallback commentCallback;
    private ShareCallback shareCallback;
    private UserCallback userCallback;
    private AdVideoCallback mAdVideoCallback;
    private onLittleVideoCallBack littleVideoCallBack;
    private LittleVideoViewHolder mLittleVideoViewHolder;
    private OnAvatarClickListener onAvatarClickListener;
    /**
     * The action layout defaults to the right-hand style and the comment mode to showing
     * everything, until someone sets them otherwise.
     */
    private LittleVideoStyle style = LittleVideoStyle.STYLE_RIGHT;
    /**
     * Like and share buttons are visible by default; YLUIConfig.littleLikeShow and littleShareShow
     * flip these two flags.
     */
    private boolean likeShow = true;
    private boolean shareShow = true;
    /**
     * The default of 0 means no extra offset has been set; the value is stored exactly as passed,
     * with no unit conversion or range check.
     */
    private int dpTitleBottom = 0;
    /**
     * Both ad dimensions start at 0 until setAdSize is called, so getAdSize returns {0, 0} before
     * that.
     */
    private int adWith;
    private int adHeight;
    private CommentConfig.CommentType type = CommentConfig.CommentType.SHOW_COMMENT_ALL;

    /**
     * Passing null clears the position listener, which is what
     * YLUIConfig.unRegisterLittleVideoCallBack does.
     */
    public LittleVideoConfig setLittleVideoCallBack(onLittleVideoCallBack littleVideoCallBack) {
        this.littleVideoCallBack = littleVideoCallBack;
        return this;
    }

    public onLittleVideoCallBack getLittleVideoCallBack() {
        return littleVideoCallBack;
    }

    public ShareCallback getShareCallback() {
        return shareCallback;
    }

    public void setShareCallback(ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    public void setShowLike(boolean likeShow) {
        this.likeShow = likeShow;
    }

    public boolean isLikeShow() {
        return likeShow;
    }

    public boolean isShareShow() {
        return shareShow;
    }

    public void setShowShare(boolean shareShow) {
        this.shareShow = shareShow;
    }

    public LittleVideoStyle getLittleVideoStyle() {
        return style;
    }


    public CommentConfig.CommentType getCommentType() {
        return type;
    }

    public void setCommentType(CommentConfig.CommentType type) {
        this.type = type;
    }

    /**
     * Double-checked locking: the first null test avoids locking once the instance exists, and the
     * second, inside the lock, stops two threads that both saw null from each creating an
     * instance. The lock object is FeedConfig.class rather than this class.
     */
    public static LittleVideoConfig getInstance() {
        if (mInstance == null) {
            synchronized (FeedConfig.class) {
                if (mInstance == null) {
                    mInstance = new LittleVideoConfig();
                }
            }
        }
        return mInstance;
    }

    /**
     * 设置小视频定制化ViewHolder
     */
    public LittleVideoConfig setViewHolder(LittleVideoViewHolder mediaViewHolder) {
        // Stores the holder by reference, so the same holder object is returned by every later
        // getViewHolder call until it is replaced.
        mLittleVideoViewHolder = mediaViewHolder;
        return this;
    }

    public LittleVideoViewHolder getViewHolder() {
        return mLittleVideoViewHolder;
    }

    public LittleVideoConfig setAdVideoCallback(AdVideoCallback videoCallback) {
        mAdVideoCallback = videoCallback;
        return this;
    }

    public LittleVideoConfig setCommentCallback(CommentCallback commentCallback) {
        this.commentCallback = commentCallback;
        return this;
    }

    public CommentCallback getCommentCallback() {
        return commentCallback;
    }

    public LittleVideoConfig setLikeCallback(LikeCallback likeCallback) {
        this.likeCallback = likeCallback;
        return this;
    }

    public LikeCallback getLikeCallback() {
        return likeCallback;
    }

    public LittleVideoConfig setOnAvatarClickListener(OnAvatarClickListener onAvatarClickListener) {
        this.onAvatarClickListener = onAvatarClickListener;
        return this;
    }

    public OnAvatarClickListener getOnAvatarClickListener() {
        return onAvatarClickListener;
    }
    public LittleVideoConfig setUserCallback(UserCallback userCallback) {
        this.userCallback = userCallback;
        return this;
    }

    public UserCallback getUserCallback() {
        return userCallback;
    }

    public AdVideoCallback getAdVideoCallback() {
        return mAdVideoCallback;
    }

    /**
     * 设置小视频的样式
     */
    public void setLittleVideoStyle(LittleVideoStyle style) {
        this.style = style;
    }

    public LittleVideoConfig setDpTitleBottom(int dpTitleBottom) {
        this.dpTitleBottom = dpTitleBottom;
        return this;
    }

    public int getDpTitleBottom() {
        return dpTitleBottom;
    }

    /**
     * The parameters are width then height, matching the order getAdSize returns, e.g.
     * setAdSize(640, 360) makes getAdSize return {640, 360}.
     */
    public LittleVideoConfig setAdSize(int with, int height) {
        this.adHeight = height;
        this.adWith = with;
        return this;
    }

    public int[] getAdSize() {
        // A new array is built on every call, so writing into the returned array does not change
        // the stored width or height.
        return new int[]{adWith, adHeight};
    }

}
