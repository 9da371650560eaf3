/*
 * Callback given an int position by little-video code through LittleVideoConfig.
 */
package com.draralio.sdk.ui.configs;

public interface onLittleVideoCallBack {
    void onPositionChange(int position);

}
