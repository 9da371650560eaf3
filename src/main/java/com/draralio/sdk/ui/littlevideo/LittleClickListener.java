/*
 * Callback that receives the holder of a clicked little-video item.
 */
package com.draralio.sdk.ui.littlevideo;

public interface LittleClickListener {
    void onClick(LittleVideoViewHolder.InnerViewHolder holder);
}
