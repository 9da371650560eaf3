// Stand-in for the WebRTC media engine (absent): the speaker: counts the remote audio it would play, unless muted.
package cn.rongcloud.rtc.core;

public class RongAudioTrack {
    private volatile boolean muted;
    private volatile long playedBytes;

    void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    void play(int bytes) {
        if (!muted) {
            playedBytes += bytes;
        }
    }

    public long getPlayedBytes() {
        return playedBytes;
    }
}
