/*
 * Drives the full-screen overlays: a gesture view, the play/pause control, a mobile-network tip
 * and an error view, all attached to the root in init. setPlayerState turns a Constant state code
 * into which of them is visible and which state the play/pause control shows. showController,
 * hideController and isShowingController act only on the play/pause control, and data, layout
 * state and the message sink are passed on to every child.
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

/**
 * IViewController 控制子 View 的状态变更
 */
public class FullViewController implements IViewController {

    private List<AbstractPlayView> mControllers;

    private AbstractPlayView mGestureView;
    private PlayPauseView mPlayPauseController;
    private AbstractPlayView mMobileController;
    private AbstractPlayView mPlayerErrorView;
    private ViewGroup mParentView;

    @Override
    public void init(ViewGroup rootView) {
        mParentView = rootView;
        // Clearing the root keeps a repeated init from leaving the previous children attached.
        mParentView.removeAllViews();
        mGestureView = new PlayGestureView();
        mPlayPauseController = new PlayPauseView();
        mPlayerErrorView = new PlayErrorView();
        mMobileController = new MobileTipView();
        // Children run init in this order against the same root.
        mControllers = new ArrayList<>();
        mControllers.add(mGestureView);
        mControllers.add(mPlayPauseController);
        mControllers.add(mMobileController);
        mControllers.add(mPlayerErrorView);
        initAll();
    }

    private void initAll() {
        for (AbstractPlayView playView : mControllers) {
            playView.init(mParentView);
        }
    }

    /**
     * Needs init first, because the list is created there; reset in this class also has no null
     * check.
     */
    @Override
    public void setMessageController(IMessageController messageController) {
        for (AbstractPlayView playView : mControllers) {
            playView.setMessageController(messageController);
        }
    }

    @Override
    public void setRelateListener(IBusiness.RelateListener listener) {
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

    @Override
    public void setPlayerState(int state) {
        // Buffering start and end fall to default, so this layout shows no buffering indicator;
        // SIZECHANGE, INFO and RESUMED also change nothing.
        switch (state) {
            case Constant.STATE_NORMAL:
                showLoading();
                break;
            case Constant.STATE_PREPARED:
                showPrepared();
                break;
            case Constant.STATE_PLAYING:
                // Leaving the mobile tip hides only that view, and the error view and the other
                // children keep their visibility.
                mMobileController.hide();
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
        // show runs only when the control is hidden, and hideController mirrors this check.
        if (!mPlayPauseController.isShowing()) {
            mPlayPauseController.show();
        }
    }

    @Override
    public boolean isShowingController() {
        return mPlayPauseController.isShowing();
    }

    @Override
    public void hideController() {
        if (mPlayPauseController.isShowing()) {
            mPlayPauseController.hide();
        }
    }

    @Override
    public void reset() {
        for (AbstractPlayView controller : mControllers) {
            controller.reset();
        }
    }

    /**
     * This layout has no loading view, so the normal state just leaves every child hidden.
     */
    private void showLoading() {
        hideAll();
    }

    /**
     * Hides everything, shows the gesture view and sets the play/pause control to playing; the
     * control itself stays hidden until showController.
     */
    private void showPrepared() {
        hideAll();
        mGestureView.show();
        showPlaying();
    }

    private void showComplete() {
        hideAll();
    }

    /**
     * Pause and play change only the control's shown state, not any visibility.
     */
    private void showPause() {
        mPlayPauseController.setPlayState(Constant.STATE_PAUSED);
    }

    private void showPlaying() {
        mPlayPauseController.setPlayState(Constant.STATE_PLAYING);
    }

    private void showError() {
        hideAll();
        mPlayerErrorView.show();
    }

    private void showMobile() {
        // The control is set to paused first, then every child is hidden, only the mobile tip is
        // shown, and the listener is told the tip is up.
        mPlayPauseController.setPlayState(Constant.STATE_PAUSED);
        hideAll();
        mMobileController.show();
        if (onMobileListener!=null){
            onMobileListener.isMobileShow(true);
        }
    }

    @Override
    public void setOnMobileListener(PlayerView.OnMobileListener listener) {
        onMobileListener=listener;
    }

    /**
     * Null until setOnMobileListener is called, and each use checks for null.
     */
    PlayerView.OnMobileListener onMobileListener;
}
