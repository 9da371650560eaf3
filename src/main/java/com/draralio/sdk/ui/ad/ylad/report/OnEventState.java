package com.draralio.sdk.ui.ad.ylad.report;

/**
 * Receives an int state for each kind of ad report event. ReportEvent acts only on state 4.
 */
public interface OnEventState {
    /**
     * 展示状态
     */
    void onShowState(int state);

    /**
     * 广告点击状态
     */
    void onClickState(int state);

    /**
     * 视频开始状态
     */
    void onVideoBeginState(int state);

    /**
     * 视频播放完毕状态
     */
    void onVideoFinishState(int state);

    /**
     * 视频播放失败状态
     */
    void onVideoFailState(int state);

    /**
     * dp开始状态
     */
    void onDpBeginState(int state);

    /**
     * dp成功状态
     */
    void onDpFinishState(int state);

    /**
     * dp失败状态
     */
    void onDpErrorState(int state);
}
