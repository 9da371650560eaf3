/*
 * Shared integer codes: player states passed to IViewController.setPlayerState, layout styles,
 * user actions, error codes and one duration. The view controllers switch on the STATE_ values, so
 * those must stay distinct.
 */
package com.draralio.sdk.player.utils;

public class Constant {

    /**
     * Each state value is matched by case labels in the view controllers, so changing a number
     * changes which branch runs there.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARED = 1;//准备完成
    public static final int STATE_PLAYING = 2;//播放
    public static final int STATE_PAUSED = 3;//暂停
    public static final int STATE_PLAYING_BUFFERING_START = 4;//开始缓冲
    public static final int STATE_PLAYING_BUFFERING_END = 5;//缓冲结束
    public static final int STATE_COMPLETE = 6;//完成
    public static final int STATE_ERROR = 8;//出错
    public static final int STATE_MOBILE = 9;
    public static final int STATE_SIZECHANGE = 10;
    public static final int STATE_INFO = 11;
    public static final int STATE_RESUMED = 12;

    /**
     * Style codes are not declared in numeric order, and PLAYER_STYLE_NORMAL_SHARE is 6, numbered
     * after the ad style.
     */
    public static final int PLAYER_STYLE_NORMAL = 0;//默认小屏播放
    public static final int PLAYER_STYLE_NORMAL_SHARE = 6;//默认小屏播放 + 分享
    public static final int PLAYER_STYLE_FULL = 1;//全屏播放
    public static final int PLAYER_STYLE_SMALL = 3;//小屏播放
    public static final int PLAYER_STYLE_SMALL_TITLE = 4;//小屏播放
    public static final int PLAYER_STYLE_AD = 5;//广告播放
    public static final int LAYOUT_LANDSCAPE = 100;//横屏
    public static final int LAYOUT_PORTRAIT = 101;

    public static final int ACTION_BACK = 401;
    public static final int ACTION_REPLAY = 402;
    public static final int ACTION_PLAY_RELATE = 403;
    public static final int ACTION_SHARE = 404;

    public static final int ERROR_EMPTY_NET = 201;
    public static final int ERROR_INNER = 202;
    public static final int ERROR_NO_DATA = 302;
    public static final int ERROR_PLAY_NO_DATA =  90001;
    /**
     * Computes to 86,400,000, the milliseconds in 24 hours; the int product stays within int range
     * before it is widened to long.
     */
    public static final long MIN_ALLOW_USE_MOBILE = 1000 * 60 * 60 * 24;
}
