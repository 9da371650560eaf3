/*
 * Told the previous and new state after each change, on the view's UI thread.
 */
package com.draralio.sdk.player.ylplayer;

public interface OnPlayerStateChanged {
    void onStateChanged(PlayerState oldState, PlayerState newState);
}
