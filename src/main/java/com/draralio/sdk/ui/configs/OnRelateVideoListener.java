/*
 * Callback that receives a title string, stored in FeedConfig by YLUIConfig.
 */
package com.draralio.sdk.ui.configs;

public interface OnRelateVideoListener {
    void onRelateClick(String title);
}
