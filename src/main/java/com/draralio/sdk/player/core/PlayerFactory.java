/*
 * Maps a player type constant to an IMediaPlayer. Type 1 gives SystemMediaPlayer; type 2 gives
 * IJKMediaPlayer when the IJK player class can be loaded, and SystemMediaPlayer otherwise; any
 * other value returns null.
 */
package com.draralio.sdk.player.core;

import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.player.PlayerView;

public class PlayerFactory {

    public final static int PLAYER__SystemMediaPlayer = 1;
    public final static int PLAYER__IjkMediaPlayer = 2;

    public static IMediaPlayer createPlayer(int playerType) {

        IMediaPlayer mediaPlayer = null;

        switch (playerType) {

            case PLAYER__SystemMediaPlayer:
                mediaPlayer = new SystemMediaPlayer();
                FSLogcat.e(PlayerView.TAG, "player SystemMediaPlayer");
                break;
            case PLAYER__IjkMediaPlayer:
                try {
                    // Class.forName checks for the IJK library at runtime. Catching Throwable
                    // rather than Exception also covers errors such as NoClassDefFoundError from
                    // this check or from the constructor.
                    Class.forName("tv.danmaku.ijk.media.player.IjkMediaPlayer");
                    mediaPlayer = new IJKMediaPlayer();
                    FSLogcat.e(PlayerView.TAG, "player IJKMediaPlayer.");
                } catch (Throwable e) {
                    FSLogcat.e(PlayerView.TAG, "ijkplayer not fount,use system media instead.");
                    mediaPlayer = new SystemMediaPlayer();
                }
                break;

        }

        return mediaPlayer;
    }


}
