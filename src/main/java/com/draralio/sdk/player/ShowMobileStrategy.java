/*
 * Single-method callback that the player asks for a yes-or-no display decision.
 */
package com.draralio.sdk.player;

/**
 * ShowMobileStrategy回调返回值，为true时展示，false不展示
 */
public interface ShowMobileStrategy {
    boolean show();
}
