/*
 * Coordinates the player's overlay views. init clears the parent, builds eight views and registers
 * them in mControllers, and every broadcast (message controller, data, layout state, reset) then
 * loops over that list. setPlayerState maps an integer state to a mix of hides and shows: some
 * states first hide every view, while others change only one overlay. The play/pause view is also
 * driven directly through showController and hideController, and an optional OnMobileListener is
 * told when the mobile tip appears or goes away. init must run before the other methods, since the
 * list and the views are created there.
 */
package com.draralio.sdk.player.views;

import android.view.ViewGroup;

import com.draralio.sdk.player.PlayerView;
import com.draralio.sdk.player.controller.IBusiness;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.player.message.IMessageController;

import java.util.ArrayList;
import java.util.List;

public class NormalViewController implements IViewController {
    private AbstractPlayView mGestureView;
    private PlayPauseView mPlayPauseController;
    private AbstractPlayView mBufferingView;
    private AbstractPlayView mLoadingView;
    private PlayDoneView mPlayDoneView;
    private AbstractPlayView mPermanentView;
    private AbstractPlayView mMobileController;

    private AbstractPlayView mPlayerErrorView;
    /**
     * Optional; it is null-checked before each call and set through setOnMobileListener.
     */
    PlayerView.OnMobileListener onMobileListener;

    /**
     * Holds every overlay view. The loops in this class reach views only through this list, so a
     * view left out of it would get no init, data, layout state, hide or reset.
     */
    private List<AbstractPlayView> mControllers;

    private ViewGroup mParentView;

    public NormalViewController() {
    }

    @Override
    public void init(ViewGroup parentView) {
        mParentView = parentView;
        // Clears earlier children so that a repeated init does not leave the previous layouts
        // stacked in the parent.
        mParentView.removeAllViews();

        mGestureView = new PlayGestureView();
        mPlayPauseController = new PlayPauseView();
        mLoadingView = new PlayLoadingView();
        mPlayDoneView = new PlayDoneView();
        mPermanentView = new PermanentView();
        mBufferingView = new PlayBufferingView();
        mPlayerErrorView = new PlayErrorView();
        mMobileController = new MobileTipView();

        // The list order is the order in which init, data, layout-state and reset calls reach each
        // view.
        mControllers = new ArrayList<>();
        mControllers.add(mGestureView);
        mControllers.add(mPlayPauseController);
        mControllers.add(mBufferingView);
        mControllers.add(mLoadingView);
        mControllers.add(mMobileController);
        mControllers.add(mPlayDoneView);
        mControllers.add(mPlayerErrorView);
        mControllers.add(mPermanentView);
        initAll();

    }

    private void initAll() {
        for (AbstractPlayView view : mControllers) {
            view.init(mParentView);
        }
    }

    @Override
    public void setMessageController(IMessageController messageController) {
        for (AbstractPlayView view : mControllers) {
            view.setMessageController(messageController);
        }
    }

    @Override
    public void setData(PlayData playData) {
        for (AbstractPlayView view : mControllers) {
            view.setData(playData);
        }

    }

    private void hideAll() {
        for (AbstractPlayView view : mControllers) {
            view.hide();
        }
    }

    @Override
    public void setLayoutState(int layoutState) {
        for (AbstractPlayView view : mControllers) {
            view.setLayoutState(layoutState);
        }
    }

    /**
     * Values not listed, such as 7, fall to default and change nothing. States 3, 4 and 5 touch a
     * single view and leave the rest as they are, while 0, 1, 6, 8 and 9 first hide all views.
     */
    @Override
    public void setPlayerState(int mCurrentState) {
        switch (mCurrentState) {
            case 0:
                showLoading();
                break;
            case 1:
                showPrepared();
                break;
            case 2:
                // playback started: drop the mobile-network tip and the done screen
                mMobileController.hide();
                if (onMobileListener != null) {
                    onMobileListener.isMobileShow(false);
                }
                mPlayDoneView.hide();
                showPlaying();
                mGestureView.show();
                break;
            case 3:
                showPause();
                break;
            case 4:
                showBuffering();
                break;
            case 5:
                hideBuffering();
                break;
            case 6:
                showComplete();
                break;
            case 8:
                showError();
                break;
            case 9:
                showMobile();
                break;
            default:
                break;
        }
    }

    @Override
    public void showController() {
        // Guarded so that a play/pause view that is already visible is not shown again.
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
        if (mPlayPauseController.isShowing()) mPlayPauseController.hide();
    }

    @Override
    public void reset() {
        // The list is null until init has run, so reset does nothing before then.
        if (mControllers != null) {
            for (AbstractPlayView view : mControllers) {
                view.reset();
            }
        }
    }

    @Override
    public void setRelateListener(IBusiness.RelateListener relateListener) {
        // Only the done view uses related items, so the listener goes to it alone.
        mPlayDoneView.setRelateListener(relateListener);
    }

    private void showLoading() {
        hideAll();
        mLoadingView.show();
    }

    /**
     * Everything is hidden first; then only the gesture view comes back, and the play/pause view
     * is put in state 2.
     */
    private void showPrepared() {
        hideAll();
        mGestureView.show();
        showPlaying();
    }

    private void showComplete() {
        hideAll();
        mPlayDoneView.show();
    }

    private void showPause() {
        mPlayPauseController.setPlayState(3);
    }

    private void showPlaying() {
        mPlayPauseController.setPlayState(2);
    }

    private void showError() {
        hideAll();
        mPlayerErrorView.show();

    }

    /**
     * The play/pause view is set to state 3 before hideAll. Then the tip is shown on its own, and
     * the listener is told that it is visible.
     */
    private void showMobile() {
        mPlayPauseController.setPlayState(3);
        hideAll();
        mMobileController.show();
        if (onMobileListener != null) {
            onMobileListener.isMobileShow(true);
        }
    }

    /**
     * Unlike the states that hide all views, buffering only adds or removes its own overlay and
     * leaves the other views as they are.
     */
    private void showBuffering() {
        mBufferingView.show();
    }

    private void hideBuffering() {
        mBufferingView.hide();
    }

    @Override
    public void setOnMobileListener(PlayerView.OnMobileListener onMobileListener) {
        this.onMobileListener = onMobileListener;
    }
}
