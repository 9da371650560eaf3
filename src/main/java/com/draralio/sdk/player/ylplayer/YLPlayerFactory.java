/*
 * Builds an IYLMediaPlayer from a numeric type constant, preferring ijkplayer and falling back to
 * the system player.
 */
package com.draralio.sdk.player.ylplayer;

import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.player.PlayerView;

public class YLPlayerFactory {

    public static final int PLAYER__SystemMediaPlayer = 1;
    public static final int PLAYER__IjkMediaPlayer = 2;

    public static IYLMediaPlayer createPlayer(int type) {

        IYLMediaPlayer mediaPlayer = null;
        switch (type) {
            case PLAYER__SystemMediaPlayer:
                mediaPlayer = new SystemMediaPlayer();
                FSLogcat.e(PlayerView.TAG, "player SystemMediaPlayer");
                break;
            case PLAYER__IjkMediaPlayer:

                try {
                    // Probes for the ijkplayer class first. Any Throwable from the probe or from
                    // the constructor's native library load drops back to SystemMediaPlayer, so a
                    // missing library never fails creation.
                    Class.forName("tv.danmaku.ijk.media.player.IjkMediaPlayer");
                    mediaPlayer = new IJKMediaPlayer();
                    FSLogcat.e(PlayerView.TAG, "player IJKMediaPlayer.");
                } catch (Throwable e) {
                    FSLogcat.e(PlayerView.TAG, "ijkplayer not fount,use system media instead.");
                    mediaPlayer = new SystemMediaPlayer();
                }
                break;
        }
        // An unrecognised type matches no case and returns null.
        return mediaPlayer;
    }
}
