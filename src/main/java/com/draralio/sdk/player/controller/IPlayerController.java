/*
 * Contract for a player controller: setters attach a reporter, user callbacks, a media player and
 * a view controller; prepare, resume, pause, release and reset drive playback; the on* methods are
 * where media player events are handed in. With PlayerController, setViewController must be called
 * before init, because init publishes a state through the view controller.
 */
package com.draralio.sdk.player.controller;

import com.draralio.sdk.player.ShowMobileStrategy;
import com.draralio.sdk.player.UserCallback;
import com.draralio.sdk.player.core.IMediaPlayer;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.player.message.IMessageController;
import com.draralio.sdk.player.report.PlayerReporter;
import com.draralio.sdk.player.views.IViewController;

public interface IPlayerController {

    void setPlayerReporter(PlayerReporter reporter);

    void addUserCallback(UserCallback callback);

    void setShowMobileStrategy(ShowMobileStrategy strategy);

    int getLayoutState();

    boolean isComplete();

    int getCurrentState();

    IMessageController getMessageController();

    void init();

    void prepare();

    void setSource(PlayData mPlayData);

    void setPlayer(IMediaPlayer player);

    void setViewController(IViewController viewController);

    void resume();

    void pause();

    void release();

    void reset();

    void onPrepared();

    void onComplete();

    void onBufferProgress(int percent);

    void onError(int what, int extra);

    void onInfo(int what, int extra);

    void onVideoSizeChanged(int width, int height);

    void onSeekComplete();

    /**
     * Returns whether the press was consumed; PlayerController returns true when it leaves the 100
     * layout and false when already in 101.
     */
    boolean onBackBtnPress();

    void onSmall();

    void onFull();
}
