package com.draralio.sdk.player.core;

/**
 * IMediaPlayer over ijkplayer, through the stand-alone player's ijk engine.
 */
public class IJKMediaPlayer extends SystemMediaPlayer {

    public IJKMediaPlayer() {
        super(new com.draralio.sdk.player.ylplayer.IJKMediaPlayer());
    }
}
