/*
 * Lazily created singleton that sends comment operations to the comment API group. Each method
 * starts from CommentParams.getBaseParams(), overlays the caller's params so caller keys replace
 * base keys of the same name, passes the merged map to CommentParams.getSignedMap and sends the
 * result to that operation's path. Signing runs after the merge, so whatever it computes sees the
 * caller's values. Unlike the other request classes here, no init or callback check is made before
 * sending.
 */
package com.draralio.sdk.net.request;

import com.draralio.sdk.common.net.Request;
import com.draralio.sdk.entity.BaseEntityOld;
import com.draralio.sdk.entity.comment.AddCommentEntity;
import com.draralio.sdk.entity.comment.CommentListEntity;
import com.draralio.sdk.entity.comment.CommentParams;
import com.draralio.sdk.entity.comment.ReplyListEntity;
import com.draralio.sdk.net.NSubscriber2;
import com.draralio.sdk.net.Path;
import com.draralio.sdk.net.Urls;

import java.util.Map;

/**
 * Description：评论接口
 */

public class YLCommentRequest extends Request {
    /**
     * volatile is required for the double-checked locking in instance().
     */
    private static volatile YLCommentRequest request;

    private YLCommentRequest() {
    }

    public static YLCommentRequest instance() {
        if (request == null) {
            synchronized (YLCommentRequest.class) {
                if (request == null) {
                    request = new YLCommentRequest();
                }
            }
        }
        return request;
    }

    /**
     * 获取评论列表
     *
     * @param callback
     */
    public void commentList(Map params, NSubscriber2<CommentListEntity> callback) {
        // putAll is called on this map, so getBaseParams must return a mutable map; a null params
        // argument makes putAll throw NullPointerException.
        Map<String, String> map = CommentParams.getBaseParams();
        map.putAll(params);
        // The signed map replaces the merged one, so only getSignedMap's output is sent.
        map = CommentParams.getSignedMap(map);
        request(Urls.getCommentUrl(Path.COMMENT_COMMENT_LIST), map, callback);
    }

    /**
     * 添加评论
     *
     * @param callback
     */
    public void addComment(Map params, NSubscriber2<AddCommentEntity> callback) {
        Map<String, String> map = CommentParams.getBaseParams();
        map.putAll(params);
        map = CommentParams.getSignedMap(map);
        request(Urls.getCommentUrl(Path.COMMENT_ADD_COMMENT), map, callback);
    }

    /**
     * 点赞评论
     *
     * @param callback
     */
    public void likeComment(Map params, NSubscriber2<BaseEntityOld> callback) {
        Map<String, String> map = CommentParams.getBaseParams();
        map.putAll(params);
        map = CommentParams.getSignedMap(map);
        request(Urls.getCommentUrl(Path.COMMENT_LIKE_COMMENT), map, callback);
    }

    /**
     * 删除评论
     *
     * @param callback
     */
    public void delComment(Map params, NSubscriber2<BaseEntityOld> callback) {
        Map<String, String> map = CommentParams.getBaseParams();
        map.putAll(params);
        map = CommentParams.getSignedMap(map);
        request(Urls.getCommentUrl(Path.COMMENT_DEL_COMMENT), map, callback);
    }

    /**
     * 获取回复列表
     *
     * @param callback
     */
    public void replyList(Map params, NSubscriber2<ReplyListEntity> callback) {
        Map<String, String> map = CommentParams.getBaseParams();
        map.putAll(params);
        map = CommentParams.getSignedMap(map);
        request(Urls.getCommentUrl(Path.COMMENT_REPLY_LIST), map, callback);
    }

}
