package com.draralio.sdk.ui.configs;

/**
 * 视频播放界面评论操作回调
 */

public interface CommentCallback {

    /**
     * 显示评论列表
     */
    boolean onCommentShow(String videoId);

    /**
     * 关闭评论列表
     */
    void onCommentHide(String videoId);

    /**
     * 点击评论按钮
     */
    void onCommentClick(String videoId);

    /**
     * 发送评论
     */
    void onCommentSend(String videoId);
}
