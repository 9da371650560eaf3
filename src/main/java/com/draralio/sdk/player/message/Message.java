/*
 * Integer action codes for player controls such as play, pause, seek start and end, fullscreen
 * toggle, show, hide, replay and share. Each value is distinct, so a handler can branch on it
 * directly.
 */
package com.draralio.sdk.player.message;

public class Message {

    public static final int ACTION_PAUSE = 66301;
    public static final int ACTION_PLAY = 66302;
    public static final int ACTION_FULL_OR_SMALL = 66303;
    public static final int ACTION_SEEK_BEGIN = 66305;
    public static final int ACTION_SEEK_END = 66306;
    public static final int ACTION_BACK = 66307;
    public static final int ACTION_ERROR_PLAY = 66308;
    public static final int ACTION_SHOW = 66309;
    public static final int ACTION_HIDE = 66310;
    public static final int ACTION_CLICK = 66311;
    public static final int ACTION_PLAY_IN_MOBILE = 66316;
    public static final int ACTION_REPLAY = 66315;
    public static final int ACTION_PLAY_RELATE = 66317;
    public static final int ACTION_PLAY_SHARE = 66318;

}
