/*
 * Callbacks that FeedExpress uses to report its results. The int argument is the hashCode of the
 * FeedExpress instance that sent the call.
 */
package com.draralio.sdk.ui.custom;

import android.view.View;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.MediaList;

/**
 * 自定义样式监听
 * onSuccess onNodata 二选一触发
 * 当发生错误或没有更多数据时，对应的回调会触发
 */
public interface CustomListener {

    void onSuccess(int hashCode, MediaList mediaLists);

    void onError(int hashCode, Throwable throwable);

    void noData(int hashCode);

    void onShow(View view, MediaInfo mediaInfo);

    void onClick(View view, MediaInfo mediaInfo);
}
