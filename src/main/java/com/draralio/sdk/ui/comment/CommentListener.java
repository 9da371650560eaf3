/*
 * Callbacks a comment row raises, each with the comment and its adapter position; CommentManager
 * implements them to like, reply, open all replies or delete.
 */
package com.draralio.sdk.ui.comment;

import com.draralio.sdk.entity.comment.VideoCommentEntity;

public interface CommentListener {

    /** 点赞 **/
    void onLike(VideoCommentEntity commentEntity, int position);

    /** 回复 **/
    void onReply(VideoCommentEntity commentEntity, int position);

    /** 全部回复 **/
    void onAllReply(VideoCommentEntity commentEntity, int position);

    /** 删除评论 **/
    void onDel(VideoCommentEntity commentEntity, int position);

}
