package io.rong.calllib;

/**
 * Server recording results. Every callback carries a ServerRecordingErrorCode alongside its state.
 */
public interface IRongCallRecordListener {


    /**
     * 开始通话录制的回调
     *
     * @param error see ServerRecordingErrorCode
     */
    void onServerStartRecording(RongCallCommon.ServerRecordingErrorCode error);

    /**
     * 结束通话录制的回调
     *
     * @param error see ServerRecordingErrorCode
     */
    void onServerStopRecording(RongCallCommon.ServerRecordingErrorCode error);

    /**
     * 更新通话录制状态的回调
     *
     * @param currentStatus true 正在录制, false 不在录制
     * @param error
     */
    void onServerFetchRecordingStatus(boolean currentStatus, RongCallCommon.ServerRecordingErrorCode error);
}
