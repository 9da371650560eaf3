package com.draralio.sdk.player.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draralio.sdk.player.PlayerView;
import com.draralio.sdk.player.R;
import com.draralio.sdk.player.controller.IBusiness;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.player.message.IMessageController;
import com.draralio.sdk.player.utils.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay set of the small players (styles 3 and 4): loading, buffering and error only, and with
 * setShowTitle(true) the video's title on top. There are no play controls, so the controller calls
 * do nothing; the mobile-data tip is left to the listener.
 */
public class SmallViewController implements IViewController {

    private List<AbstractPlayView> mControllers;
    private AbstractPlayView mLoadingView;
    private AbstractPlayView mBufferingView;
    private AbstractPlayView mPlayerErrorView;
    private AbstractPlayView mTitleView;
    private ViewGroup mParentView;
    private boolean mShowTitle;
    PlayerView.OnMobileListener onMobileListener;

    /**
     * Takes effect at the next init.
     */
    public void setShowTitle(boolean showTitle) {
        mShowTitle = showTitle;
    }

    @Override
    public void init(ViewGroup rootView) {
        mParentView = rootView;
        mParentView.removeAllViews();
        mLoadingView = new PlayLoadingView();
        mBufferingView = new PlayBufferingView();
        mPlayerErrorView = new PlayErrorView();
        mControllers = new ArrayList<>();
        mControllers.add(mLoadingView);
        mControllers.add(mBufferingView);
        mControllers.add(mPlayerErrorView);
        if (mShowTitle) {
            mTitleView = new AbstractPlayView() {
                @Override
                protected View initViews(ViewGroup parentView) {
                    LayoutInflater.from(mContext).inflate(R.layout.yl_mp_layout_control_view_top, parentView);
                    return parentView.findViewById(R.id.media_title);
                }

                @Override
                public void setData(PlayData playData) {
                    super.setData(playData);
                    if (playData != null) {
                        ((TextView) mContentView).setText(playData.getTitle());
                    }
                }

                @Override
                public void reset() {
                }
            };
            mControllers.add(mTitleView);
        }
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
    public void setRelateListener(IBusiness.RelateListener listener) {
    }

    @Override
    public void setData(PlayData data) {
        for (AbstractPlayView view : mControllers) {
            view.setData(data);
        }
    }

    @Override
    public void setLayoutState(int state) {
        for (AbstractPlayView view : mControllers) {
            view.setLayoutState(state);
        }
    }

    private void hideAll() {
        for (AbstractPlayView view : mControllers) {
            view.hide();
        }
    }

    /**
     * The title, when shown, stays through loading and playing and goes with the other overlays on
     * completion, error and the mobile tip.
     */
    @Override
    public void setPlayerState(int state) {
        switch (state) {
            case Constant.STATE_NORMAL:
                hideAll();
                mLoadingView.show();
                if (mTitleView != null) mTitleView.show();
                break;
            case Constant.STATE_PREPARED:
                mLoadingView.hide();
                break;
            case Constant.STATE_PLAYING:
                mLoadingView.hide();
                if (onMobileListener != null) {
                    onMobileListener.isMobileShow(false);
                }
                break;
            case Constant.STATE_PLAYING_BUFFERING_START:
                mBufferingView.show();
                break;
            case Constant.STATE_PLAYING_BUFFERING_END:
                mBufferingView.hide();
                break;
            case Constant.STATE_COMPLETE:
                hideAll();
                break;
            case Constant.STATE_ERROR:
                hideAll();
                mPlayerErrorView.show();
                break;
            case Constant.STATE_MOBILE:
                hideAll();
                if (onMobileListener != null) {
                    onMobileListener.isMobileShow(true);
                }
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
        if (mControllers != null) {
            for (AbstractPlayView view : mControllers) {
                view.reset();
            }
        }
    }

    @Override
    public void setOnMobileListener(PlayerView.OnMobileListener listener) {
        onMobileListener = listener;
    }
}
