/*
 * A comment that extends CommentEntity with its replies and the id of the video it belongs to.
 * contain copies a plain CommentEntity field by field into a new instance. getReply creates the
 * list on first use, so it never returns null, and clearReply empties that list together with the
 * reply count.
 */
package com.draralio.sdk.entity.comment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoCommentEntity extends CommentEntity implements Serializable{

    private List<CommentEntity> reply;

    /**
     * Defaults to an empty string rather than null.
     */
    private String videoId = "";

    /**
     * Only the fields set below are copied. reply stays unset and videoId stays empty, so callers
     * fill them afterwards.
     */
    public static VideoCommentEntity contain(CommentEntity csData) {
        VideoCommentEntity commentEntity = new VideoCommentEntity();
        commentEntity.setUser_id(csData.getUser_id());
        commentEntity.setNickname(csData.getNickname());
        commentEntity.setAvatar(csData.getAvatar());
        commentEntity.setComment_id(csData.getComment_id());
        commentEntity.setContent(csData.getContent());
        commentEntity.setContent_type(csData.getContent_type());
        commentEntity.setLike_num(csData.getLike_num());
        commentEntity.setReply_num(csData.getReply_num());
        commentEntity.setIs_like(csData.getIs_like());
        commentEntity.setCreate_time(csData.getCreate_time());
        commentEntity.setMine(csData.isMine());
        return commentEntity;
    }

    public List<CommentEntity> getReply() {
        if (reply == null) {
            reply = new ArrayList<>();
        }
        return reply;
    }

    public void setReply(List<CommentEntity> reply) {
        this.reply = reply;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * 清空所有评论的回复信息，包括回复数量。
     */
    public void clearReply(){
        // Goes through getReply so that a null list is created before clear() is called on it.
        getReply().clear();
        setReply_num(0);
    }
}
