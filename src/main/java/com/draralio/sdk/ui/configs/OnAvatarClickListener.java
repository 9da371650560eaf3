/*
 * Callback with no arguments that LittleVideoConfig stores for clicks on the avatar.
 */
package com.draralio.sdk.ui.configs;

public interface OnAvatarClickListener {
    void onAvatarClick();
}
