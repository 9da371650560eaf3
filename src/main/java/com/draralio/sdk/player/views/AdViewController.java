/*
 * Drives the overlays for ad playback with two children, a loading view and a gesture view with
 * gestures and touch turned off. init builds them and attaches them to the root, and the setters
 * pass each value on to both. setPlayerState maps Constant state codes to which child is visible
 * and tells the OnMobileListener when the mobile-network tip state changes. The controller panel
 * methods do nothing here.
 */
package com.draralio.sdk.player.views;

import android.view.ViewGroup;

import com.draralio.sdk.player.PlayerView;
import com.draralio.sdk.player.controller.IBusiness;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.player.message.IMessageController;
import com.draralio.sdk.player.utils.Constant;

import java.util.ArrayList;
import java.util.List;

public class AdViewController implements IViewController {

    private List<AbstractPlayView> mControllers;

    private AbstractPlayView mGestureView;
    private AbstractPlayView mLoadingView;
    private ViewGroup mParentView;

    @Override
    public void init(ViewGroup rootView) {
        mParentView = rootView;
        // Clearing the root first keeps a repeated init from leaving the previous children
        // attached.
        mParentView.removeAllViews();
        mGestureView = new PlayGestureView();
        ((PlayGestureView) mGestureView).setSupportGesture(PlayGestureView.SupportGesture.NONE);
        mLoadingView = new PlayLoadingView();
        ((PlayGestureView) mGestureView).setTouchEable(false);
        // List order is the order in which each child's init runs against the root.
        mControllers = new ArrayList<>();
        mControllers.add(mGestureView);
        mControllers.add(mLoadingView);
        initAll();
    }

    private void initAll() {
        for (AbstractPlayView playView : mControllers) {
            playView.init(mParentView);
        }
    }

    /**
     * Like setData and setLayoutState, this needs init first, because the list is only created
     * there.
     */
    @Override
    public void setMessageController(IMessageController messageController) {
        for (AbstractPlayView playView : mControllers) {
            playView.setMessageController(messageController);
        }
    }


    @Override
    public void setData(PlayData data) {
        for (AbstractPlayView playView : mControllers) {
            playView.setData(data);
        }
    }

    private void hideAll() {
        for (AbstractPlayView playView : mControllers) {
            playView.hide();
        }
    }


    @Override
    public void setLayoutState(int state) {
        for (AbstractPlayView playView : mControllers) {
            playView.setLayoutState(state);
        }
    }

    /**
     * Codes without a case, such as STATE_SIZECHANGE, STATE_INFO and STATE_RESUMED, leave the
     * views unchanged.
     */
    @Override
    public void setPlayerState(int state) {
        switch (state) {
            case Constant.STATE_NORMAL:
                showLoading();
                break;
            case Constant.STATE_PREPARED:
                showPrepared();
                break;
            case Constant.STATE_PLAYING:
                // Tells the listener the mobile tip is no longer up, then makes the gesture view
                // visible even if no earlier state did.
                if (onMobileListener!=null){
                    onMobileListener.isMobileShow(false);
                }
                showPlaying();
                mGestureView.show();
                break;
            case Constant.STATE_PAUSED:
                showPause();
                break;
            case Constant.STATE_COMPLETE:
                showComplete();
                break;
            case Constant.STATE_PLAYING_BUFFERING_START:
                showBuffering();
                break;
            case Constant.STATE_PLAYING_BUFFERING_END:
                hideBuffering();
                break;
            case Constant.STATE_ERROR:
                showError();
                break;
            case Constant.STATE_MOBILE:
                showMobile();
                break;
            default:
                break;
        }
    }

    @Override
    public void showController() {
    }

    @Override
    public boolean isShowingController() {
        return false;
    }

    @Override
    public void hideController() {
    }

    @Override
    public void reset() {
        // The null check lets reset run before init.
        if (mControllers != null) {
            for (AbstractPlayView playView : mControllers) {
                playView.reset();
            }
        }
    }

    @Override
    public void setRelateListener(IBusiness.RelateListener listener) {

    }

    /**
     * Each state that changes visibility hides both children first, so at most the one it shows
     * stays visible.
     */
    private void showLoading() {
        hideAll();
        mLoadingView.show();
    }

    private void showPrepared() {
        hideAll();
        mGestureView.show();
        showPlaying();
    }

    private void showComplete() {
        hideAll();
    }

    private void showPause() {
    }

    private void showPlaying() {
    }

    private void showError() {
        hideAll();
    }

    /**
     * This layout has no mobile tip view, so it hides both children and only reports true to the
     * listener.
     */
    private void showMobile() {
        hideAll();
        if (onMobileListener!=null){
            onMobileListener.isMobileShow(true);
        }
    }

    private void showBuffering() {
    }

    private void hideBuffering() {
    }

    /**
     * Null until setOnMobileListener is called, and each use checks for null.
     */
    PlayerView.OnMobileListener onMobileListener;

    @Override
    public void setOnMobileListener(PlayerView.OnMobileListener listener) {
        onMobileListener=listener;
    }
}
