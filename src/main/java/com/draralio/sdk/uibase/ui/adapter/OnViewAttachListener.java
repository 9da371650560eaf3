/*
 * Callbacks a view holder implements to learn of attach and detach.
 */
package com.draralio.sdk.uibase.ui.adapter;

public interface OnViewAttachListener {
    void onViewAttachedToWindow();
    void onViewDetachedFromWindow();
    boolean isViewAttach();
}
