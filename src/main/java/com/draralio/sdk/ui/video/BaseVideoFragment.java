/*
 * Base for video detail fragments. It supplies empty setPresenter and updateFollow methods and
 * leaves subclasses to accept new MediaInfo and to decide whether back navigation may proceed.
 */
package com.draralio.sdk.ui.video;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.Provider;
import com.draralio.sdk.uibase.ui.BaseFragment;

/**
 * 视频详情基类
 */
public abstract class BaseVideoFragment extends BaseFragment implements VideoPlayerContract.View {
    @Override
    public void setPresenter(VideoPlayerContract.Presenter presenter) {
    }

    @Override
    public void updateFollow(Provider data) { }

    /**
     * 设置intent
     *
     * @param mediaInfo 新的视频数据
     */
    public abstract void onNewIntent(MediaInfo mediaInfo);

    /**
     * 是否允许返回
     */
    public abstract boolean canBack();
}
