/*
 * Holds the type codes sent as "type" when posting a comment.
 */
package com.draralio.sdk.ui.comment.add;

public class CommentConstant {

    public static final int TYPE_VIDEO = 1; //针对视频评论回复

    public static final int TYPE_REPLY = 2; //针对楼层回复
}
