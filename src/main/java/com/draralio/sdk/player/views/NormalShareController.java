/*
 * Drives the default small-screen overlays, with a share option on the completion view. It has
 * eight children: gesture, play/pause, buffering, loading, mobile tip, done-share, error and
 * permanent views. setPlayerState maps Constant state codes to which child is visible, the
 * showController methods act only on the play/pause control, and shareShow sets whether the done
 * view offers sharing.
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

public class NormalShareController implements IViewController {

    private List<AbstractPlayView> mControllers;

    private AbstractPlayView mGestureView;
    private PlayPauseView mPlayPauseController;
    private AbstractPlayView mMobileController;
    private PlayDoneShareView mPlayDoneView;
    private AbstractPlayView mBufferingView;
    private AbstractPlayView mLoadingView;
    private AbstractPlayView mPermanentView;
    private AbstractPlayView mPlayerErrorView;
    private ViewGroup mParentView;


    /**
     * May be called before init; the value is kept in shareShow and applied once the done view
     * exists.
     */
    public void shareShow(boolean show){
        this.shareShow = show;
        if(mPlayDoneView!=null)
        mPlayDoneView.setShareVisibility(shareShow);
    }

    /**
     * False until shareShow is called.
     */
    private boolean shareShow;

    @Override
    public void init(ViewGroup rootView) {
        mParentView = rootView;
        // Clearing the root keeps a repeated init from leaving the previous children attached.
        mParentView.removeAllViews();
        mGestureView = new PlayGestureView();
        mPlayPauseController = new PlayPauseView();
        mLoadingView = new PlayLoadingView();
        mPlayDoneView = new PlayDoneShareView();
        mPermanentView = new PermanentView();
        mBufferingView = new PlayBufferingView();
        mPlayerErrorView = new PlayErrorView();
        mMobileController = new MobileTipView();
        // Children run init in this order against the same root.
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
        // Applies a shareShow value given before init, after the done view has built its views.
        mPlayDoneView.setShareVisibility(shareShow);
    }

    private void initAll() {
        for (AbstractPlayView playView : mControllers) {
            playView.init(mParentView);
        }
    }

    /**
     * Needs init first, because the list is created there; only reset checks for null.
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
        // SIZECHANGE, INFO, RESUMED and unlisted codes fall to default and change nothing.
        switch (state) {
            case Constant.STATE_NORMAL:
                showLoading();
                break;
            case Constant.STATE_PREPARED:
                showPrepared();
                break;
            case Constant.STATE_PLAYING:
                // Entering playback hides the mobile tip and the done view, tells the listener the
                // tip is gone, sets the control to playing and shows the gesture view. The
                // buffering, loading and error views keep their visibility.
                mMobileController.hide();
                if (onMobileListener!=null){
                    onMobileListener.isMobileShow(false);
                }
                mPlayDoneView.hide();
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
        if (mControllers != null) {
            for (AbstractPlayView controller : mControllers) {
                controller.reset();
            }
        }
    }

    /**
     * Each full-screen state hides every child first, the permanent view included, so only the
     * view it shows stays visible.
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

    /**
     * Completion leaves only the done view, whose share entry follows shareShow.
     */
    private void showComplete() {
        hideAll();
        mPlayDoneView.show();
    }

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
        // The control is set to paused before every child is hidden; then only the mobile tip is
        // shown and the listener is told it is up.
        mPlayPauseController.setPlayState(Constant.STATE_PAUSED);
        hideAll();
        mMobileController.show();
        if (onMobileListener!=null){
            onMobileListener.isMobileShow(true);
        }
    }

    /**
     * Buffering shows or hides its own view on top of whatever is visible, without calling
     * hideAll.
     */
    private void showBuffering() {
        mBufferingView.show();
    }

    private void hideBuffering() {
        mBufferingView.hide();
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
