/*
 * Contract between the player and a set of overlay views: init attaches them to a root, the
 * setters push data, layout and state, and the controller methods show or hide the play/pause
 * panel.
 */
package com.draralio.sdk.player.views;

import android.view.ViewGroup;

import com.draralio.sdk.player.PlayerView;
import com.draralio.sdk.player.controller.IBusiness;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.player.message.IMessageController;

public interface IViewController {
    void init(ViewGroup rootView);

    void setMessageController(IMessageController messageController);

    void setRelateListener(IBusiness.RelateListener listener);

    void setData(PlayData data);

    void setLayoutState(int state);

    /**
     * Takes the STATE_ codes from Constant.
     */
    void setPlayerState(int state);

    void showController();

    boolean isShowingController();

    void hideController();

    void reset();

    void setOnMobileListener(PlayerView.OnMobileListener listener);
}
