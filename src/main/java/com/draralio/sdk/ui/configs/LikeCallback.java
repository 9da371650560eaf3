/*
 * Single hook, taking a video id and a like flag, that implementers must supply.
 */
package com.draralio.sdk.ui.configs;

/**
 * 视频点赞取消点赞业务回调
 */

public interface LikeCallback {

    void onLike(String videoId, boolean isLike);

}
