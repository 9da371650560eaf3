/*
 * Comment-list response. data holds the comment list and a total count, curr_u sits beside data at
 * the top level, and isAvailable tells callers whether any comments are present.
 */
package com.draralio.sdk.entity.comment;

import com.draralio.sdk.common.util.FSString;
import com.draralio.sdk.entity.BaseEntity;

import java.util.List;

public class CommentListEntity extends BaseEntity{

    private Data data;
    private String curr_u;

    public String getCurr_u() {
        return curr_u;
    }

    public void setCurr_u(String curr_u) {
        this.curr_u = curr_u;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * False when data is missing or when FSString.isListEmpty reports the comment list empty.
     */
    public boolean isAvailable(){
        return data != null && !FSString.isListEmpty(data.getComments());
    }

    /**
     * A non-static inner class, so each Data instance belongs to an enclosing CommentListEntity.
     */
    public class Data {
        private List<VideoCommentEntity> comments;
        /**
         * Starts at 0 for instances built through the constructor.
         */
        private int comment_num = 0;

        public List<VideoCommentEntity> getComments() {
            return comments;
        }

        public void setComments(List<VideoCommentEntity> comments) {
            this.comments = comments;
        }

        public int getComment_num() {
            return comment_num;
        }

        public void setComment_num(int comment_num) {
            this.comment_num = comment_num;
        }

    }
}
