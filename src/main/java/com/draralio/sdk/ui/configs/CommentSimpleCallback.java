/*
 * No-op CommentCallback: each method does nothing, and onCommentShow returns false for any video
 * id; subclass it to override selected hooks.
 */
package com.draralio.sdk.ui.configs;

/**
 * 视频播放界面评论操作回调
 * 默认不展示评论列表
 */

public class CommentSimpleCallback implements CommentCallback {

    @Override
    public void onCommentClick(String videoId) {

    }

    @Override
    public boolean onCommentShow(String videoId) {
        return false;
    }

    @Override
    public void onCommentHide(String videoId) {

    }

    @Override
    public void onCommentSend(String videoId) {

    }
}
