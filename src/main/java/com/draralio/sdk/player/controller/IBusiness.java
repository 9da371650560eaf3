/*
 * Callback contract for supplying related PlayData items and for playing one of them.
 */
package com.draralio.sdk.player.controller;

import com.draralio.sdk.player.entity.PlayData;

import java.util.List;

public interface IBusiness {

    interface RelateListener {

        List<PlayData> getRelate();

        void play(PlayData playData);
    }
}
