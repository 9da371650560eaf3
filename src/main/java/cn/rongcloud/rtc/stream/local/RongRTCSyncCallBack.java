package cn.rongcloud.rtc.stream.local;

/**
 * 同步操作回调
 *
 * @see RongRTCCapture#changeAudioScenario(RongRTCConfig.AudioScenario, RongRTCSyncCallBack)
 */
public interface RongRTCSyncCallBack {
    /**
     * Passed to switchSpeechMusicMode, and the single-argument changeAudioScenario passes null
     * instead.
     */
    void syncActions();
}
