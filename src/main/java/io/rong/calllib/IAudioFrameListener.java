package io.rong.calllib;

/**
 * Registered through NativeCallObject.registerAudioFrameObserver to receive recorded audio frames.
 */
public interface IAudioFrameListener {
    /*
     * An onRecordAudioFrame callback occurs when the recorded audio frame is received.
     *
     * @param recordedAudioFrame The recorded audio frame.
     */
    void onRecordAudioFrame(AgoraAudioFrame recordedAudioFrame);
}
