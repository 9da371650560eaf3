/*
 * Holds player-page settings in a lazily created instance: a comment mode kept as one of three int
 * constants, avatar visibility, a share callback and an item click listener. onClick passes a
 * MediaInfo to the listener when one is registered and otherwise does nothing. YLUIConfig fills
 * this instance and reads the comment mode back through getVideoComment.
 */
package com.draralio.sdk.ui.configs;

import com.draralio.sdk.entity.MediaInfo;

public class PlayerConfig {

    /**
     * YLUIConfig.getVideoComment maps these three ints back to CommentConfig.CommentType, and maps
     * any other stored int to SHOW_COMMENT_ALL.
     */
    public static final int DISMISS_COMMENT = 0;
    public static final int SHOW_COMMENT_LIST = 1;
    public static final int SHOW_COMMENT_ALL = 2;

    /**
     * The starting value 2 equals SHOW_COMMENT_ALL, so the player shows all comments until
     * setCommentType is called.
     */
    private int mCommentType = 2;
    private static volatile PlayerConfig mInstance;
    private OnClickListener mClickListener;
    private ShareCallback mCallback;
    private int mPlayerStyle;
    private boolean showPlayerAvatar = true;

    public boolean isShowPlayerAvatar() {
        return showPlayerAvatar;
    }

    public void setShowPlayerAvatar(boolean showPlayerAvatar) {
        this.showPlayerAvatar = showPlayerAvatar;
    }

    public int getCommentType() {
        return mCommentType;
    }

    /**
     * Any int is accepted here with no range check.
     */
    public void setCommentType(int commentType) {
        this.mCommentType = commentType;
    }

    public static PlayerConfig getInstance() {
        if (mInstance == null) {
            // The second null check inside the lock keeps two racing threads from each creating an
            // instance; volatile makes the finished object visible to threads that skip the lock.
            synchronized (PlayerConfig.class) {
                if (mInstance == null) {
                    mInstance = new PlayerConfig();
                }
            }
        }
        return mInstance;
    }

    /**
     * 设置条目点击监听
     */
    public PlayerConfig setOnItemClickListener(OnClickListener onClickListener) {
        mClickListener = onClickListener;
        return this;
    }

    public void onClick(MediaInfo mediaInfo) {
        // Without a registered listener the click is silently dropped instead of throwing.
        if (mClickListener != null) {
            mClickListener.onClick(mediaInfo);
        }
    }

    public void setShareCallback(ShareCallback callback) {
        mCallback = callback;
    }

    public ShareCallback getShareCallback() {
        return mCallback;
    }


    /**
     * 条目点击接口
     */
    public interface OnClickListener {
        void onClick(MediaInfo mediaInfo);
    }
}
