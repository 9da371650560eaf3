/*
 * Base for one overlay inside the player. init stores the root's Context and lets the subclass
 * build its content view, and after that hide, show and isShowing work on that view's visibility.
 * The owning IViewController pushes in data, layout state and a message sink, and sendMessage
 * forwards to that sink.
 */
package com.draralio.sdk.player.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.player.message.IMessageController;

import java.io.Serializable;

public abstract class AbstractPlayView {

    protected Context mContext;
    protected View mContentView;
    protected PlayData mPlayData;
    protected int mLayoutState;
    private IMessageController mMessageController;

    public void init(ViewGroup rootView) {
        // Set before initViews so subclasses can inflate with mContext inside it.
        mContext = rootView.getContext();
        mContentView = initViews(rootView);
    }

    protected abstract View initViews(ViewGroup parentView);

    public void hide() {
        // Before init, or if initViews returned null, hide and show do nothing and isShowing
        // returns false.
        if (mContentView != null) {
            mContentView.setVisibility(View.GONE);
        }
    }

    public void show() {
        if (mContentView != null) {
            mContentView.setVisibility(View.VISIBLE);
        }
    }

    public boolean isShowing() {
        return mContentView != null && mContentView.getVisibility() == View.VISIBLE;
    }

    public abstract void reset();

    public void setData(PlayData playData) {
        mPlayData = playData;
    }

    public void setLayoutState(int state) {
        this.mLayoutState = state;
    }

    public void setMessageController(IMessageController messageController) {
        this.mMessageController = messageController;
    }

    public void sendMessage(int message) {
        // Messages are dropped when no controller has been set.
        if (mMessageController != null) {
            mMessageController.sendMessage(message);
        }
    }

    public void sendMessage(int message, Serializable data) {
        if (mMessageController != null) {
            mMessageController.sendMessage(message, data);
        }
    }
}
