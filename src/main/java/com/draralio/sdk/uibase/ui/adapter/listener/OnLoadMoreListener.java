/*
 * Callback interface with one no-argument method, named for loading more items.
 */
package com.draralio.sdk.uibase.ui.adapter.listener;

/**
 * 加载更多监听
 * <p>
 */

public interface OnLoadMoreListener {

    void onLoadMore();

}
