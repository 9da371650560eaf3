/*
 * Callback that gets an event code, its play data and a position, and answers with a boolean.
 */
package com.draralio.sdk.player;

import com.draralio.sdk.player.entity.PlayData;

public interface UserCallback {
    boolean event(int event, PlayData data, int position);
}
