/*
 * Gives each comment display mode an int value of 2, 1 or 0, read back through getValue.
 */
package com.draralio.sdk.ui.configs;

public class CommentConfig {

    public enum CommentType {
        SHOW_COMMENT_ALL(2),//显示评论列表&发布评论
        SHOW_COMMENT_LIST(1),//只显示评论列表
        DISMISS_COMMENT(0);//不显示评论

        int value;

        CommentType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
