/*
 * Callback contract reporting state changes plus refresh and load-more triggers to a listener.
 */
package com.draralio.sdk.common.ui.widget.jelly;

public interface OnJellyListener {
    void onStateChange(JellyState state);

    void onRefresh();

    void onLoadMore();
}
