/*
 * Empty default hooks; subclasses override only the scroll-edge events they need.
 */
package com.draralio.sdk.ui.configs;

/**
 * 列表页滚动到顶部、底部回调
 */
public class FeedScrollListener {

    public void onScrollTop() {

    }

    public void onScrollBottom() {

    }
}
