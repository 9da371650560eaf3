package cn.rongcloud.rtc.custom;

public interface OnPcmAvailableListener {
    /** One chunk of decoded PCM and its presentation time. */
    void onPcm(byte[] pcm, long presentationTimeUs);

    /** The file (with its repeats) has been played to the end. */
    void onPcmEnd();
}
