/*
 * Lets a list holder record and report whether its view is attached.
 */
package com.draralio.sdk.ui.ad.core.littlevideo;

public interface IAdRecycleViewHolder {
    boolean isViewAttach();

    void setViewAttach(boolean isAttach);
}
