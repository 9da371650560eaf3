package com.draralio.sdk.entity.comment;

import com.draralio.sdk.entity.BaseEntity;

import java.util.List;

/**
 * Replies to one comment.
 */
public class ReplyListEntity extends BaseEntity {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<VideoCommentEntity> reply;

        public List<VideoCommentEntity> getReply() {
            return reply;
        }
    }
}
