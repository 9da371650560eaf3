/*
 * Layout style of YLPlayerView. STYLE_PGC forces a 16:9 height.
 */
package com.draralio.sdk.player.ylplayer;

public enum PlayerStyle {

    STYLE_PGC,
    STYLE_UGC
}
