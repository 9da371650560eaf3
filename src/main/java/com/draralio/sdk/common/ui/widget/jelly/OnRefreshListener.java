/*
 * Callback contract with only the refresh and load-more triggers, without state reporting.
 */
package com.draralio.sdk.common.ui.widget.jelly;

/**
 * <pre>
 *     下拉刷新和上拉加载更多监听器
 *
 * </pre>
 */

public interface OnRefreshListener {

    void onRefresh();

    void onLoadMore();
}
