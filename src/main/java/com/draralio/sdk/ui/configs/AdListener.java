/*
 * Empty default hooks for ad lifecycle events, each identified by ylID, reqId and type; subclasses
 * override only what they need, and onError also receives a message.
 */
package com.draralio.sdk.ui.configs;

/**
 * 广告事件回调：展示、点击、播放、暂停、播放完成、出错
 */

public abstract class AdListener {

    public void onAdShow(String ylID, String reqId, int type) {
    }

    public void onAdClick(String ylID, String reqId, int type) {
    }

    public void onPlay(String ylID, String reqId, int type) {
    }

    public void onPause(String ylID, String reqId, int type) {
    }

    public void onComplete(String ylID, String reqId, int type) {
    }

    public void onError(String ylID, String reqId, int type, String msg) {

    }


}
